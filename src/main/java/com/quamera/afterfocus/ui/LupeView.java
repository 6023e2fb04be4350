package com.quamera.afterfocus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quamera.util.DeviceInfo;

/**
 * A circular magnifier. The bitmap is drawn only through imageShader, never as the ImageView
 * drawable.
 */
public class LupeView extends ImageView {
	private Bitmap image;
	private Paint paint;
	private Matrix matrix = new Matrix();
	private BitmapShader imageShader;
	private float centerX = 0;
	private float centerY = 0;
	private float zoomLevel = 1f;
	private int fillColor;
	private float radius = 0;

	public LupeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 이미지를 뷰에 지정합니다.
	 * @param image 표시하려는 이미지
	 */
	public void setImageBitmap(Bitmap image) {
		// Does not call super, so ImageView holds no drawable. This must run before
		// setLupeImagePos or setLupeZoomLevel, because updateMatrix uses imageShader.
		this.image = image;
		imageShader = new BitmapShader(this.image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(imageShader);
	}

	/**
	 * 현재 줌 센터를 지정합니다.
	 * @param centerX 중심점 X
	 * @param centerY 중심점 Y
	 * @param fillColor 채우기 색상
	 */
	public void setLupeImagePos(float centerX, float centerY, int fillColor) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.fillColor = fillColor;
		updateMatrix();
	}

	private void updateMatrix() {
		matrix.reset();
		// Moves image point (centerX, centerY) to the view centre. With width 200 and centerX 300
		// the shift is -200, so x 300 lands at 100. The scale around that same centre keeps it
		// fixed. Before layout the view size is 0, and the centring is lost.
		matrix.setTranslate(-this.centerX + this.getWidth() / 2, -this.centerY + this.getHeight() / 2);
		matrix.postScale(zoomLevel, zoomLevel, this.getWidth() / 2, this.getHeight() / 2);
		imageShader.setLocalMatrix(matrix);
		invalidate();
	}

	/**
	 * 돋보기를 손가락 위치에 배치합니다. 위쪽에 공간이 있으면 손가락 위로, 없으면 손가락 아래로 이동시킵니다.
	 * @param fingerX 손가락 중심점 X
	 * @param fingerY 손가락 중심점 Y
	 * @param centerX 중심점 X
	 * @param centerY 중심점 Y
	 * @param fillColor 채우기 색상
	 */
	public static void positionLupe(LupeView lupeView, int fingerX, int fingerY, float centerX, float centerY, int fillColor) {
		// Copies the current params so only the margins change. The parent is assumed to be a
		// FrameLayout.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lupeView.getLayoutParams());
		
		int width = lupeView.getWidth(); 
		int height = (int)(lupeView.getHeight() + 10 * DeviceInfo.density);
		layoutParams.leftMargin = fingerX - width / 2;
		// The lupe goes above the finger when half its padded height fits above it. Otherwise it
		// is placed 20dp below. With height 110 and fingerY 40, 40-55 < 0, so it goes below.
		if(fingerY - height / 2 > 0) {
			layoutParams.topMargin = fingerY - height;
		}
		else {
			layoutParams.topMargin = fingerY + (int)(20 * DeviceInfo.density);
		}
		
		lupeView.setLayoutParams(layoutParams);
		lupeView.setLupeImagePos(centerX, centerY, fillColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paint is shared, so the shader must be cleared before each solid draw. The order is fill
		// disc, white ring, image disc inset 8dp, white ring, blue centre circle.
		float cx = this.getWidth() / 2;
		float cy = this.getHeight() / 2;
		float imageRadius = this.getWidth() / 2 - 8 * DeviceInfo.density;
		float lineRadius = this.getWidth() / 2 - 2 * DeviceInfo.density;
		paint.setAntiAlias(true);

		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(fillColor);
		canvas.drawCircle(cx, cy, lineRadius, paint);

		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1 * DeviceInfo.density);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, lineRadius, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setShader(imageShader);
		canvas.drawCircle(cx, cy, imageRadius, paint);

		// 여기에 라인 그리기
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1 * DeviceInfo.density);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, imageRadius, paint);

		// 중심 원 표시
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1 * DeviceInfo.density);
		// The radius defaults to 0 until setLupeCenterRadius is called.
		canvas.drawCircle(cx, cy, radius, paint);
	}

	/**
	 * 돋보기 중심 원의 반지름을 설정합니다.
	 * @param radius 반지름
	 */
	public void setLupeCenterRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	/**
	 * 돋보기의 줌 레벨을 설정합니다.
	 * @param zoomLevel 배율
	 */
	public void setLupeZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;
		updateMatrix();
	}
}
