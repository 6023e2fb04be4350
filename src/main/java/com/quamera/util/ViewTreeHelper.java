/*
 * Recursive helpers that either hand one click listener to every control in a layout or strip
 * drawables and children from a discarded view tree.
 */
package com.quamera.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Walks a view tree.
 */
public class ViewTreeHelper {
	/**
	 * Sets the listener on every control below root: each child that is no plain container, and
	 * each clickable container without looking inside it.
	 */
	public static void setOnClickListeners(ViewGroup root, View.OnClickListener listener) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// A clickable container gets the listener itself and is not entered, so its children
			// are left untouched.
			if (child instanceof ViewGroup && !child.isClickable()) {
				setOnClickListeners((ViewGroup) child, listener);
			} else {
				child.setOnClickListener(listener);
			}
		}
	}

	/**
	 * Lets go of the drawables and children of a view that is no longer shown.
	 */
	public static void unbind(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		// AdapterView is skipped because its removeAllViews throws UnsupportedOperationException,
		// so its children are neither unbound nor removed.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbind(group.getChildAt(i));
			}
			// Children are unbound first, while they are still reachable through the group.
			group.removeAllViews();
		}
	}
}
