/*
 * Declares native image routines that work on long handles to image and depth data, plus one
 * helper in Java. The helper turns a path string into an RGBA mask buffer. That buffer has the
 * path's interior in white on black, shrunk inward by a black outline.
 */
package com.quamera.afterfocus.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.quamera.util.ImageUtil;
import com.quamera.util.PathParser;

import java.nio.ByteBuffer;

public class Effector {
	static public native void applyStickerEffect(long sourceData, long gradient, boolean useHue, int colorFrom);
	static public native void clahe(long sourceData, double cliplimit);
	static public native void colorMask(long sourceData, long gradient, int maskColor);
	static public native float findFocusObjectBottom(long depth);
	static public native void fillGradientDepth(long gradient, int level, float foBottom, float foTop);
	static public native void grayScale1(long sourceData);
	static public native void grayScale2(long sourceData);
	static public native void antique(long sourceData);
	static public native void sepia1(long sourceData);
	static public native void sepia2(long sourceData);
	static public native void curvePreset(long sourceData, int term);
	static public native void vignette(long sourceData, int strength);
	static public native void applyFilter(long energyAddr, long destAddr, int before, int after,
			String filter1, String filter2, int force1, int force2, String savedFilter1, String savedFilter2);

	/**
	 * Unlike the other native calls, this one returns a long, and it takes the DepthMap object
	 * itself rather than a handle.
	 */
	static public native long blurByDepth(boolean ciclip, long sourceData, long filteredData, int fromX, int fromY, int width, int height, int imgWidth, int imgHeight, int imgDepth, DepthMap depth);
	
	/**
	 * The path is in a width1 by height1 coordinate space and is drawn into a width by height
	 * bitmap. For example, width1=500 and width=1000 give a scale of 2, so strokeWidth 10 draws 20
	 * pixels wide.
	 */
	static public ByteBuffer getDepthImgBufferFromPathStr(int width1, int height1, float strokeWidth, String pathStr, int width, int height) {
		// Create a bitmap
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.BLACK);
		canvas.drawPaint(paint);
		
		PathParser pathParser = new PathParser(pathStr);
		Path depthPath = pathParser.toPath();
		
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		float scale1 = (float)width/width1;
		float scale2 = (float)height/height1;
		// Scaling the canvas rather than the path also scales the stroke width.
		canvas.scale(scale1, scale2);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		canvas.drawPath(depthPath, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		// Stroking in black after the white fill erases half the stroke width along the edge,
		// shrinking the mask inward.
		canvas.drawPath(depthPath, paint);
		// 4 bytes per pixel matches ARGB_8888, so copyPixelsToBuffer fills the buffer exactly.
		ByteBuffer buffer = ImageUtil.alloc(width * height * 4);
		bmp.copyPixelsToBuffer(buffer);
		// The bitmap is recycled after copying, so only the returned buffer holds the pixels.
		bmp.recycle();
		return buffer;
	}
}
