/*
 * Hosts the cut-out tool and owns the one CutoutFragment in use. Menu items, back presses and
 * activity results go to that fragment. A switch first puts the chosen state into the shared
 * AppData. It then builds the new tool beside the old one and animates between them, and the
 * switching flag blocks a second switch meanwhile.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.stickit.cif.SelectorIF;
import com.quamera.util.DeviceInfo;
import com.quamera.util.TransitionAnimator;

/**
 * Hosts the cut-out tool, a CutoutFragment in smart or manual mode (the "mode" extra). A switch
 * slides a new fragment in over the old one.
 */
public class CutToolActivity extends AppCompatActivity {
	ViewGroup container;
	CutoutFragment cutoutFragment;
	FocusMode mode;
	/**
	 * True while a switch animation runs; ViewSwapAnimationListener clears it.
	 */
	boolean switching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceInfo.init(getApplicationContext());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		container = new FrameLayout(this);
		setContentView(container);

		// Any value but "manual", a missing extra included, opens the smart tool.
		mode = "manual".equals(getIntent().getStringExtra("mode")) ? FocusMode.Manual : FocusMode.Smart;
		cutoutFragment = new CutoutFragment(this, mode);
		// The view is taken only after setup, and attach runs only once that view is in the
		// container; keep this order.
		cutoutFragment.setup();
		container.addView(cutoutFragment.getView());
		cutoutFragment.attach();
	}

	@Override
	protected void onDestroy() {
		// The fragment is released before the activity's own teardown.
		cutoutFragment.release();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cut_tool, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the switch to the other mode is shown; refreshToolbar invalidates the menu so this
		// runs again.
		menu.findItem(R.id.to_manual).setVisible(mode == FocusMode.Smart);
		menu.findItem(R.id.to_smart).setVisible(mode == FocusMode.Manual);
		menu.findItem(R.id.show_lupe).setChecked(cutoutFragment.lupeShown);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The fragment sees every item first; only items it leaves unhandled go to the default
		// handling.
		return cutoutFragment.onMenuItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes the activity by itself; the fragment
		// decides.
		cutoutFragment.onBackPressed();
	}

	/**
	 * RESULT_FINISH from the effect screen closes the cut tool as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == EditActivity.RESULT_FINISH) {
			finish();
			return;
		}
		cutoutFragment.onActivityResult(requestCode, resultCode, data);
	}

	public void refreshToolbar() {
		invalidateOptionsMenu();
	}

	/**
	 * A smart tool starts from the stored strokes, not from the depth map.
	 */
	public void switchToSmart() {
		AppData.getInstance().smartMode = true;
		switchTool(FocusMode.Smart);
	}

	/**
	 * The "to manual" answer: the smart strokes are dropped and their selection becomes the depth
	 * map that the manual tool starts from.
	 */
	public void switchToManual() {
		AppData appData = AppData.getInstance();
		// The selection is read from the current tool's selector before that tool is replaced, and
		// is wrapped as the new depth map.
		appData.setDepthMap(new Mat(SelectorIF.Selector_getSelection(cutoutFragment.getSelectorPtr())));
		appData.smartMode = false;
		// An empty array clears the stored strokes, so a later smart tool does not start from
		// them.
		SelectorIF.StrokeStorage_set(appData.strokeStorage, new SelectorIF.Stroke[0]);
		switchTool(FocusMode.Manual);
	}

	/**
	 * The new tool's view is added invisible (the slide still draws it) and made visible by
	 * ViewSwapAnimationListener, which also releases the old tool.
	 */
	private void switchTool(FocusMode newMode) {
		// A request for the current mode, or one made while a slide is still running, is ignored.
		if (newMode == mode || switching) {
			return;
		}
		CutoutFragment nextTool = new CutoutFragment(this, newMode);
		nextTool.setup();
		nextTool.getView().setVisibility(View.INVISIBLE);
		container.addView(nextTool.getView());

		switching = true;
		View outgoingView = cutoutFragment.getView();
		TransitionAnimator.animate(container, outgoingView, nextTool.getView(), new ViewSwapAnimationListener(this, false, outgoingView, nextTool.getView(), nextTool, newMode));
	}

	/**
	 * The positive button leaves the cut tool with RESULT_CANCELED.
	 */
	public void onExitConfirmed(DialogInterface dialog, int which) {
		// Any other button leaves the activity open.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
