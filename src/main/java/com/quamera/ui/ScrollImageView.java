/*
 * An image view that draws a bitmap through its own matrix, fits it to the padded content area on
 * layout, and lets gestures zoom and pan it. Touches are split: single-finger moves, after a short
 * delay, go to a UserTouchListener instead of the detectors. All other events go to the scale and
 * gesture detectors, whose listeners edit imageMatrix and scale directly. When the last finger
 * lifts after a pinch, the scale is raised to the fit scale if needed and the image is moved back
 * to fill or center the view. A bitmap must be set before layout so its size is known, and a user
 * touch listener must be set before touches arrive.
 */
package com.quamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.quamera.util.ImageMath;
import androidx.core.view.GestureDetectorCompat;

public class ScrollImageView extends ImageView implements View.OnTouchListener
{
    private GestureDetectorCompat gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private ScaleGestureDetector scaleDetector;
    private UserTouchListener userTouchListener;
    /**
     * Shared with the two gesture listeners, which change it in place and reapply it.
     */
    Matrix imageMatrix;
    /**
     * Running zoom relative to the bitmap's own pixels; each changed layout resets it to minScale.
     */
    float scale = 1.0f;
    /**
     * Scale at which the whole image fits the content area, found on layout and used as the lower
     * limit on finger up.
     */
    private float minScale;
    private int imageWidth;
    private int imageHeight;
    /**
     * Set once a second pointer goes down in the current gesture and cleared by the next
     * first-finger down.
     */
    private boolean multiTouch;
    /**
     * True from the first-finger down until a synthetic down has been sent to the user listener.
     */
    private boolean touchDown;
    
    public ScrollImageView(final Context context) {
        this(context, null);
    }
    
