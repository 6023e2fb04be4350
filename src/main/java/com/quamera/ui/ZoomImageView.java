/*
 * An image view that fits its drawable to the view and lets one finger drag it and two fingers
 * pinch it, all through one matrix. Each down saves the current matrix and the touch point. Each
 * move rebuilds the matrix from that saved copy plus the total drag or the ratio of finger
 * spacings, so steps never compound. After every touch event the matrix is clamped: edges are kept
 * from leaving the view, a zoom over 10 reverts to the last accepted matrix, small images stay at
 * 1 or more, large ones are held at least at fit when both sides are smaller than the view, and
 * any axis smaller than the view is centered. Each new image or size change refits through
 * setInitialMatrix.
 */
package com.quamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements View.OnTouchListener
{
    private GestureDetector gestureDetector;
    private Matrix baseMatrix;
    private Matrix imageMatrix;
    private float[] m;
    /**
     * Last matrix that passed the clamp; a zoom that goes too far returns to its scale and
     * offsets.
     */
    private Matrix lastMatrix;
    /**
     * 0 is idle, 1 is a one-finger drag, and 2 is a pinch.
     */
    private int mode;
    /**
     * Where the drag started; each move translates by the total distance from this point.
     */
    private PointF lastTouch;
    /**
     * Finger spacing when the pinch began; the current spacing divided by it gives the scale.
     */
    private float oldDist;
    /**
     * Center of the fingers at pinch start, used as the scale pivot for the whole pinch.
     */
    private PointF midPoint;
    /**
     * The matrix at the start of the current drag or pinch, which every move rebuilds from.
     */
    private Matrix savedMatrix;
    private boolean initialized;
    
    public ZoomImageView(final Context context) {
        this(context, null);
    }
    
    public ZoomImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ZoomImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.imageMatrix = new Matrix();
        this.baseMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.lastMatrix = new Matrix();
        this.m = new float[2];
        this.mode = 0;
        this.lastTouch = new PointF();
        this.midPoint = new PointF();
        this.oldDist = 1.0f;
        this.initialized = false;
        this.setOnTouchListener(this);
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }
    
    /**
     * Distance between pointers 0 and 1, so two pointers are needed; for example, (0,0) and
     * (30,40) give 50.
     */
    private float spacing(final MotionEvent motionEvent) {
        final float dx = motionEvent.getX(0) - motionEvent.getX(1);
        final float dy = motionEvent.getY(0) - motionEvent.getY(1);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }
    
    protected void fitImage() {
        this.setInitialMatrix();
        this.setImageMatrix(this.imageMatrix);
    }
    
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }
    
    /**
     * The fit is applied on the first layout after construction, after an image change, or after a
     * size change, and not again until one of these clears the flag.
     */
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!this.initialized) {
            this.fitImage();
            this.initialized = true;
        }
    }
    
    /**
     * Fits at once and clears the flag, so the next layout fits again.
     */
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        this.initialized = false;
        this.fitImage();
    }
    
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // When a gesture detector is set and consumes the event, the drag, pinch and clamp below
        // are all skipped.
        if (this.gestureDetector != null && this.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        // Masking the action makes pointer-down and pointer-up for any pointer index match the
        // plain constants.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                // Drag: starts from the saved matrix and adds the total offset; for example, a
                // down at (100,100) and a move now at (130,80) shift the image by (30,-20).
                if (this.mode == 1) {
                    this.imageMatrix.set(this.savedMatrix);
                    this.imageMatrix.postTranslate(motionEvent.getX() - this.lastTouch.x, motionEvent.getY() - this.lastTouch.y);
                    break;
                }
                if (this.mode == 2) {
                    final float spacing = this.spacing(motionEvent);
                    // While the fingers are 10 pixels apart or closer, the matrix is left as it
                    // was.
                    if (spacing > 10.0f) {
                        this.imageMatrix.set(this.savedMatrix);
                        // For example, fingers 100 apart at pinch start and 150 apart now give a
                        // scale of 1.5 on the saved matrix, about the midpoint.
                        final float scale = spacing / this.oldDist;
                        this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        break;
                    }
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Any first finger starts a drag from the current matrix.
                this.savedMatrix.set(this.imageMatrix);
                this.lastTouch.set(motionEvent.getX(), motionEvent.getY());
                this.mode = 1;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                this.oldDist = this.spacing(motionEvent);
                // A second finger starts a pinch only when it is more than 10 pixels from the
                // first; otherwise the drag goes on.
                if (this.oldDist > 10.0f) {
                    this.savedMatrix.set(this.imageMatrix);
                    this.midPoint.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
                    this.mode = 2;
                    break;
                }
                break;
            }
            // Lifting any finger, even with others still down, stops both drag and pinch until the
            // next down, though the clamp below still runs on each event.
            case MotionEvent.ACTION_POINTER_UP: {
                this.mode = 0;
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.mode = 0;
                break;
            }
        }
        // Clamps a copy of the values.
        final float[] values = new float[9];
        this.imageMatrix.getValues(values);
        // The previous accepted values, used only for the zoom-limit fallback.
        final float[] lastValues = new float[9];
        this.lastMatrix.getValues(lastValues);
        final int width = this.getWidth();
        final int height = this.getHeight();
        final Drawable drawable = this.getDrawable();
        // Without a drawable nothing is clamped, and the matrix is applied as it stands.
        if (drawable != null) {
            final int intrinsicWidth = drawable.getIntrinsicWidth();
            final int intrinsicHeight = drawable.getIntrinsicHeight();
            // The image's on-screen size at the current scale, truncated to whole pixels.
            final int scaledWidth = (int)(values[Matrix.MSCALE_X] * intrinsicWidth);
            final int scaledHeight = (int)(values[Matrix.MSCALE_Y] * intrinsicHeight);
            // keep the image edges from leaving the view
            if (values[Matrix.MTRANS_X] < width - scaledWidth) {
                values[Matrix.MTRANS_X] = width - scaledWidth;
            }
            if (values[Matrix.MTRANS_Y] < height - scaledHeight) {
                values[Matrix.MTRANS_Y] = height - scaledHeight;
            }
            // The lower bound is applied first. For example, with a 1000-wide view and a 1600-wide
            // image, an offset of -800 becomes -600 and an offset of 50 becomes 0. For an image
            // narrower than the view, the offset always ends at 0 here and is then replaced by
            // centering.
            if (values[Matrix.MTRANS_X] > 0.0f) {
                values[Matrix.MTRANS_X] = 0.0f;
            }
            if (values[Matrix.MTRANS_Y] > 0.0f) {
                values[Matrix.MTRANS_Y] = 0.0f;
            }
            // zoomed in too far: fall back to the last accepted matrix
            if (values[Matrix.MSCALE_X] > 10.0f || values[Matrix.MSCALE_Y] > 10.0f) {
                // The offsets revert together with the scale, so the earlier zoom is shown at its
                // earlier position.
                values[Matrix.MSCALE_X] = lastValues[Matrix.MSCALE_X];
                values[Matrix.MSCALE_Y] = lastValues[Matrix.MSCALE_Y];
                values[Matrix.MTRANS_X] = lastValues[Matrix.MTRANS_X];
                values[Matrix.MTRANS_Y] = lastValues[Matrix.MTRANS_Y];
            }
            // An image that fits the view at its own size is never shown smaller than 1:1.
            if (intrinsicWidth <= width && intrinsicHeight <= height) {
                if (values[Matrix.MSCALE_X] < 1.0f) {
                    values[Matrix.MSCALE_X] = 1.0f;
                }
                if (values[Matrix.MSCALE_Y] < 1.0f) {
                    values[Matrix.MSCALE_Y] = 1.0f;
                }
            }
            else if (scaledWidth < width && scaledHeight < height) {
                int fitToHeight;
                if (intrinsicWidth < intrinsicHeight) {
                    fitToHeight = 1;
                }
                else {
                    fitToHeight = 0;
                }
                if (fitToHeight == 0) {
                    final float scale = width / (float)intrinsicWidth;
                    values[Matrix.MSCALE_Y] = scale;
                    values[Matrix.MSCALE_X] = scale;
                }
                if (fitToHeight == 1) {
                    final float scale = height / (float)intrinsicHeight;
                    values[Matrix.MSCALE_Y] = scale;
                    values[Matrix.MSCALE_X] = scale;
                }
                final int fittedWidth = (int)(values[Matrix.MSCALE_X] * intrinsicWidth);
                final int fittedHeight = (int)(values[Matrix.MSCALE_Y] * intrinsicHeight);
                if (fittedWidth > width) {
                    final float scale = width / (float)intrinsicWidth;
                    values[Matrix.MSCALE_Y] = scale;
                    values[Matrix.MSCALE_X] = scale;
                }
                if (fittedHeight > height) {
                    final float scale = height / (float)intrinsicHeight;
                    values[Matrix.MSCALE_Y] = scale;
                    values[Matrix.MSCALE_X] = scale;
                }
            }
            // center the image along an axis where it is smaller than the view
            final int shownWidth = (int)(intrinsicWidth * values[Matrix.MSCALE_X]);
            final int shownHeight = (int)(intrinsicHeight * values[Matrix.MSCALE_Y]);
            if (shownWidth < width) {
                // For example, a 1000-wide view and an image 600 wide on screen give an offset of
                // 200.
                values[Matrix.MTRANS_X] = width / 2.0f - shownWidth / 2.0f;
            }
            if (shownHeight < height) {
                values[Matrix.MTRANS_Y] = height / 2.0f - shownHeight / 2.0f;
            }
            // The clamped values become the new last accepted matrix.
            this.imageMatrix.setValues(values);
            this.lastMatrix.set(this.imageMatrix);
        }
        // The matrix is applied on every event, even when there is no drawable.
        this.setImageMatrix(this.imageMatrix);
        return true;
    }
    
    /**
     * Each image change refits at once and clears the flag, so the next layout fits again.
     */
    public void setImageBitmap(final Bitmap imageBitmap) {
        super.setImageBitmap(imageBitmap);
        this.initialized = false;
        this.fitImage();
    }
    
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        this.initialized = false;
        this.fitImage();
    }
    
    /**
     * Refits in the same way as the bitmap and drawable setters.
     */
    public void setImageResource(final int imageResource) {
        super.setImageResource(imageResource);
        this.initialized = false;
        this.fitImage();
    }
    
    /**
     * Resets the matrix so the whole drawable fits the view and is centered. Portrait drawables
     * scale to the view height and others to the width; if that fit overflows the other side, the
     * scale switches to that side's ratio. For example, a 2000×1000 image in a 1000×300 view gets
     * a width fit of 0.5, which makes it 500 tall, over 300, so the scale becomes 0.3 and the
     * 600-wide result is centered at x = 200.
     */
    public void setInitialMatrix() {
        final float[] values = new float[9];
        // Starts from the current values, so the skew and perspective entries are kept; only scale
        // and translation are rewritten.
        this.imageMatrix.getValues(values);
        final int width = this.getWidth();
        final int height = this.getHeight();
        final Drawable drawable = this.getDrawable();
        // With no drawable the matrix is left as it was.
        if (drawable == null) {
            return;
        }
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();
        final float drawableWidth = intrinsicWidth;
        final float drawableHeight = intrinsicHeight;
        values[Matrix.MTRANS_X] = 0.0f;
        values[Matrix.MTRANS_Y] = 0.0f;
        int fitToHeight;
        if (intrinsicWidth < intrinsicHeight) {
            fitToHeight = 1;
        }
        else {
            fitToHeight = 0;
        }
        if (fitToHeight == 0) {
            // Before layout the view size is 0, which gives a zero scale until a later fit.
            values[Matrix.MSCALE_Y] = (values[Matrix.MSCALE_X] = width / drawableWidth);
        }
        if (fitToHeight == 1) {
            values[Matrix.MSCALE_Y] = (values[Matrix.MSCALE_X] = height / drawableHeight);
        }
        final int fittedWidth = (int)(values[Matrix.MSCALE_X] * intrinsicWidth);
        final int fittedHeight = (int)(values[Matrix.MSCALE_Y] * intrinsicHeight);
        if (fittedWidth > width) {
            values[Matrix.MSCALE_Y] = (values[Matrix.MSCALE_X] = width / drawableWidth);
        }
        if (fittedHeight > height) {
            values[Matrix.MSCALE_Y] = (values[Matrix.MSCALE_X] = height / drawableHeight);
        }
        final int shownWidth = (int)(drawableWidth * values[Matrix.MSCALE_X]);
        final int shownHeight = (int)(drawableHeight * values[Matrix.MSCALE_Y]);
        if (shownWidth < width) {
            values[Matrix.MTRANS_X] = width / 2.0f - shownWidth / 2.0f;
        }
        if (shownHeight < height) {
            values[Matrix.MTRANS_Y] = height / 2.0f - shownHeight / 2.0f;
        }
        this.imageMatrix.setValues(values);
    }
    
    /**
     * Clears the gesture detector, so every touch goes to the drag and pinch handling, and
     * requests a redraw.
     */
    public void setZViewListener(final ZoomListener zoomListener, final ZoomHandler zoomHandler) {
        this.gestureDetector = null;
        this.invalidate();
    }
}
