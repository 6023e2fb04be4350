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

/**
 * Image view with drag-to-pan and two-finger pinch zoom. After every touch the matrix is clamped
 * so the image stays fitted and inside the view.
 */
public class ZoomImageView extends ImageView implements View.OnTouchListener
{
    private GestureDetector gestureDetector;
    private Matrix baseMatrix;
    private Matrix imageMatrix;
    private float[] m;
    private Matrix lastMatrix;
    /**
     * 0 idle, 1 drag, 2 pinch.
     */
    private int mode;
    private PointF lastTouch;
    private float oldDist;
    private PointF midPoint;
    private Matrix savedMatrix;
    private boolean initialized;
    
    public ZoomImageView(final Context context) {
        this(context, null);
    }
    
    public ZoomImageView(final Context context, final AttributeSet set) {
        this(context, set, 0);
    }
    
    public ZoomImageView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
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
     * Distance between the first two pointers; valid only while at least two are down.
     */
    private float spacing(final MotionEvent motionEvent) {
        final float n = motionEvent.getX(0) - motionEvent.getX(1);
        final float n2 = motionEvent.getY(0) - motionEvent.getY(1);
        return (float)Math.sqrt(n * n + n2 * n2);
    }
    
    protected void fitImage() {
        this.setInitialMatrix();
        this.setImageMatrix(this.imageMatrix);
    }
    
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }
    
    protected void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
        super.onLayout(b, n, n2, n3, n4);
        // Fits once the first layout has given the view a size. setImage* and onSizeChanged clear
        // the flag.
        if (!this.initialized) {
            this.fitImage();
            this.initialized = true;
        }
    }
    
    public void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
        this.initialized = false;
        this.fitImage();
    }
    
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (this.gestureDetector != null && this.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        switch (motionEvent.getAction() & 0xFF) {
            case 2: {
                if (this.mode == 1) {
                    // Each move starts again from the matrix saved at the down, so offsets never
                    // accumulate.
                    this.imageMatrix.set(this.savedMatrix);
                    this.imageMatrix.postTranslate(motionEvent.getX() - this.lastTouch.x, motionEvent.getY() - this.lastTouch.y);
                    break;
                }
                if (this.mode == 2) {
                    final float spacing = this.spacing(motionEvent);
                    // Spacing of 10 px or less is ignored. Otherwise e.g. 300 px now over 150 px
                    // at start scales 2x about the midpoint.
                    if (spacing > 10.0f) {
                        this.imageMatrix.set(this.savedMatrix);
                        final float scale = spacing / this.oldDist;
                        this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        break;
                    }
                    break;
                }
                break;
            }
            case 0: {
                this.savedMatrix.set(this.imageMatrix);
                this.lastTouch.set(motionEvent.getX(), motionEvent.getY());
                this.mode = 1;
                break;
            }
            case 5: {
                this.oldDist = this.spacing(motionEvent);
                // A pinch starts only above 10 px apart; otherwise the mode stays drag.
                if (this.oldDist > 10.0f) {
                    this.savedMatrix.set(this.imageMatrix);
                    this.midPoint.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
                    this.mode = 2;
                    break;
                }
                break;
            }
            // Lifting any finger ends the gesture, and the remaining finger does not pan until a
            // new down.
            case 6: {
                this.mode = 0;
                break;
            }
            case 1: {
                this.mode = 0;
                break;
            }
        }
        // Clamps a copy of the values: [0] and [4] are scale X and Y, and [2] and [5] are
        // translate X and Y.
        final float[] array = new float[9];
        this.imageMatrix.getValues(array);
        final float[] array3 = new float[9];
        this.lastMatrix.getValues(array3);
        final int width = this.getWidth();
        final int height = this.getHeight();
        final Drawable drawable = this.getDrawable();
        if (drawable != null) {
            final int intrinsicWidth = drawable.getIntrinsicWidth();
            final int intrinsicHeight = drawable.getIntrinsicHeight();
            // Scaled size in px, e.g. 0.5 × 2000 = 1000.
            final int n = (int)(array[0] * intrinsicWidth);
            final int n2 = (int)(array[4] * intrinsicHeight);
            // keep the image edges from leaving the view
            if (array[2] < width - n) {
                array[2] = width - n;
            }
            if (array[5] < height - n2) {
                array[5] = height - n2;
            }
            // Applied after the right and bottom bound, so the left and top edge wins; centring
            // below can still override it.
            if (array[2] > 0.0f) {
                array[2] = 0.0f;
            }
            if (array[5] > 0.0f) {
                array[5] = 0.0f;
            }
            // zoomed in too far: fall back to the last accepted matrix
            if (array[0] > 10.0f || array[4] > 10.0f) {
                array[0] = array3[0];
                array[4] = array3[4];
                array[2] = array3[2];
                array[5] = array3[5];
            }
            // An image that fits at 1:1 never shrinks below 1:1.
            if (intrinsicWidth <= width && intrinsicHeight <= height) {
                if (array[0] < 1.0f) {
                    array[0] = 1.0f;
                }
                if (array[4] < 1.0f) {
                    array[4] = 1.0f;
                }
            }
            else if (n < width && n2 < height) {
                int n3;
                if (intrinsicWidth < intrinsicHeight) {
                    n3 = 1;
                }
                else {
                    n3 = 0;
                }
                if (n3 == 0) {
                    final float[] array4 = array;
                    final float n4 = width / (float)intrinsicWidth;
                    array4[4] = n4;
                    array[0] = n4;
                }
                if (n3 == 1) {
                    final float[] array5 = array;
                    final float n5 = height / (float)intrinsicHeight;
                    array5[4] = n5;
                    array[0] = n5;
                }
                final int n6 = (int)(array[0] * intrinsicWidth);
                final int n7 = (int)(array[4] * intrinsicHeight);
                if (n6 > width) {
                    final float[] array6 = array;
                    final float n8 = width / (float)intrinsicWidth;
                    array6[4] = n8;
                    array[0] = n8;
                }
                if (n7 > height) {
                    final float[] array7 = array;
                    final float n9 = height / (float)intrinsicHeight;
                    array7[4] = n9;
                    array[0] = n9;
                }
            }
            // center the image along an axis where it is smaller than the view
            final int n10 = (int)(intrinsicWidth * array[0]);
            final int n11 = (int)(intrinsicHeight * array[4]);
            if (n10 < width) {
                array[2] = width / 2.0f - n10 / 2.0f;
            }
            if (n11 < height) {
                array[5] = height / 2.0f - n11 / 2.0f;
            }
            this.imageMatrix.setValues(array);
            // Accepted values, restored if the next event zooms past 10x.
            this.lastMatrix.set(this.imageMatrix);
        }
        this.setImageMatrix(this.imageMatrix);
        return true;
    }
    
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
    
    public void setImageResource(final int imageResource) {
        super.setImageResource(imageResource);
        this.initialized = false;
        this.fitImage();
    }
    
    /**
     * Fits the whole drawable and centres it, returning early with no drawable. E.g. 3000×4000 in
     * 1080×1920: 1920/4000 = 0.48 is too wide, so 1080/3000 = 0.36 gives 1080×1440 with a top
     * offset of (1920−1440)/2 = 240.
     */
    public void setInitialMatrix() {
        final float[] array = new float[9];
        this.imageMatrix.getValues(array);
        final int width = this.getWidth();
        final int height = this.getHeight();
        final Drawable drawable = this.getDrawable();
        if (drawable == null) {
            return;
        }
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();
        final float n = intrinsicWidth;
        final float n2 = array[0];
        final float n3 = intrinsicHeight;
        final float n4 = array[4];
        array[2] = 0.0f;
        array[5] = 0.0f;
        int n5;
        if (intrinsicWidth < intrinsicHeight) {
            n5 = 1;
        }
        else {
            n5 = 0;
        }
        if (n5 == 0) {
            array[4] = (array[0] = width / n);
        }
        if (n5 == 1) {
            array[4] = (array[0] = height / n3);
        }
        final int n6 = (int)(array[0] * intrinsicWidth);
        final int n7 = (int)(array[4] * intrinsicHeight);
        if (n6 > width) {
            array[4] = (array[0] = width / n);
        }
        if (n7 > height) {
            array[4] = (array[0] = height / n3);
        }
        final int n8 = (int)(n * array[0]);
        final int n9 = (int)(n3 * array[4]);
        if (n8 < width) {
            array[2] = width / 2.0f - n8 / 2.0f;
        }
        if (n9 < height) {
            array[5] = height / 2.0f - n9 / 2.0f;
        }
        this.imageMatrix.setValues(array);
    }
    
    /**
     * Clears gestureDetector, so every touch reaches the pan and zoom handling in onTouch.
     */
    public void setZViewListener(final ZoomListener zoomListener, final ZoomHandler zoomHandler) {
        this.gestureDetector = null;
        this.invalidate();
    }
}
