package com.quamera.afterfocus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus_pro.R;
import com.quamera.util.DeviceInfo;

/**
 * Interactive overlay for placing the manual fade band. There are three lines: start, focus (end)
 * and its mirror.
 */
public class FocusOverlay {

    private EffectActivity activity;
    private CanvasView canvasView;
    private AppData appData;
    
    private Bitmap bitmap; // image the fade positions are relative to
    private Matrix inverseMatrix = new Matrix(); // inversion of the ImageView's matrix
    private Rect textBounds = new Rect();

    private boolean vertical; // if focus area moves vertically
    /**
     * Fractions of the bitmap height or width. They survive an orientation switch unchanged.
     */
    private float fadeStart, fadeEnd; // 0 .. 1 (relative to bitmap dimension)

    // the position (pixels) of the fade start and end lines inside the current ImageView display
    private float startPos, endPos;
    private float mirrorPos; // the display pixel position of mirror of end (fade end) line on the
                             // other side of the focus line

    // paint for the overlay, lines and labels
    private Paint paint = new Paint();

    private float dragOffset; // offset between endLine position and initial touch position
    private DragTarget dragging = DragTarget.None;

    // pixel radius around line that is used to detect touching the line
    private final float touchSlop = 10 * DeviceInfo.density;
    // text size for labels
    private final float textSize = 12 * DeviceInfo.density;
    // space around label-texts to background-rectangle
    private final float textPadding = 3 * DeviceInfo.density;
    // label background frame padding size
    private final float boxPadding = 5 * DeviceInfo.density;
    
    public FocusOverlay(EffectActivity activity) {
        this.activity = activity;
        this.canvasView = this.activity.canvasView;
        // The overlay registers itself with the canvas view before any field below is set.
        this.canvasView.setOverlay(this); // add self to canvas view

        this.appData = this.activity.appData;

        if (appData.blurSettings.getFadingType() != AppData.FadingType.NoFading) {
            fadeStart = appData.blurSettings.getFadingStart();
            fadeEnd = appData.blurSettings.getFadingEnd();

            // fading modes 0 and 2 run vertically
            int fadingMode = appData.blurSettings.getFadingMode();
            vertical = fadingMode == 0 ||
                       fadingMode == 2;
        } else { 
            // no fading yet
            fadeStart = 0.3f;
            fadeEnd = 0.5f;

            vertical = true;
        }

        bitmap = this.activity.displayBitmap;

        paint.setStrokeWidth(5);
    }

    private void drawLabel(Canvas canvas,
                           String label,
                           float x, float y) {
        // calculate size and allocate background
        paint.getTextBounds(label, 0, label.length(), textBounds);
        // Widens the box by 3 paddings and heightens it by 2. getTextBounds overwrites textBounds,
        // so the padding never accumulates across calls.
        textBounds.left -= boxPadding;
        textBounds.top -= boxPadding;
        textBounds.right += 2 * boxPadding;
        textBounds.bottom += boxPadding;

        // draw background
        paint.setColor(0xA0000000);
        // With left alignment the box grows rightward from x, otherwise leftward. The text sits
        // one padding inside the box.
        if (paint.getTextAlign() == Paint.Align.LEFT)
            canvas.drawRect(x, y - textBounds.height(),
                            x + textBounds.width(), y, paint);
        else
            canvas.drawRect(x - textBounds.width(),
                            y - textBounds.height(),
                            x, y,                
                            paint);
            
        // draw text
        paint.setColor(Color.WHITE);
        if (paint.getTextAlign() == Paint.Align.LEFT)
            canvas.drawText(label, x + boxPadding, y - boxPadding, paint);
        else
            canvas.drawText(label, x - boxPadding, y - boxPadding, paint);
    }

    /**
     * The OK and cancel buttons end manual fading. The orientation buttons keep both fractions and
     * apply them to the other axis. Every id, even an unknown one, triggers a redraw.
     */
    public void onActionSelected(int id) {
        switch (id) {
            case R.id.ok:
                activity.stopManualFading(true); // keep
                break;
            case R.id.cancel:
                activity.stopManualFading(false); // discard changes
                break;

            case R.id.horizontal:
                vertical = false;
                break;
            case R.id.vertical:
                vertical = true;
                break;
        }

        canvasView.invalidate(); // refresh whole display
    }

