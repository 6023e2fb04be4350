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
import android.widget.OverScroller;

import com.quamera.util.ImageMath;
import androidx.core.view.GestureDetectorCompat;

/**
 * Image view that draws its bitmap through its own matrix. Pinches and multi-finger drags move the
 * image, and single-finger drags go to the UserTouchListener.
 */
public class ScrollImageView extends ImageView implements View.OnTouchListener
{
    private GestureDetectorCompat gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private ScaleGestureDetector scaleDetector;
    private UserTouchListener userTouchListener;
    Matrix imageMatrix;
    /**
     * Current zoom relative to the bitmap. ScaleGestureListener multiplies it, layout resets it to
     * minScale, and release after a pinch clamps it up to minScale.
     */
    float scale = 1.0f;
    private float minScale;
    private int imageWidth;
    private int imageHeight;
    private boolean multiTouch;
    private boolean touchDown;
    
    public ScrollImageView(final Context context) {
        this(context, null);
    }
    
    public ScrollImageView(final Context context, final AttributeSet set) {
        super(context, set);
        this.gestureListener = new ScrollGestureListener(this);
        this.scaleListener = new ScaleGestureListener(this);
        this.gestureDetector = new GestureDetectorCompat(context, this.gestureListener);
        this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
        final OverScroller overScroller = new OverScroller(context);
        this.imageMatrix = new Matrix();
        this.setScaleType(ImageView.ScaleType.MATRIX);
        this.setOnTouchListener(this);
    }
    
    public float getScale() {
        return this.scale;
    }
    
    public void copyImageMatrix(final Matrix matrix) {
        matrix.set(this.imageMatrix);
    }
    
    protected void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
        super.onLayout(b, n, n2, n3, n4);
        // Refits only when the bounds changed, so a plain re-layout keeps the user's zoom and pan.
        if (!b) {
            return;
        }
        final int n5 = n3 - n - (this.getPaddingLeft() + this.getPaddingRight());
        final int n6 = n4 - n2 - (this.getPaddingTop() + this.getPaddingBottom());
        final RectF rectF = new RectF();
        ImageMath.fitRect(0.0f, 0.0f, (float)n5, (float)n6, this.imageWidth, this.imageHeight, true, rectF);
        // Fit scale from the fitted width; e.g. a 1000 px fitted width for a 2000 px bitmap gives
        // 0.5. setImageBitmap must run first so imageWidth is not 0.
        this.minScale = rectF.width() / this.imageWidth;
        this.scale = this.minScale;
        this.imageMatrix.reset();
        this.imageMatrix.postScale(this.scale, this.scale);
        this.imageMatrix.postTranslate(rectF.left, rectF.top);
        this.setImageMatrix(this.imageMatrix);
    }
    
    /**
     * Always consumes the event. b decides whether the event also reaches the scale and gesture
     * detectors.
     */
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        boolean b = true;
        switch (motionEvent.getActionMasked()) {
            case 0: {
                this.touchDown = true;
                this.multiTouch = false;
                break;
            }
            default: {
                break;
            }
            case 2: {
                if (motionEvent.getPointerCount() == 1 && !this.multiTouch) {
                    // single-finger moves go to the user listener, not to the gesture detectors
                    b = false;
                    // Moves within 50 ms of the down reach neither the user listener nor the
                    // detectors.
                    if (motionEvent.getEventTime() - motionEvent.getDownTime() <= 50L) {
                        break;
                    }
                    // The real down only went to the detectors, so the first forwarded move is
                    // preceded by a synthetic ACTION_DOWN.
                    if (this.touchDown) {
                        final MotionEvent obtain = MotionEvent.obtain(motionEvent);
                        obtain.setAction(0);
                        this.userTouchListener.onTouch(view, obtain);
                        obtain.recycle();
                        this.touchDown = false;
                    }
                    this.userTouchListener.onTouch(view, motionEvent);
                    break;
                }
                else {
                    break;
                }
            }
            // A second finger makes the rest of the gesture multi-touch. If a drag was already
            // forwarded, touchDown is clear and the user listener gets a synthetic ACTION_CANCEL.
            case 5: {
                this.multiTouch = true;
                if (this.touchDown) {
                    break;
                }
                final MotionEvent obtain2 = MotionEvent.obtain(motionEvent);
                obtain2.setAction(3);
                this.userTouchListener.onTouch(view, obtain2);
                obtain2.recycle();
                break;
            }
            case 1: {
                if (this.multiTouch) {
                    // after a pinch, clamp the scale and snap the image back into the view
                    final int width = this.getWidth();
                    final int height = this.getHeight();
                    final float[] array = { 0.0f, 0.0f, (float)this.imageWidth, (float)this.imageHeight };
                    this.imageMatrix.mapPoints(array);
                    if (this.scale < this.minScale) {
                        this.scale = this.minScale;
                    }
                    final float n = this.imageWidth * this.scale;
                    final float n2 = this.imageHeight * this.scale;
                    float n3;
                    if (width > n) {
                        // ImageView applies the matrix inside the padding, hence the padding
                        // subtraction. An image narrower than the view is centred, otherwise an
                        // edge gap is closed.
                        n3 = (width - n) / 2.0f - this.getPaddingLeft();
                    }
                    else if (array[0] > 0.0f) {
                        n3 = -this.getPaddingLeft();
                    }
                    else if (array[2] < width) {
                        n3 = width - (array[2] - array[0]);
                    }
                    else {
                        n3 = array[0];
                    }
                    float n4;
                    if (height > n2) {
                        n4 = (height - n2) / 2.0f - this.getPaddingTop();
                    }
                    else if (array[1] > 0.0f) {
                        n4 = -this.getPaddingTop();
                    }
                    else if (array[3] < height) {
                        n4 = height - (array[3] - array[1]);
                    }
                    else {
                        n4 = array[1];
                    }
                    // Translate then scale about that same point, so the top-left stays at (n3,
                    // n4) and the image spans n by n2.
                    this.imageMatrix.setTranslate(n3, n4);
                    this.imageMatrix.postScale(this.scale, this.scale, n3, n4);
                    this.setImageMatrix(this.imageMatrix);
                }
                else {
                    // A single-finger release goes to the user listener, which must be set before
                    // touches arrive.
                    this.userTouchListener.onTouch(view, motionEvent);
                }
                b = true;
                break;
            }
        }
        if (b) {
            this.scaleDetector.onTouchEvent(motionEvent);
            this.gestureDetector.onTouchEvent(motionEvent);
        }
        return true;
    }
    
    public void setImageBitmap(final Bitmap imageBitmap) {
        super.setImageBitmap(imageBitmap);
        // Size used by onLayout's fit; the bitmap must not be null.
        this.imageWidth = imageBitmap.getWidth();
        this.imageHeight = imageBitmap.getHeight();
    }
    
    public void setOnUserTouchListener(final UserTouchListener userTouchListener) {
        this.userTouchListener = userTouchListener;
    }
}
