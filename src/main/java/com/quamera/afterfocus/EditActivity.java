package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus_pro.R;
import com.quamera.util.AdViewReleaser;
import com.quamera.util.AppContextHolder;
import com.quamera.util.TransitionAnimator;

/**
 * Main view for cropping. Instantiates either a ManualEditTab or a SmartEditTab
 *
 * On save/restore, saves the AppData "Model". Also saves the state of the current
 * ManualEditTab or SmartEditTab
 */
public class EditActivity extends Activity {
	/**
	 * Result code a child activity can return to close this activity as well; onActivityResult
	 * finishes on it whatever the request code.
	 */
	public static int RESULT_FINISH = RESULT_FIRST_USER;

	public static int EFFECT_REQUEST_CODE = 1002;

	EditMode currentMode;
	/**
	 * True while a tab transition animation runs; switchMode ignores every request while it is
	 * set.
	 */
	boolean switching;

	EditTab currentTab;

	FrameLayout tabContainer;

	private AdView adView;

	private com.sktelecom.tad.AdView tadAdView;

	public void saveCutState(Bundle cutState) {
		cutState.putString("cut_method", currentMode.toString());
		currentTab.saveState(cutState);
	}

	public void switchMode(EditMode newMode) {
		// Asking for the current mode, or asking during a running transition, does nothing.
		if (newMode == currentMode || switching) {
			return;
		}

		// Create the new tab
		EditTab newTab;
		if (newMode == EditMode.ManualEdit) {
			newTab = new ManualEditTab(this);
		} else if (newMode == EditMode.SmartEdit) {
			newTab = new SmartEditTab(this);
		} else {
			// A mode other than these two creates no tab and leaves the current one in place.
			return;
		}

		// Create its views
		newTab.createViews();

		// Add new tab
		tabContainer.addView(newTab.rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Animate to switch
		if (currentTab != null) {
			switching = true;

			// currentTab and currentMode are not changed here, so they still name the old tab when
			// switchMode returns.
			TransitionAnimator.animate(tabContainer, currentTab.rootView, newTab.rootView, new TabTransitionListener(this, newTab, newMode));
		} else {
			// With no previous tab there is nothing to animate, so the new tab becomes current at
			// once and can be restored right after this call.
			currentTab = newTab;
			currentMode = newMode;
			currentTab.onShow();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_FINISH) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The default back action runs only if the tab does not consume the press.
		if (!currentTab.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppContextHolder.init(getApplicationContext());

		EditMode startMode;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// There are 3 possible ways this might be called.

		setContentView(R.layout.edit);

		tabContainer = (FrameLayout) findViewById(R.id.frame);

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_container);

		// Saved instance state wins over the "app_data" extra; both are read with the same layout,
		// AppData at top level and tab state under "cut_data".
		if (savedInstanceState == null) {
			// Non-null savedInstanceState means we are restoring an existing state
			savedInstanceState = getIntent().getBundleExtra("app_data");
		}

		// Start a new edit, manual if requested
		if (savedInstanceState == null) {
			String modeString = getIntent().getStringExtra("mode");

			// A missing or unrecognised mode starts a smart edit.
			if (modeString != null && modeString.equals("manual")) {
				startMode = EditMode.ManualEdit;
			} else {
				startMode = EditMode.SmartEdit;
			}

			switchMode(startMode);
		} else {
			// Restore app data from savedInstanceState
			AppData.getInstance().loadFromBundle(savedInstanceState);

			// Restore the state of the edit tab
			Bundle cutInstanceState = savedInstanceState.getBundle("cut_data");
			// "cut_method" holds the EditMode name written by saveCutState; valueOf throws on any
			// other string.
			startMode = EditMode.valueOf(cutInstanceState.getString("cut_method"));

			// currentTab is still null in onCreate, so this switch completes at once and
			// restoreState below acts on the new tab.
			switchMode(startMode);

			// Restore cut edit tab from saved app state
			currentTab.restoreState(cutInstanceState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (adView != null) {
			AdViewReleaser.releaseAdMob(adView);
			adView = null;
		}
		if (tadAdView != null) {
			AdViewReleaser.releaseTad(tadAdView);
			tadAdView = null;
		}
		if (currentTab != null) {
			currentTab.dispose();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the app data
		AppData.getInstance().saveToBundle(savedInstanceState, null);

		// Save current state of the edit tab
		Bundle cutInstanceState = new Bundle();

		saveCutState(cutInstanceState);

		// Mirrors what onCreate reads: app data at top level, tab state nested under "cut_data".
		savedInstanceState.putBundle("cut_data", cutInstanceState);
	}
}
