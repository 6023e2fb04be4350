/*
 * Lets the user pick a point on a fitted image by touching it, and draws a crosshair with a circle
 * there. The point is stored as ratios of the drawn image bounds, where 0..1 lies inside the
 * image. onDraw fills imageBounds, and onTouchEvent converts touches through those same bounds, so
 * touch results depend on an earlier draw with an image.
 */
package com.quamera.afterfocus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quamera.afterfocus_pro.R;
import com.quamera.util.DeviceInfo;

import com.quamera.util.ImageMath;

public class SetZoomBlurCenterView extends ImageView {

	public SetZoomBlurCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetZoomBlurCenterView(Context context) {
		super(context);
	}

	private Paint paint = new Paint();
	private Bitmap image;
	private RectF imageBounds = new RectF();
	private float centerX;
	private float centerY;
	private int accentColor;
	
	public float getCenterX() {
		return centerX;
	}
	
	public float getCenterY() {
		return centerY;
	}
	
	/**
	 * For example, bounds with left 40 and width 400 and a centerX of 0.5 give px = 40 + 400 * 0.5
	 * = 240.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(image == null) {
			return;
		}
		
		ImageMath.fitRect(0, 0, canvas.getWidth(), canvas.getHeight(), image.getWidth(), image.getHeight(), true, imageBounds);
		
		int px = (int) (imageBounds.left + imageBounds.width() * centerX);
		int py = (int) (imageBounds.top + imageBounds.height() * centerY);
		// Each arm of the cross and the circle radius are 10 dp.
		float lineLen = 10 * DeviceInfo.density;
		canvas.drawLine(px - lineLen, py, px + lineLen, py, paint);
		canvas.drawLine(px, py - lineLen, px, py + lineLen, paint);
		
		canvas.drawCircle(px, py, lineLen, paint);
	}

	/**
	 * Only ACTION_DOWN moves the centre, and the result is not clamped: a touch at x 140 with left
	 * 40 and width 400 gives 0.25, while a touch left of the image gives a negative ratio.
	 * Returning true claims the whole gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			centerX = (event.getX() - imageBounds.left) / imageBounds.width();
			centerY = (event.getY() - imageBounds.top) / imageBounds.height();
			invalidate();
		}
		
		return true;
	}
	
	/**
	 * Must be called before a marker appears, since onDraw returns early while image is null. Each
	 * call re-reads the theme's colorAccent and styles the paint as a 1 dp anti-aliased stroke.
	 */
	public void setImage(Bitmap image, float centerX, float centerY) {
		this.image = image;
		this.centerX = centerX;
		this.centerY = centerY;
		TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
		accentColor = typedValue.data; 
		paint.setColor(accentColor);
		paint.setStrokeWidth(DeviceInfo.density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		setImageBitmap(this.image);
	}
}
