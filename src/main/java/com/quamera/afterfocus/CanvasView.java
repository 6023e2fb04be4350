/*
 * A pan-and-zoom image view. The matrix field alone places the image. fit() resets it whenever the
 * bitmap or the view size changes, and zoom() and the touch handler post changes to it. Each
 * change is pushed with setImageMatrix. An overlay is drawn after the image and may claim a touch
 * before panning.
 */
package com.quamera.afterfocus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quamera.util.ImageMath;

/**
 * Image view that draws its bitmap through its matrix, fitted to the view at first. As its own
 * touch listener it pans with one finger and zooms with two; a FocusOverlay, when set, is drawn
 * on top and gets the touches first.
 */
public class CanvasView extends ImageView implements View.OnTouchListener {
	private FocusOverlay overlay;
	/**
	 * Holds only scale and translation, which getScaleFactor relies on when it reads MSCALE_X
	 * alone.
	 */
	private Matrix matrix = new Matrix();
	private float lastX, lastY, lastSpacing;

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);
	}

	public void setOverlay(FocusOverlay overlay) {
		this.overlay = overlay;
		invalidate();
	}

	/**
	 * Screen pixels per image pixel.
	 */
	public float getScaleFactor() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Zooms in or out by half about the view's centre.
	 */
	public void zoom(boolean in) {
		float factor = in ? 1.5f : 1 / 1.5f;
		// Zooming in twice gives 1.5 × 1.5 = 2.25 times the earlier scale, with the view's centre
		// held in place.
		matrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageBitmap(android.graphics.Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		// Before the first layout the width is 0 and there is nothing to fit; onSizeChanged calls
		// again once the size is known.
		if (getDrawable() == null || getWidth() == 0) {
			return;
		}
		RectF bounds = new RectF();
		ImageMath.fitRect(0, 0, getWidth(), getHeight(), getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight(), true, bounds);
		// If fitRect gives bounds 1000 wide at left 0, top 150 for a 2000-pixel-wide image, the
		// scale is 0.5 and the image is moved down 150.
		float scale = bounds.width() / getDrawable().getIntrinsicWidth();
		matrix.setScale(scale, scale);
		matrix.postTranslate(bounds.left, bounds.top);
		setImageMatrix(matrix);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (overlay != null) {
			overlay.drawOverlay(canvas);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (overlay != null && overlay.handleTouch(event)) {
			return true;
		}
		// With two fingers, the spacing ratio zooms about their midpoint and the midpoint's travel
		// pans; spacing going from 200 to 300 zooms by 1.5.
		if (event.getPointerCount() > 1) {
			float spacing = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
			float midX = (event.getX(0) + event.getX(1)) / 2;
			float midY = (event.getY(0) + event.getY(1)) / 2;
			// lastSpacing of 0 marks the first two-finger event, which only records the start
			// values.
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpacing > 0) {
				matrix.postScale(spacing / lastSpacing, spacing / lastSpacing, midX, midY);
				matrix.postTranslate(midX - lastX, midY - lastY);
			}
			lastSpacing = spacing;
			lastX = midX;
			lastY = midY;
		} else {
			// One-finger moves pan only while lastSpacing is 0. After a pinch it stays set until a
			// non-move event such as the finger lifting, so the finger left behind does not jump
			// the image.
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpacing == 0) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			}
			if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
				lastSpacing = 0;
			}
			lastX = event.getX();
			lastY = event.getY();
		}
		setImageMatrix(matrix);
		return true;
	}
}