    /**
     * This also refreshes startPos, endPos and mirrorPos. handleTouch relies on them, so drawing
     * must come before touches.
     */
    public void drawOverlay(Canvas canvas) {
        // check display height and adjust line positions and colors
        float[] pos = new float[4];
        if (vertical) {
            pos[0] = 0;
            pos[1] = fadeStart * bitmap.getHeight();
            pos[2] = 0;
            pos[3] = fadeEnd * bitmap.getHeight();
        } else {
            pos[0] = fadeStart * bitmap.getWidth();
            pos[1] = 0;
            pos[2] = fadeEnd * bitmap.getWidth();
            pos[3] = 0;
        }
        // Only one coordinate of each mapped point is used: y when vertical, x otherwise.
        canvasView.getImageMatrix().mapPoints(pos); // map to display coordinates
        startPos = vertical ? pos[1] : pos[0];
        endPos = vertical ? pos[3] : pos[2];
        // ..and calculate 3rd line = distance between start and end-line
        mirrorPos = endPos + (endPos - startPos);

        // gradient between transparent and transparent. in the middle is
        // pale red for the focus area
        Shader lgs = new LinearGradient((vertical ? 0 : startPos), (vertical ? startPos : 0),
            (vertical ? 0 : mirrorPos), (vertical ? mirrorPos : 0),
            new int[]{Color.argb(0, 255, 0, 0),
                      Color.argb(128, 255, 0, 0),
                      Color.argb(0, 255, 0, 0)},
            new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        // The focus line is the band's midpoint, so it gets the 50% alpha peak. CLAMP keeps
        // everything outside the band transparent.
        paint.setShader(lgs);
        canvas.drawPaint(paint);
        // The shader is cleared so lines and label boxes are drawn in plain colors.
        paint.setShader(null);
        
        // draw labels
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK); // the text will be white on a black background
        // Vertical labels are right-aligned at the view's right edge, just above their line.
        // Horizontal ones are left-aligned at the bottom, just right of their line.
        if (vertical) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawLine(0, startPos, canvasView.getWidth(), startPos, paint); // start (bg)
            drawLabel(canvas, activity.getResources().getString(R.string.background),
                      canvasView.getWidth() - textPadding, startPos - textPadding);

            paint.setColor(Color.RED); // the text will be white on a black background
            canvas.drawLine(0, endPos, canvasView.getWidth(), endPos, paint); // end (fg)
            drawLabel(canvas, activity.getResources().getString(R.string.focus),
                      canvasView.getWidth() - textPadding, endPos - textPadding);

            paint.setColor(Color.BLACK);
            canvas.drawLine(0, mirrorPos, canvasView.getWidth(), mirrorPos, paint); // mirror (bg)
            drawLabel(canvas, activity.getResources().getString(R.string.background),
                      canvasView.getWidth() - textPadding, mirrorPos - textPadding);
        } else {

            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawLine(startPos, 0, startPos, canvasView.getHeight(), paint); // start
            drawLabel(canvas, activity.getResources().getString(R.string.background),
                      startPos + textPadding, canvasView.getHeight() - textPadding);

            paint.setColor(Color.RED); // the text will be white on a black background
            canvas.drawLine(endPos, 0, endPos, canvasView.getHeight(), paint); // end
            paint.setColor(Color.BLACK); // the text will be white on a black background
            drawLabel(canvas, activity.getResources().getString(R.string.focus),
                      endPos + textPadding, canvasView.getHeight() - textPadding);

            paint.setColor(Color.BLACK); // the text will be white on a black background
            canvas.drawLine(mirrorPos, 0, mirrorPos, canvasView.getHeight(), paint); // mirror
            drawLabel(canvas, activity.getResources().getString(R.string.background),
                      mirrorPos + textPadding, canvasView.getHeight() - textPadding);
        }
    }

    /**
     * Saves only when keep is true, as bottom-to-top or left-to-right manual fading. The overlay
     * detaches in both cases.
     */
    public void apply(boolean keep) {
        if (keep) {
            appData.blurSettings.setFading(null,
                vertical ? AppData.FadingType.ManualBottomToTop : AppData.FadingType.ManualLeftToRight,
                fadeStart, fadeEnd);
            activity.reloadPreview();
        }
        canvasView.setOverlay(null); // disconnect
    }

    // User touched the canvas view. Check for interaction with the lines,
    // return true if a line was moved or false if the touch
    // event was not handled
    public boolean handleTouch(MotionEvent event) {
        // getAction() is compared unmasked, so second-finger pointer events match no branch and
        // return false.
        int action = event.getAction();

        float[] touchPos = new float[]{event.getX(), event.getY()};
        // select relevant coordinates according to current mode
        float y = touchPos[vertical ? 1 : 0];
        
        // Lines are tested in order start, focus, mirror. If lines are within two slops of each
        // other, the earlier one wins.
        if (action == MotionEvent.ACTION_DOWN) {
            // check if touched one of the lines
            if (startPos - touchSlop <= y && y <= startPos + touchSlop) {
                dragging = DragTarget.FocusTopOrLeftEndLine;
                dragOffset = y - startPos;
            } else
            if (endPos - touchSlop <= y && y <= endPos + touchSlop) {
                dragging = DragTarget.FocusLine;
                dragOffset = y - endPos;
            } else
            if (mirrorPos - touchSlop <= y && y <= mirrorPos + touchSlop) {
                dragging = DragTarget.FocusBottomOrRightEndLine;
                dragOffset = y - mirrorPos;
            } else {
                dragging = DragTarget.None; // did not touch line
            }

            // retrieve inverted matrix to map display coordinates back to original image coordinates
            if (dragging != DragTarget.None) {
                // The inverse is captured only at touch-down and reused for the whole drag.
                canvasView.getImageMatrix().invert(inverseMatrix);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (dragging != DragTarget.None) {
                // modify affected line
                if (dragging == DragTarget.FocusTopOrLeftEndLine) {
                    // The start line moves only while the finger stays before the focus line. The
                    // mirror follows symmetrically.
                    if (y < endPos) {
                        startPos = y - dragOffset; // maintain grab offset
                        mirrorPos = endPos + (endPos - startPos);
                    }
                } else if (dragging == DragTarget.FocusLine) {
                    // Dragging the focus line shifts the whole band and keeps its width.
                    float margin = endPos - startPos;
                    endPos = y - dragOffset;
                    startPos = endPos - margin;
                    mirrorPos = endPos + margin;
                } else
                if (dragging == DragTarget.FocusBottomOrRightEndLine) {
                    // The mirror moves only while the finger is past the focus line. The start
                    // follows symmetrically.
                    if (y > endPos) {
                        mirrorPos = y - dragOffset; // maintain grab offset
                        startPos = endPos - (mirrorPos - endPos);
                    }
                }

                // Only start and end become fractions, since the mirror is always derived. Nothing
                // here limits the fractions to 0..1.
                float[] pos = new float[4];
                // always calculate both endpoints
                if (vertical) {
                    pos[0] = 0;
                    pos[1] = startPos;
                    pos[2] = 0;
                    pos[3] = endPos;
                } else {
                    pos[0] = startPos;
                    pos[1] = 0;
                    pos[2] = endPos;
                    pos[3] = 0;
                }

                // map to original image coordinates
                inverseMatrix.mapPoints(pos);
                fadeStart = vertical ? pos[1]/bitmap.getHeight() : pos[0]/bitmap.getWidth();
                fadeEnd = vertical ? pos[3]/bitmap.getHeight() : pos[2]/bitmap.getWidth();
                
                canvasView.invalidate();
                // True only for a move during a drag. Touch-down returns false even when it grabs
                // a line.
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            dragging = DragTarget.None;
        }

        return false;
    }
}