    /**
     * Both listeners receive this view so they can edit imageMatrix and scale; the MATRIX scale
     * type makes setImageMatrix control how the bitmap is drawn.
     */
    public ScrollImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.gestureListener = new ScrollGestureListener(this);
        this.scaleListener = new ScaleGestureListener(this);
        this.gestureDetector = new GestureDetectorCompat(context, this.gestureListener);
        this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
        this.imageMatrix = new Matrix();
        this.setScaleType(ImageView.ScaleType.MATRIX);
        this.setOnTouchListener(this);
    }
    
    public float getScale() {
        return this.scale;
    }
    
    /**
     * Writes into the caller's matrix, so later gestures do not change what the caller holds.
     */
    public void copyImageMatrix(final Matrix matrix) {
        matrix.set(this.imageMatrix);
    }
    
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change in bounds refits, so a relayout with the same bounds keeps the user's zoom
        // and pan.
        if (!changed) {
            return;
        }
        final int contentWidth = right - left - (this.getPaddingLeft() + this.getPaddingRight());
        final int contentHeight = bottom - top - (this.getPaddingTop() + this.getPaddingBottom());
        final RectF rectF = new RectF();
        // minScale is the fitted width over the image width: for example, if rectF comes back 1000
        // wide for a 2000-pixel-wide image, minScale is 0.5.
        ImageMath.fitRect(0.0f, 0.0f, contentWidth, contentHeight, this.imageWidth, this.imageHeight, true, rectF);
        this.minScale = rectF.width() / this.imageWidth;
        this.scale = this.minScale;
        // Scaling first and translating second keeps the rectF offset in view pixels rather than
        // image pixels.
        this.imageMatrix.reset();
        this.imageMatrix.postScale(this.scale, this.scale);
        this.imageMatrix.postTranslate(rectF.left, rectF.top);
        this.setImageMatrix(this.imageMatrix);
    }
    
    /**
     * Always consumes the event. forwardToDetectors decides whether the event also reaches the scale
     * and gesture detectors.
     */
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        boolean forwardToDetectors = true;
        switch (motionEvent.getActionMasked()) {
            // A new gesture starts as single-touch, with its down not yet passed on.
            case MotionEvent.ACTION_DOWN: {
                this.touchDown = true;
                this.multiTouch = false;
                break;
            }
            default: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (motionEvent.getPointerCount() == 1 && !this.multiTouch) {
                    // single-finger moves go to the user listener, not to the gesture detectors
                    forwardToDetectors = false;
                    // Moves within 50 ms of the down are ignored; if a second finger lands in that
                    // time, touchDown is still true and the user listener never sees the gesture.
                    if (motionEvent.getEventTime() - motionEvent.getDownTime() <= 50L) {
                        break;
                    }
                    // The user listener never got the real down, so a copy of this move relabelled
                    // as a down is sent first, once per gesture; the copy comes from the event
                    // pool and is recycled after use.
                    if (this.touchDown) {
                        final MotionEvent downEvent = MotionEvent.obtain(motionEvent);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        this.userTouchListener.onTouch(view, downEvent);
                        downEvent.recycle();
                        this.touchDown = false;
                    }
                    this.userTouchListener.onTouch(view, motionEvent);
                    break;
                }
                else {
                    break;
                }
            }
            // A second finger ends single-finger handling; if the user listener has already
            // received a synthetic down, it is sent a cancel.
            case MotionEvent.ACTION_POINTER_DOWN: {
                this.multiTouch = true;
                if (this.touchDown) {
                    break;
                }
                final MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                this.userTouchListener.onTouch(view, cancelEvent);
                cancelEvent.recycle();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Only the last finger's lift arrives here. After a pinch the image is snapped
                // back; otherwise the lift goes to the user listener, even after a short tap for
                // which it never got a down.
                if (this.multiTouch) {
                    // after a pinch, clamp the scale and snap the image back into the view
                    final int width = this.getWidth();
                    final int height = this.getHeight();
                    // The image's top-left and bottom-right corners mapped through the current
                    // matrix, giving where the image sits on screen before the scale is clamped.
                    final float[] corners = { 0.0f, 0.0f, this.imageWidth, this.imageHeight };
                    this.imageMatrix.mapPoints(corners);
                    if (this.scale < this.minScale) {
                        this.scale = this.minScale;
                    }
                    final float scaledWidth = this.imageWidth * this.scale;
                    final float scaledHeight = this.imageHeight * this.scale;
                    float left;
                    // If the image is narrower than the view it is centered, less the padding.
                    // Otherwise a gap on the left pins the left edge, a gap on the right pins the
                    // right edge, and with no gap the position is kept. For example, with a
                    // 1000-wide view and a 1600-wide image spanning -700 to 900, the right edge
                    // falls short, so left = 1000 - 1600 = -600.
                    if (width > scaledWidth) {
                        left = (width - scaledWidth) / 2.0f - this.getPaddingLeft();
                    }
                    else if (corners[0] > 0.0f) {
                        left = -this.getPaddingLeft();
                    }
                    else if (corners[2] < width) {
                        left = width - (corners[2] - corners[0]);
                    }
                    else {
                        left = corners[0];
                    }
                    float top;
                    // The same choice as above, applied to the vertical axis.
                    if (height > scaledHeight) {
                        top = (height - scaledHeight) / 2.0f - this.getPaddingTop();
                    }
                    else if (corners[1] > 0.0f) {
                        top = -this.getPaddingTop();
                    }
                    else if (corners[3] < height) {
                        top = height - (corners[3] - corners[1]);
                    }
                    else {
                        top = corners[1];
                    }
                    // Translate then scale about that same point, so the top-left stays at (left,
                    // top) and the image spans scaledWidth by scaledHeight.
                    this.imageMatrix.setTranslate(left, top);
                    this.imageMatrix.postScale(this.scale, this.scale, left, top);
                    this.setImageMatrix(this.imageMatrix);
                }
                else {
                    this.userTouchListener.onTouch(view, motionEvent);
                }
                // The up always reaches the detectors, so they see the gesture end.
                forwardToDetectors = true;
                break;
            }
        }
        // Every event except a single-finger move reaches both detectors, with the scale detector
        // fed first.
        if (forwardToDetectors) {
            this.scaleDetector.onTouchEvent(motionEvent);
            this.gestureDetector.onTouchEvent(motionEvent);
        }
        return true;
    }
    
    /**
     * Records the size used by the layout fit and the snap-back; a null bitmap throws on getWidth.
     * Setting a bitmap does not refit the image by itself; the fit happens in onLayout when the
     * bounds change.
     */
    public void setImageBitmap(final Bitmap imageBitmap) {
        super.setImageBitmap(imageBitmap);
        this.imageWidth = imageBitmap.getWidth();
        this.imageHeight = imageBitmap.getHeight();
    }
    
    public void setOnUserTouchListener(final UserTouchListener userTouchListener) {
        this.userTouchListener = userTouchListener;
    }
}
