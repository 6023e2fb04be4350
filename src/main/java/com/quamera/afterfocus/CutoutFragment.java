/*
 * Hosts the cut tool screen, in Smart or Manual focus mode. It owns a native Selector handle that
 * setup creates and release or detach deletes. The selector renders into workBitmap, which both
 * the main image view and the magnifier display. Touches go through SelectorTouchListener, which
 * is given this fragment. Menu and tool buttons change brush values, undo, clear or switch modes.
 * "Next" stores the selection in AppData and starts EffectActivity. setup must run before any
 * other method, because it creates selectorPtr, workBitmap and the views.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.widget.ImageViewCompat;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.ui.LupeView;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.opencv.OpenCV;
import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.ActivityViewHolder;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;
import com.quamera.ui.ScrollImageView;
import com.quamera.ui.UserTouchListener;

public class CutoutFragment extends ActivityViewHolder implements View.OnClickListener {
	/**
	 * True only after the fg_paint button; every other tool button sets it false.
	 */
	boolean paintMode;
	private FocusMode focusMode;
	/**
	 * The original image from AppData, which sets the selector's size.
	 */
	Bitmap sourceBitmap;
	/**
	 * An ARGB_8888 bitmap the same size as the source, which the selector draws into and both
	 * views show.
	 */
	Bitmap workBitmap;
	long selectorPtr;					// native ptr to Selector
	ScrollImageView imageView;
	LupeView lupeView;

	Matrix drawMatrix = new Matrix();
	Matrix inverseMatrix = new Matrix();
	/**
	 * Toggled both by the menu item and by the left-panel button.
	 */
	boolean lupeShown = false;
	/**
	 * Set to 10 in Smart mode or 30 in Manual mode in setup, then changed by the tool and size
	 * buttons.
	 */
	int brushSize;
	/**
	 * 255 for foreground and fg_paint, 128 for mid, 0 for background, and -1 for the eraser.
	 */
	int brushValue;
	private EffectMode displayMode = EffectMode.Classic;
	private int selectionColor = Color.BLUE;
	private ExpandablePanel toolMenu;

	private UserTouchListener touchListener = new SelectorTouchListener(this);

	private AppData appData = AppData.getInstance();

	public CutoutFragment(Activity activity, FocusMode focusMode) {
		super(activity);
		this.focusMode = focusMode;
		paintMode = false;
	}

	/**
	 * Switches the selector between classic and selection-only rendering, then re-renders the
	 * whole work bitmap so the change shows at once.
	 */
	private void setDisplayMode(EffectMode mode) {
		displayMode = mode;
		SelectorIF.Selector_setWorkImageMode(selectorPtr, mode == EffectMode.Classic);
		SelectorIF.Selector_invalidateWorkImage(selectorPtr, workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight());
		imageView.invalidate();
	}

	private void confirmExit() {
		// Asks yes/no first; CancelActivityListener handles the answer.
		AlertHelper.showAlert(activity, -1, R.string.content_will_be_lost, DialogType.YesNo, new CancelActivityListener(this));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1003 is handled; it carries the refined selection and mask
		// as native pointers in the extras.
		if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
			long selectionPtr = data.getLongExtra("refined_selection_ptr", 0);
			long maskPtr = data.getLongExtra("refine_mask_ptr", 0);

			Mat selectionMat = new Mat(selectionPtr);
			Mat refineMask = new Mat();
			// Threshold type 0 is OpenCV's binary mode: pixels above 100 become 255 and the rest
			// 0, so 150 becomes 255 and 80 becomes 0.
			OpenCV.threshold(selectionMat, refineMask, 100.0, 255.0, 0);

			SelectorIF.Selector_setExtraSelection(selectorPtr, workBitmap, refineMask.nativePtr, maskPtr);
			// The binarized copy is what the selector receives, so the incoming selection Mat is
			// released once that call returns.
			selectionMat.release();
		}
	}

	public void setInitialSelection(long mask) {
		// Redraws the view after seeding the selector from the given native mask pointer.
		SelectorIF.Selector_setInitialSelection(selectorPtr, mask, workBitmap);
		imageView.invalidate();
	}

	/**
	 * Returns true for each id it handles and false otherwise, so the caller can process other
	 * items.
	 */
	public boolean onMenuItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				confirmExit();

				return true;

			case R.id.remove_ad: {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.focus_pro"));
				activity.startActivity(intent);

				return true;
			}

			case R.id.show_lupe:
				// Flips the item's check mark and copies the new state to lupeShown.
				item.setChecked(!item.isChecked());

				lupeShown = item.isChecked();
				return true;

			case R.id.undo:
				SelectorIF.Selector_undo(selectorPtr, workBitmap);
				imageView.invalidate();
				return true;

			case R.id.clear:
				// Clearing only happens after the user confirms in ClearSelectionListener.
				AlertHelper.showAlert(activity, -1, R.string.content_will_be_lost, DialogType.YesNo, new ClearSelectionListener(this));

				return true;

			case R.id.to_manual:
				AlertHelper.showAlert(activity, R.string.to_manual, R.string.cannot_back, DialogType.YesNo, new CutToolRefreshListener(this));

				return true;

			case R.id.to_smart:
				AlertHelper.showAlert(activity, R.string.to_smart, R.string.content_will_be_lost, DialogType.YesNo, new CutToolResetListener(this));

				return true;

			case R.id.help:
				// Passes 2 in Smart mode and 3 otherwise.
				com.quamera.afterfocus.ui.HelpDialog.show(activity, focusMode == FocusMode.Smart ? 2 : 3, true);

				return true;
			case R.id.tip:
				HelpDialog.showIfNeeded(activity, true);
				return true;
			case R.id.next: {
				// The selection is read into the depth map before the selector finalizes. An extra
				// selection is stored only if a refine result was set, meaning its pointer is not
				// zero. The result returns through EFFECT_REQUEST_CODE.
				appData.smartMode = focusMode == FocusMode.Smart;
				appData.setDepthMap(new Mat(SelectorIF.Selector_getSelection(selectorPtr)));

				SelectorIF.Selector_finalizeSelection(selectorPtr);

				long selectionPtr = SelectorIF.Selector_getExtraSelection(selectorPtr);
				if (selectionPtr != 0) {
					long maskPtr = SelectorIF.Selector_getExtraSelectionMask(selectorPtr);
					appData.setSelection(new Mat(selectionPtr), new Mat(maskPtr));
				}

				Intent intent = new Intent(activity, EffectActivity.class);
				activity.startActivityForResult(intent, EditActivity.EFFECT_REQUEST_CODE);

				return true;
			}

		}

		return false;
	}

	public void clearSelection() {
		SelectorIF.Selector_clear(selectorPtr, workBitmap);
	}

	public long getSelectorPtr() {
		return selectorPtr;
	}

	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * Creates the selector and bitmaps and wires the views. Call it once, before any other method.
	 */
	public void setup() {
		inflateView(R.layout.cut_tool);

		// Every tool button gets the same tint list, so its selected state changes its color.
		ColorStateList csl = activity.getResources().getColorStateList(R.color.cut_tool_btn_fg);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.fg), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.mid), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.bg), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.fg_paint), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.eraser), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.show_lupe), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.show_selection_only), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.brush_size_1), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.brush_size_2), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.brush_size_3), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.brush_size_4), csl);
		ImageViewCompat.setImageTintList((ImageButton)findView(R.id.help), csl);

		// Smart mode hides the brush size group, because its tool buttons set sizes themselves;
		// Manual mode hides the paint and eraser tools.
		if (focusMode == FocusMode.Smart)
			findView(R.id.brush_size).setVisibility(View.GONE);

		if (focusMode == FocusMode.Manual) {
			findView(R.id.fg_paint).setVisibility(View.GONE);
			findView(R.id.eraser).setVisibility(View.GONE);
		}

		// determine bg/fg initial selection
		sourceBitmap = appData.getOriginalBitmap();

		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();

		// The selector is built from the original bitmap, its size, the smart flag and the shared
		// stroke storage in AppData.
		selectorPtr = SelectorIF.Selector_create(sourceBitmap, w, h, focusMode == FocusMode.Smart, appData.strokeStorage, false);
		workBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// setup lupe
		lupeView = (LupeView) findView(R.id.lupe);
		// The magnifier and the main view share workBitmap, so both show the selector's output
		// without copying.
		lupeView.setImageBitmap(workBitmap);

		// setup main image
		SelectorIF.Selector_init(selectorPtr, workBitmap);
		imageView = (ScrollImageView) findView(R.id.img);
		imageView.setImageBitmap(workBitmap);

		imageView.setOnUserTouchListener(touchListener);

		View leftMenuContainer = findView(R.id.left_menu);
		toolMenu = new ExpandablePanel(leftMenuContainer, R.id.expand_left_menu, R.id.left_menu_content);

		toolMenu.addGroup(R.id.fg, R.id.mid, R.id.bg, R.id.fg_paint, R.id.eraser);
		toolMenu.setSelectedIds(R.id.show_lupe, R.id.show_selection_only);
		toolMenu.addGroup(R.id.brush_size_1, R.id.brush_size_2, R.id.brush_size_3, R.id.brush_size_4);

		toolMenu.setClickListener(this);
		// Manual mode starts at 30, which matches brush_size_2, the size button selected below.
		brushSize = focusMode == FocusMode.Smart ? 10 : 30;
		brushValue = 255;

		leftMenuContainer.findViewById(R.id.fg).setSelected(true);
		leftMenuContainer.findViewById(R.id.show_lupe).setSelected(lupeShown);
		leftMenuContainer.findViewById(R.id.brush_size_2).setSelected(true);

		selectionColor = Color.BLUE;
		SelectorIF.Selector_setSelectionColor(selectorPtr, selectionColor);

		// Renders the full work image once so the first frame shows the image with its blue
		// overlay.
		SelectorIF.Selector_invalidateWorkImage(selectorPtr, workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight());
		imageView.invalidate();

		// setup preliminary selection
		if (!appData.smartMode) {
			// Outside smart mode, the selection is seeded from any depth map already in AppData
			// (for example the AI mask), or from 0 when there is none.
			SelectorIF.Selector_setInitialSelection(selectorPtr, appData.getDepthMap() != null ? appData.getDepthMap().nativePtr : 0, workBitmap);
		}

		HelpDialog.showIfNeeded(activity, false);
	}

	public void release() {
		SelectorIF.Selector_delete(selectorPtr);
	}

	/**
	 * Shows the tool and lets touches reach the selector.
	 */
	public void attach() {
		getView().setVisibility(View.VISIBLE);
		imageView.setEnabled(true);
	}

	/**
	 * Called once the tool's view has left the container: touches stop and the selector is freed.
	 */
	public void detach() {
		imageView.setEnabled(false);
		release();
	}

	@Override
	public void onClick(View view) {
		// -1 means "keep the current size". Only Smart-mode tool buttons and the size buttons
		// replace it.
		int newBrushSize = -1;
		switch (view.getId()) {
			// In Smart mode each tool sets its own size (fg, mid, bg 10; fg_paint 15; eraser 50);
			// in Manual mode the size stays as it was.
			case R.id.fg:			paintMode = false; brushValue = 255; if (focusMode == FocusMode.Smart) newBrushSize = 10; break;
			case R.id.mid:			paintMode = false; brushValue = 128; if (focusMode == FocusMode.Smart) newBrushSize = 10; break;
			case R.id.bg:			paintMode = false; brushValue = 0; if (focusMode == FocusMode.Smart) newBrushSize = 10; break;
			case R.id.fg_paint:		paintMode = true; brushValue = 255; if (focusMode == FocusMode.Smart) newBrushSize = 15; break;
			case R.id.eraser:		paintMode = false; brushValue = -1; if (focusMode == FocusMode.Smart) newBrushSize = 50; break;

			case R.id.help:
				com.quamera.afterfocus.ui.HelpDialog.show(activity, focusMode == FocusMode.Smart ? 2 : 3, true);
				break;

			case R.id.show_lupe:
				lupeShown = !lupeShown;
				break;

			case R.id.show_selection_only:
				setDisplayMode(displayMode == EffectMode.Classic ? EffectMode.SelectionOnly : EffectMode.Classic);
				break;

			case R.id.brush_size_1:
			case R.id.brush_size_2:
			case R.id.brush_size_3:
			case R.id.brush_size_4:
				// Finds the button's index and uses the size at that index; for example
				// brush_size_3 gives index 2, which is size 50.
				int[] btnList = new int[] {R.id.brush_size_1, R.id.brush_size_2, R.id.brush_size_3, R.id.brush_size_4};
				int[] sizeList = new int[] {15, 30, 50, 70};
				int id = view.getId();
				int idx = -1;
				for (int i = 0, length = btnList.length; i < length; i++) {
					if (btnList[i] != id)
						continue;

					idx = i;
					break;
				}

				// idx stays -1 only for an id outside btnList, which the case labels above
				// exclude.
				newBrushSize = sizeList[idx];
				break;
		}

		if (newBrushSize != -1)
			brushSize = newBrushSize;
	}
}
