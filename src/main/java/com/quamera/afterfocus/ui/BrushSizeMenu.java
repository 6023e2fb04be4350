/*
 * open and close share the three fields as the state of the one open menu. open inflates the
 * layout into root, places it by margins next to the anchor button and selects the anchor. close
 * removes the view, deselects the anchor and clears the fields, so getToolbar then returns null.
 * Positions come from the views' last layout, so open needs root, toolbar and anchor already laid
 * out.
 */
package com.quamera.afterfocus.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quamera.afterfocus_pro.R;
import com.quamera.util.ViewTreeHelper;

/**
 * A sub toolbar that opens over a toolbar button, its arrow pointing at the button. At most one
 * is open at a time.
 */
public class BrushSizeMenu {
	private Toolbar menu;
	private FrameLayout root;
	private View anchor;

	/**
	 * Opens the sub toolbar of layout in root, next to the button anchorId of toolbar, and sends
	 * its clicks to listener. When this menu is already open, it closes instead.
	 * @param above true to open above the toolbar, false below it
	 * @return the new sub toolbar, or null when the menu closed
	 */
	public Toolbar open(Activity activity, Toolbar toolbar, FrameLayout root, int anchorId, int layout, boolean above, View.OnClickListener listener) {
		// An open menu closes here whatever layout or anchor this call asks for, so a second press
		// on any button only closes.
		if (menu != null) {
			close();
			return null;
		}

		this.root = root;
		anchor = toolbar.findViewById(anchorId);
		menu = (Toolbar) activity.getLayoutInflater().inflate(layout, root, false);
		ViewTreeHelper.setOnClickListeners(menu, listener);

		// The anchor's and the toolbar's bounds in root coordinates
		Rect anchorRect = new Rect(0, 0, anchor.getWidth(), anchor.getHeight());
		root.offsetDescendantRectToMyCoords(anchor, anchorRect);
		Rect toolbarRect = new Rect(0, 0, toolbar.getWidth(), toolbar.getHeight());
		root.offsetDescendantRectToMyCoords(toolbar, toolbarRect);

		// The menu is measured before it is added so that its natural width is known for centring.
		menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = menu.getMeasuredWidth();
		// Centred on the anchor, then clamped into root: with root 1080 wide and menu 400, an
		// anchor centre of 1000 gives 800, clamped to 680; a centre of 100 gives -100, clamped to
		// 0.
		int left = Math.max(0, Math.min(anchorRect.centerX() - width / 2, root.getWidth() - width));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = left;
		if (above) {
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			// Measured from the root's bottom, this margin puts the menu's bottom edge on the
			// toolbar's top edge.
			params.bottomMargin = root.getHeight() - toolbarRect.top;
		} else {
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.topMargin = toolbarRect.bottom;
		}
		root.addView(menu, params);

		// The arrow is placed by its left edge; both arrows have the same width
		int arrowWidth = menu.getResources().getDrawable(R.drawable.sub_toolbar_bottom_arrow).getIntrinsicWidth();
		menu.setArrowX(anchorRect.centerX() - arrowWidth / 2);
		anchor.setSelected(true);
		return menu;
	}

	/**
	 * Closes the open menu, if any.
	 */
	public void close() {
		if (menu != null) {
			root.removeView(menu);
			anchor.setSelected(false);
			menu = null;
			root = null;
			anchor = null;
		}
	}

	/**
	 * @return the open sub toolbar, or null
	 */
	public Toolbar getToolbar() {
		return menu;
	}
}
