/*
 * Lets the user mark regions with strokes at three levels plus an erase brush, while native
 * watershed segmentation grows the marks into a segment image shown on the canvas. Native state is
 * built from the image resized to the depth map size, the bitmap has the full image size, and
 * strokes go into a lines buffer; the depth map is written only on Next or when switching to
 * manual. After each finished stroke, watershed runs again, and if it fails, strokes are undone
 * until it succeeds or undo reports nothing left. createViews, undo and restore share one
 * sequence: replay strokes, segment or clear segments, refresh the segment image, copy it into the
 * bitmap.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.Stroke;
import com.quamera.afterfocus.data.StrokeContainer;
import com.quamera.afterfocus.ui.Toolbar;
import com.quamera.afterfocus.ui.ToolbarHelper;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;
import com.quamera.util.ViewTreeHelper;

import java.nio.ByteBuffer;

public class SmartEditTab extends EditTab implements View.OnClickListener, View.OnTouchListener {
	private AppData appData;

	private Point lastPoint = new Point();
	private Rect dirtyRect = new Rect();

	private CanvasView canvasView;
	private Toolbar toolbar;
	private Matrix inverseMatrix = new Matrix();

	private Bitmap bitmap;
	private boolean zoomMode;
	private boolean firstPanZoomHint = true;

	long nativeHandle;

	/**
	 * 255, 100 or 0 for the three levels and -1 for erase; onTouch picks the brush width from its
	 * sign.
	 */
	private int alpha;

	/**
	 * Null until createViews creates it.
	 */
	StrokeContainer strokes;
	private Stroke currentStroke;

	private native void applyToDepthMapNative(long nativeHandle, long depthHandle);

	private native void disposeNative(long nativeHandle);

	/**
	 * Takes the depth size before the image size, the reverse of ManualEditTab's initNative.
	 */
	private native long initNative(ByteBuffer image, int depthWidth, int depthHeight, int imageWidth, int imageHeight);

	private native ByteBuffer invalidateCanvasNative(long nativeHandle, int x, int y, int width, int height);

	private native void drawStrokeSegmentNative(long nativeHandle, int startX, int startY, int endX, int endY, int alpha, int brushSize);

	/**
	 * Redraw a rectangular region of the bitmap
	 * @param invalidateRect null to invalidate whole screen
	 */
	void redrawRegion(Rect invalidateRect) {
		int invalidateX;
		int invalidateY;
		int invalidateWidth;
		int invalidateHeight;

		if (invalidateRect == null) {
			invalidateX = 0;
			invalidateY = 0;
			invalidateWidth = bitmap.getWidth();
			invalidateHeight = bitmap.getHeight();
		} else {
			invalidateX = invalidateRect.left;
			invalidateY = invalidateRect.top;
			invalidateWidth = invalidateRect.width();
			invalidateHeight = invalidateRect.height();
		}

		// copyPixelsFromBuffer fills the whole bitmap, so the buffer must hold all pixels even for
		// a small rect.
		ByteBuffer buffer = invalidateCanvasNative(nativeHandle, invalidateX, invalidateY, invalidateWidth, invalidateHeight);
		bitmap.copyPixelsFromBuffer(buffer);
		canvasView.invalidate();
	}

	public SmartEditTab(Activity activity) {
		super(activity);
	}

	/**
	 * Shows and hides pan and zoom in & out buttons
	 * @param zoom True for zoom mode, false for draw strokes
	 */
	private void setZoomMode(boolean zoom) {
		if (zoomMode != zoom) {
			zoomMode = !zoomMode;
			findViewById(R.id.zoom_in).setVisibility(zoomMode ? View.VISIBLE : View.GONE);
			findViewById(R.id.zoom_out).setVisibility(zoomMode ? View.VISIBLE : View.GONE);
			// In zoom mode the canvas takes its own touches for panning; in draw mode they come to
			// onTouch.
			canvasView.setOnTouchListener(zoomMode ? canvasView : this);
			if (!zoomMode) {
				// When setting back to draw mode, recompute inverse matrix for point accuracy
				canvasView.getImageMatrix().invert(inverseMatrix);
			}
		}
	}

	/**
	 * Show or hide the help dialog
	 * @param visible true to show
	 */
	private void setHelpVisible(boolean visible) {
		ToolbarHelper.setHelpVisible(activity, 2, visible, null);
	}

	final native void clearSegmentsBufferNative(long nativeHandle);

	final native void invalidateSegmentImageNative(long nativeHandle);

	final native void clearLinesBufferNative(long nativeHandle);

	/**
	 * Returns false when segmentation fails; onTouch uses that to drop strokes.
	 */
	private native boolean watershedNative(long nativeHandle);

	/**
	 * Clears only the lines buffer, not the depth map, then replays each stroke's consecutive
	 * point pairs.
	 */
	private void redrawAllStrokes() {
		clearLinesBufferNative(nativeHandle);

		for (Stroke stroke : strokes.strokes) {
			for (int i = 0; i < stroke.points.size() - 1; i++) {
				Point startPoint = stroke.points.get(i);
				Point endPoint = stroke.points.get(i + 1);
				drawStrokeSegmentNative(
						nativeHandle,
						startPoint.x, startPoint.y,
						endPoint.x, endPoint.y,
						stroke.color,
						(int)stroke.brushSize);
			}
		}
	}

	/**
	 * Undo the last stroke, rerender the rest and segment again.
	 */
	private void undoStroke() {
		if (!strokes.strokes.isEmpty()) {
			strokes.undo();
			redrawAllStrokes();
			// With no strokes left, segments are cleared instead of segmenting; watershed's result
			// is not checked here.
			if (strokes.strokes.isEmpty()) {
				clearSegmentsBufferNative(nativeHandle);
			} else {
				watershedNative(nativeHandle);
			}
			invalidateSegmentImageNative(nativeHandle);
			redrawRegion(null);
		}
	}

	@Override
	public void createViews() {
		super.createViews();

		appData = AppData.getInstance();
		// A fresh container, so the replay and the empty check below always clear the segments
		// here.
		strokes = new StrokeContainer();

		setContentView(R.layout.edit_smart);

		toolbar = (Toolbar) findViewById(R.id.bottom_toolbar);
		toolbar.setRadio(R.id.foreground, R.id.mid, R.id.background, R.id.erase, R.id.pan_zoom);
		toolbar.check(R.id.foreground);

		canvasView = (CanvasView) findViewById(R.id.canvas);

		ViewTreeHelper.setOnClickListeners((ViewGroup) findViewById(R.id.root_view), this);

		zoomMode = false;

		canvasView.setOnTouchListener(this);

		Mat depthMat = appData.getDepthMap();
		int depthWidth = depthMat.cols();
		int depthHeight = depthMat.rows();

		Point imageSize = new Point();
		imageSize.x = appData.getImageWidth();
		imageSize.y = appData.getImageHeight();

		// The native side gets the image resized to the depth map size together with the full
		// image size.
		nativeHandle = initNative(
				appData.getResizedImageBuffer(depthWidth, depthHeight),
				depthWidth,
				depthHeight,
				imageSize.x,
				imageSize.y);

		alpha = 255;
		currentStroke = null;

		redrawAllStrokes();

		if (strokes.strokes.isEmpty()) {
			clearSegmentsBufferNative(nativeHandle);
		} else {
			watershedNative(nativeHandle);
		}

		// Image-sized, unlike ManualEditTab's depth-sized bitmap, so touch points are in image
		// coordinates.
		bitmap = Bitmap.createBitmap(imageSize.x, imageSize.y, Bitmap.Config.ARGB_8888);
		canvasView.setImageBitmap(bitmap);

		// The segment image must be refreshed before redrawRegion reads pixels from native code.
		invalidateSegmentImageNative(nativeHandle);
		redrawRegion(null);
	}

	@Override
	public boolean saveState(Bundle outState) {
		strokes.saveToBundle(outState);
		return true;
	}

	@Override
	public void onShow() {
		setHelpVisible(false);
	}

	@Override
	public void restoreState(Bundle inState) {
		// Create a new list for holding strokes
		strokes = new StrokeContainer();

		strokes.restoreFromBundle(inState);
		redrawAllStrokes();
		// Same sequence as undoStroke, so restored strokes are segmented before the first redraw.
		if (strokes.strokes.isEmpty()) {
			clearSegmentsBufferNative(nativeHandle);
		} else {
			watershedNative(nativeHandle);
		}
		invalidateSegmentImageNative(nativeHandle);
		redrawRegion(null);
	}

	@Override
	public void dispose() {
		disposeNative(nativeHandle);
		bitmap.recycle();
		super.dispose();

		ViewTreeHelper.unbind(rootView);

		System.gc();
	}

	@Override
	public boolean onBackPressed() {
		// Always returns true; back goes through the confirmation dialog instead of leaving the
		// activity.
		onClick(findViewById(R.id.back));

		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id){
			case R.id.help:
				setHelpVisible(true);
				break;

			case R.id.next:
				Bundle cutInstanceState = new Bundle();
				((EditActivity) activity).saveCutState(cutInstanceState);

				// Apply to depth map
				applyToDepthMapNative(nativeHandle, appData.getDepthMap().nativePtr);

				Intent effectIntent = new Intent(activity, EffectActivity.class);
				effectIntent.putExtra("cut_data", cutInstanceState);
				activity.startActivityForResult(effectIntent, EditActivity.EFFECT_REQUEST_CODE);

				break;

			// Clicked a brush type option
			case R.id.foreground:
			case R.id.mid:
			case R.id.background:
			case R.id.erase:
				toolbar.check(v.getId());
				setZoomMode(false);
				if (id == R.id.foreground) {
					alpha = 255;
				} else if (id == R.id.mid) {
					alpha = 100;
				} else if (id == R.id.background) {
					alpha = 0;
				} else {
					alpha = -1;
				}
				break;

			case R.id.pan_zoom:
				if (firstPanZoomHint) {
					Toast.makeText(activity, R.string.howto_pan_zoom, Toast.LENGTH_SHORT).show();
					firstPanZoomHint = false;
				}

				toolbar.check(id);
				setZoomMode(true);
				break;

			case R.id.manual:
				// Writes the current segmentation into the depth map first; ManualEditTab's
				// createViews copies that map into its drawing, so the manual tab starts from this
				// result.
				applyToDepthMapNative(nativeHandle, appData.getDepthMap().nativePtr);

				((EditActivity) activity).switchMode(EditMode.ManualEdit);
				break;

			case R.id.clear:
				AlertHelper.showAlert(activity, R.string.clear_screen, R.string.do_you_want_continue,
						DialogType.YesNo, new SmartClearListener(this));
				break;

			case R.id.zoom_out:
				canvasView.zoom(false);
				break;

			case R.id.zoom_in:
				canvasView.zoom(true);
				break;

			case R.id.undo:
				undoStroke();
				break;

			case R.id.back:
				AlertHelper.showAlert(activity, -1, R.string.go_back, DialogType.YesNo, new SmartBackListener(this));
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float eventX = event.getX();
		float eventY = event.getY();

		canvasView.getImageMatrix().invert(inverseMatrix);

		float srcX = eventX;
		float srcY = eventY;
		float[] srcArr = new float[]{srcX, srcY};
		inverseMatrix.mapPoints(srcArr);
		srcX = srcArr[0];
		srcY = srcArr[1];

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastPoint.set((int) srcX, (int) srcY);

				currentStroke = new Stroke();
				currentStroke.color = alpha;

				// Marking brushes are 8 pixels and erase is 40, both divided by the zoom: erase at
				// scale factor 2 is stored as 20.
				int brushSize = alpha >= 0 ? 8 : 40;
				currentStroke.brushSize = (float) brushSize / canvasView.getScaleFactor();

				currentStroke.points.add(new Point((int) srcX, (int) srcY));
				break;

			case MotionEvent.ACTION_UP:
				strokes.strokes.add(currentStroke);
				boolean strokeRemoved = false;
				// Each failed pass calls undo and replays the remaining strokes; the loop ends
				// when watershed succeeds or undo returns false, and the toast then explains the
				// dropped strokes.
				while (!watershedNative(nativeHandle)) {
					strokeRemoved = true;
					if (strokes.undo()) {
						redrawAllStrokes();
					} else {
						break;
					}
				}

				if (strokeRemoved) {
					Toast.makeText(activity, R.string.line_cannot_cross, Toast.LENGTH_SHORT).show();
				}

				// Update segmented image
				invalidateSegmentImageNative(nativeHandle);

				redrawRegion(null);
				break;

			case MotionEvent.ACTION_MOVE:
				Point movePoint = new Point((int) srcX, (int) srcY);

				drawStrokeSegmentNative(nativeHandle, lastPoint.x, lastPoint.y, movePoint.x, movePoint.y, alpha, (int) currentStroke.brushSize);

				// Bounding box of the segment: last (10,50) and move (30,20) give the rect
				// (10,20,30,50) before the margin.
				int x = (lastPoint.x < movePoint.x) ? lastPoint.x : movePoint.x;
				int y = (lastPoint.y < movePoint.y) ? lastPoint.y : movePoint.y;
				int w = (lastPoint.x - movePoint.x) < 0 ? -(lastPoint.x - movePoint.x) : (lastPoint.x - movePoint.x);
				int h = (lastPoint.y - movePoint.y) < 0 ? -(lastPoint.y - movePoint.y) : (lastPoint.y - movePoint.y);

				dirtyRect.set(x, y,
						x + w,
						y + h);

				// Grows the segment box by 8 pixels on each side, or by half the stroke size where
				// the line is drawn thicker, as the erase brush is.
				int margin = Math.max(8, (int) Math.ceil(currentStroke.brushSize / 2));
				dirtyRect.inset(-margin, -margin);

				redrawRegion(dirtyRect);

				// The point is stored after drawing, so the replay reproduces the same segment.
				currentStroke.points.add(movePoint);
				lastPoint.set((int) srcX, (int) srcY);
				break;
		}

		return true;
	}
}
