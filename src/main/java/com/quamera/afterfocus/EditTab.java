/*
 * Base for the edit tabs. A subclass builds its views through createViews and setContentView. The
 * activity then drives it through onShow, the state methods, onBackPressed and dispose.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One tab of EditActivity: a view tree of its own that the activity adds to its tab container.
 */
public abstract class EditTab {
	Activity activity;

	/**
	 * Created by createViews; the tab's layout is inflated into it.
	 */
	View rootView;

	public EditTab(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Must run before setContentView or findViewById, which both use rootView.
	 */
	public void createViews() {
		rootView = new FrameLayout(activity);
	}

	protected void setContentView(int layout) {
		// With attachToRoot true the layout is added as a child of rootView.
		activity.getLayoutInflater().inflate(layout, (FrameLayout) rootView, true);
	}

	/**
	 * Looks only inside this tab, so the tab that is sliding out can't answer.
	 */
	protected View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Called once the tab is the current one.
	 */
	public abstract void onShow();

	public abstract boolean saveState(Bundle outState);

	public abstract void restoreState(Bundle inState);

	/**
	 * @return true if the tab consumed the press
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * The tab is not used again after this; subclasses release what they made.
	 */
	public void dispose() {
	}
}
