/*
 * Lets the user paint strokes over a canvas the size of the depth map, with a brush level per
 * stroke, and writes the finished drawing into the shared depth map when Next is pressed.
 * createViews must run before any other call: it creates the native handle from the original image
 * and depth map sizes, copies the depth map into the drawing and allocates the bitmap that every
 * redraw fills. Touches are mapped through the inverse of the canvas image matrix into bitmap
 * coordinates, drawn natively segment by segment, and the touched rectangle is copied back into
 * the bitmap. Finished strokes are kept in a StrokeContainer so undo and restore can replay them
 * onto a fresh copy of the depth map.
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
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.Stroke;
import com.quamera.afterfocus.data.StrokeContainer;
import com.quamera.afterfocus.ui.BrushSizeMenu;
import com.quamera.afterfocus.ui.Toolbar;
import com.quamera.afterfocus.ui.ToolbarHelper;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;
import com.quamera.util.ViewTreeHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A View for manually drawing a mask for cropping the image.
 */
public class ManualEditTab extends EditTab implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Parallel to BRUSH_SIZES: entry i of one array matches entry i of the other, so both must
	 * keep the same length and order; brush_size_3 maps to 60, the size createViews starts with.
	 */
	public static final int[] BRUSH_SIZE_IDS = new int[]{R.id.brush_size_1, R.id.brush_size_2, R.id.brush_size_3, R.id.brush_size_4};

	public static final int[] BRUSH_SIZES = new int[]{20, 40, 60, 80};

	// Tracks open brush size menu
	private BrushSizeMenu brushMenu = new BrushSizeMenu();

	/**
	 * In screen pixels; onTouch divides it by the canvas scale factor, so the stored stroke width
	 * is in bitmap pixels.
	 */
	private int brushSize;	// Brush size

	/**
	 * Also stored as each stroke's color: 255 for foreground, 100 for mid ground, 0 for
	 * background.
	 */
	private int alpha;	// Alpha of paint, range from 0-255

	/**
	 * In bitmap coordinates, after mapping through inverseMatrix.
	 */
	private Point lastPoint = new Point();
	private Rect dirtyRect = new Rect();

	private AppData appData;
	private CanvasView canvasView;
	private Toolbar toolbar;
	/**
	 * Maps view coordinates to bitmap coordinates; onTouch recomputes it on every event because
	 * pan and zoom change the image matrix.
	 */
	private Matrix inverseMatrix = new Matrix();

	private Bitmap bitmap;
	private boolean zoomMode;
	private boolean firstPanZoomHint = true;

	/**
	 * Holds finished strokes only; the stroke in progress is added on ACTION_UP.
	 */
	StrokeContainer strokes = new StrokeContainer();
	private Stroke currentStroke;
	/**
	 * Zero until createViews sets it; every native call below needs a live handle.
	 */
	long nativeHandle;

	final native void clearDrawingNative(long nativeHandle);

	private native void copyDepthMapToDrawingNative(long nativeHandle, long depthHandle);

	private native void disposeNative(long nativeHandle);

	private native void drawStrokeSegmentNative(long nativeHandle, int startX, int startY, int endX, int endY, int alpha, int brushSize);

	private native void applyToDepthMapNative(long nativeHandle, long depthHandle);

	private native Buffer invalidateCanvasNative(long nativeHandle, int x, int y, int width, int height);

	/**
	 * Takes the image size before the depth size, the reverse of SmartEditTab's initNative.
	 */
	private native long initNative(ByteBuffer imageBuffer, int imageWidth, int imageHeight, int depthWidth, int depthHeight);

	/**
	 * Redraw a rectangular region of the bitmap
	 * @param invalidateRect null to invalidate whole screen
	 */
	void redrawRegion(Rect invalidateRect) {
		int invalidateX;
		int invalidateY;
		int invalidateWidth;
		int invalidateHeight;

		// A null rect covers the whole bitmap, which has the depth map's size.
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

		Buffer buffer = invalidateCanvasNative(nativeHandle, invalidateX, invalidateY, invalidateWidth, invalidateHeight);
		// copyPixelsFromBuffer fills the whole bitmap from the buffer, so the native result must
		// hold every pixel even when only a small rect was invalidated.
		bitmap.copyPixelsFromBuffer(buffer);
		canvasView.invalidate();
	}

	public ManualEditTab(Activity activity) {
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

	/**
	 * Resets the drawing to the depth map, then replays each stroke as segments between
	 * consecutive points; a stroke with a single point draws nothing, since the loop runs size - 1
	 * times. The int cast truncates the stored width, e.g. 60 / 1.5 = 40.
	 */
	private void redrawAllStrokes() {
		copyDepthMapToDrawingNative(nativeHandle, appData.getDepthMap().nativePtr);

		for (Stroke stroke : strokes.strokes) {
			for (int i = 0; i < stroke.points.size() - 1; i++) {
				Point startPoint = stroke.points.get(i);
				Point endPoint = stroke.points.get(i + 1);
				drawStrokeSegmentNative(
						nativeHandle,
						startPoint.x, startPoint.y,
						endPoint.x, endPoint.y,
						stroke.color, (int)stroke.brushSize);
			}
		}
	}

	/**
	 * Undo the last stroke and rerender the rest
	 */
	private void undoStroke() {
		// No-op on an empty list; otherwise the whole canvas is rebuilt, because one stroke cannot
		// be erased alone.
		if (!strokes.strokes.isEmpty()) {
			strokes.undo();
			redrawAllStrokes();
			redrawRegion(null);
		}
	}

	@Override
	public void createViews() {
		super.createViews();

		appData = AppData.getInstance();

		setContentView(R.layout.edit_manual);

		toolbar = (Toolbar) findViewById(R.id.bottom_toolbar);
		toolbar.setRadio(R.id.foreground, R.id.mid, R.id.background, R.id.pan_zoom);
		toolbar.check(R.id.foreground);

		canvasView = (CanvasView) findViewById(R.id.canvas);

		ViewTreeHelper.setOnClickListeners((ViewGroup) findViewById(R.id.root_view), this);

		zoomMode = false;

		canvasView.setOnTouchListener(this);

		Mat depthMat = appData.getDepthMap();
		int depthWidth = depthMat.cols();
		int depthHeight = depthMat.rows();

		nativeHandle = initNative(
				appData.getOriginalBuffer(), appData.getImageWidth(), appData.getImageHeight(),
				depthWidth, depthHeight);

		// Seeds the drawing with the current depth map, so painting starts from its existing
		// values.
		copyDepthMapToDrawingNative(nativeHandle, depthMat.nativePtr);

		// Sized to the depth map, so bitmap coordinates and depth map coordinates match.
		bitmap = Bitmap.createBitmap(depthWidth, depthHeight, Bitmap.Config.ARGB_8888);
		canvasView.setImageBitmap(bitmap);

		// Matches the foreground button checked above and the third brush size.
		alpha = 255;
		brushSize = 60;

		redrawRegion(null);
	}

	@Override
	public boolean saveState(Bundle outState) {
		// Only the strokes are saved; brush size, level and zoom are not.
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

		// Needs createViews to have run, since the replay uses nativeHandle and the bitmap.
		strokes.restoreFromBundle(inState);
		redrawAllStrokes();
		redrawRegion(null);
	}

	@Override
	public void dispose() {
		// Frees native memory before the bitmap; the handle keeps its old value, so no native call
		// may follow.
		disposeNative(nativeHandle);
		bitmap.recycle();
		super.dispose();

		ViewTreeHelper.unbind(rootView);

		System.gc();
	}

	/**
	 * Always returns true, so the activity never handles back itself; without an open menu it goes
	 * through the back button's confirmation.
	 */
	@Override
	public boolean onBackPressed() {
		// While brush menu open, back press closes menu instead of quitting activity
		if (brushMenu.getToolbar() != null) {
			brushMenu.close();
			return true;
		} else {
			onClick(findViewById(R.id.back));
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			// Main toolbar buttons
			case R.id.clear:
				brushMenu.close();
				AlertHelper.showAlert(activity, R.string.clear_screen, R.string.do_you_want_continue, DialogType.YesNo, new ManualClearListener(this));
				break;

			case R.id.zoom_out:
				canvasView.zoom(false);
				break;

			case R.id.zoom_in:
				canvasView.zoom(true);
				break;

			case R.id.undo:
				brushMenu.close();
				undoStroke();
				break;

			case R.id.back:
				AlertHelper.showAlert(activity, -1, R.string.go_back, DialogType.YesNo, new ManualBackListener(this));
				break;

			case R.id.smart:
				AlertHelper.showAlert(activity, R.string.to_smart, R.string.work_will_be_lost, DialogType.YesNo, new ManualSmartListener(this));
				break;

			case R.id.next:
				// The strokes are bundled before the drawing is written into the depth map, so
				// EffectActivity receives both; EditActivity finishes when that activity returns
				// RESULT_FINISH.
				Bundle cutInstanceState = new Bundle();
				((EditActivity) activity).saveCutState(cutInstanceState);

				applyToDepthMapNative(nativeHandle, appData.getDepthMap().nativePtr);

				Intent effectIntent = new Intent(activity, EffectActivity.class);
				effectIntent.putExtra("cut_data", cutInstanceState);
				activity.startActivityForResult(effectIntent, EditActivity.EFFECT_REQUEST_CODE);

				break;

			// Clicked foreground option
			case R.id.foreground:
				brushMenu.close();
				toolbar.check(id);
				setZoomMode(false);
				alpha = 255;
				break;
			// Clicked mid ground option
			case R.id.mid:
				brushMenu.close();
				toolbar.check(id);
				setZoomMode(false);
				alpha = 100;
				break;

			// Clicked background option
			case R.id.background:
				brushMenu.close();
				toolbar.check(id);
				setZoomMode(false);
				alpha = 0;
				break;

			case R.id.pan_zoom:
				// Shown once per tab instance.
				if (firstPanZoomHint) {
					Toast.makeText(activity, R.string.howto_pan_zoom, Toast.LENGTH_SHORT).show();
					firstPanZoomHint = false;
				}

				brushMenu.close();

				toolbar.check(id);
				setZoomMode(true);
				break;

			case R.id.brush_size:
				FrameLayout root = (FrameLayout) findViewById(R.id.frame);
				Toolbar newToolbar = brushMenu.open(activity, toolbar, root, id, R.layout.toolbar_brush_size, true, this);

				// open may return null, in which case no size is preselected; if brushSize matches
				// no entry, none is checked.
				if (newToolbar != null) {
					newToolbar.setRadio(BRUSH_SIZE_IDS);

					for (int i = 0; i < BRUSH_SIZE_IDS.length; i++) {
						if (BRUSH_SIZES[i] == brushSize) {
							newToolbar.check(BRUSH_SIZE_IDS[i]);
							break;
						}
					}
				}
				break;

			// Size options
			case R.id.brush_size_1:
			case R.id.brush_size_2:
			case R.id.brush_size_3:
			case R.id.brush_size_4:
				for (int i = 0; i < BRUSH_SIZE_IDS.length; i++) {
					if (BRUSH_SIZE_IDS[i] == id) {
						brushSize = BRUSH_SIZES[i];

						// Checks the choice in the open brush menu's toolbar, not the bottom
						// toolbar.
						brushMenu.getToolbar().check(id);
						break;
					}
				}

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
				// Keeps the on-screen width constant: size 60 at scale factor 2 is stored as 30
				// bitmap pixels.
				currentStroke.brushSize = (float) brushSize / canvasView.getScaleFactor();
				// The touch-down point is recorded, so a replayed stroke starts where the finger went
				// down.
				currentStroke.points.add(new Point(lastPoint));

				break;

			case MotionEvent.ACTION_UP:
				// The up point itself is not added; the last move point ends the stroke.
				strokes.strokes.add(currentStroke);
				break;
			case MotionEvent.ACTION_MOVE:
				Point movePoint = new Point((int) srcX, (int) srcY);

				drawStrokeSegmentNative(nativeHandle, lastPoint.x, lastPoint.y, movePoint.x, movePoint.y, alpha, (int) currentStroke.brushSize);

				// Bounding box of the segment: last (10,50) and move (30,20) give x=10, y=20,
				// w=20, h=30, so the rect is (10,20,30,50).
				int x = (lastPoint.x < movePoint.x) ? lastPoint.x : movePoint.x;
				int y = (lastPoint.y < movePoint.y) ? lastPoint.y : movePoint.y;
				int w = (lastPoint.x - movePoint.x) < 0 ? -(lastPoint.x - movePoint.x) : (lastPoint.x - movePoint.x);
				int h = (lastPoint.y - movePoint.y) < 0 ? -(lastPoint.y - movePoint.y) : (lastPoint.y - movePoint.y);

				dirtyRect.set(x, y,
						x + w,
						y + h);
				// Grows the box by half the stroke width on each side: width 40 turns
				// (10,20,30,50) into (-10,0,50,70); the cast applies before the division.
				dirtyRect.inset((int) -currentStroke.brushSize / 2, (int) -currentStroke.brushSize / 2);
				redrawRegion(dirtyRect);

				currentStroke.points.add(movePoint);
				lastPoint.set((int) srcX, (int) srcY);
				break;
		}

		return true;
	}
}
