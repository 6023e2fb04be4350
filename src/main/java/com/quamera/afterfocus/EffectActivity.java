/*
 * Lets the user edit a photo that has a depth map: choose blur, aperture shape, background fading
 * and colour filters, and see the result. onCreate builds the toolbar panels and a full-size
 * bitmap, then reloadPreview starts an EffectTask; rebuildBlurredImage derives maskMat and
 * blurredMat from AppData's depth map, and refreshPreview composes previewMat from them into
 * displayBitmap, which canvasView shows. Clicks from every view under the root reach onClick,
 * which changes AppData settings and calls reloadPreview when blur parameters change or
 * refreshPreview when only filters change. Helper listener and dialog classes call back into the
 * public methods, such as onShareChoice, applyZoomCenter and stopManualFading. The three native
 * Mats are owned here and released in onDestroy.
 */
package com.quamera.afterfocus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.quamera.afterfocus.cif.Effector;
import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus.data.FilterEffect;
import com.quamera.afterfocus.ui.SetZoomBlurCenterView;
import com.quamera.afterfocus.ui.ToolbarManager;
import com.quamera.afterfocus.ui.ToolbarPanel;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.opencv.OpenCV;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;
import com.quamera.util.DeviceInfo;
import com.quamera.util.ImageUtil;
import com.quamera.util.ViewTreeHelper;
import com.quamera.util.ArrayUtils;
import com.quamera.util.ProgressRange;

/** Activity that shows the effect toolbars and the processed image. */
public class EffectActivity extends AppCompatActivity 
	implements View.OnClickListener
{
	// Filter buttons, in the order of filterEffectIds.
	private static final int[] filterButtonIds = { R.id.no_effect, R.id.clahe, R.id.gray1, R.id.gray2, 
		R.id.sepia1, R.id.sepia2, R.id.xprocess1, R.id.xprocess2, R.id.vintage, R.id.antique, R.id.cold,
		R.id.country, R.id.olive, R.id.faded, R.id.dream, R.id.cocktail, R.id.sunny, R.id.cream, R.id.winter,
		R.id.kelvin, R.id.brannan, R.id.hefe };
	
	// The filter effect counterpart of the filter button IDs.	
	private static final FilterEffect.Id[] filterEffectIds = { 
		FilterEffect.Id.None,
		FilterEffect.Id.Clahe,
		FilterEffect.Id.GrayScale1,
		FilterEffect.Id.GrayScale2,
		FilterEffect.Id.Sepia1,
		FilterEffect.Id.Sepia2,		
		FilterEffect.Id.CrossProcess1,
		FilterEffect.Id.CrossProcess2,		
		FilterEffect.Id.Vintage,
		FilterEffect.Id.Antique,
		FilterEffect.Id.Cold,
		FilterEffect.Id.Country,
		FilterEffect.Id.Olive,
		FilterEffect.Id.Faded,
		FilterEffect.Id.Dream,
		FilterEffect.Id.Cocktail,
		FilterEffect.Id.Sunny,
		FilterEffect.Id.Cream,
		FilterEffect.Id.Winter,
		FilterEffect.Id.Kelvin,
		FilterEffect.Id.Brannan,
		FilterEffect.Id.Hefe,				
		FilterEffect.Id.CyanTint,
		FilterEffect.Id.YellowTint,
		FilterEffect.Id.MagentaTint
	};	
	
	// The button IDs are associated with the aperture codes.
	private static final int[] apertureButtonIds = {
		R.id.aperture_circle, R.id.aperture_4, R.id.aperture_5, 
		R.id.aperture_6, R.id.aperture_heart, R.id.aperture_star 
	};
	
	// The aperture codes used by the blur.
	private static int apertureValues[] = {0, 4, 5, 6, 1000, 1001};

	/**
	 * Shows displayBitmap normally, or AppData's original bitmap while show_original is active.
	 */
	CanvasView canvasView;
	/**
	 * Does the actual export and save once the user confirms the matching yes/no dialog.
	 */
	private ShareHelper shareHelper;
	/**
	 * True while the processed bitmap is on screen. The show_original menu item flips it.
	 */
	private boolean showingProcessed = true;

	// The supported effects are grouped to several toolbar panels.
	ToolbarPanel blurToolbar, apertureToolbar, filterToolbar, filter2Toolbar;
	// Panel for choosing how the background fades.
	private ToolbarPanel fadingToolbar;
	// Containers for the bottom toolbar and the sub-toolbars.
	private FrameLayout bottomToolbarContainer, subToolbarContainer;
	/**
	 * Non-null only between startManualFading and stopManualFading; onBackPressed and
	 * stopManualFading both depend on that.
	 */
	FocusOverlay fadingOverlay;
	private ToolbarManager toolbarManager;

	// Shared image and effect data.
	AppData appData;
	// Depth mask, blurred image and the preview built from both.
	Mat maskMat, blurredMat;
	/**
	 * Scratch target that refreshPreview rebuilds from blurredMat each time, so effects never
	 * stack.
	 */
	private Mat previewMat;
	/**
	 * Full image size in ARGB_8888, four bytes per pixel, so a 1000x750 image needs 3,000,000
	 * bytes; refreshPreview copies previewMat's buffer into it, so that buffer must hold at least
	 * this many bytes.
	 */
	Bitmap displayBitmap;
	
	// Sets up the toolbars, the canvas and the preview bitmap.
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Runs first so that DeviceInfo.appContext is set before setupBlurToolbar reads resources
		// through it.
		DeviceInfo.init(getApplicationContext());
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		setContentView(R.layout.effect);

		appData = AppData.getInstance();
		shareHelper = new ShareHelper(this, appData);		
		
		// Reset on every creation, so a value left in the shared AppData from an earlier screen is
		// overwritten.
		appData.blurSettings.focusedDepth = 255;
		
		maskMat = new Mat();
		previewMat = new Mat();
		
		// On a restore the activity finishes at once. maskMat and previewMat are created before
		// this return because onDestroy releases them without a null check.
		if(savedInstanceState != null) {
			finish();
			return;
		}
		
		bottomToolbarContainer = (FrameLayout)findViewById(R.id.bottom_toolbar_container);
		subToolbarContainer = (FrameLayout)findViewById(R.id.subtoolbar_container);
		ViewGroup bottomToolbar = (ViewGroup)findViewById(R.id.bottom_toolbar);		
		// Panels are created against the bottom toolbar button ID that opens them and the layout
		// they inflate into subToolbarContainer.
		toolbarManager = new ToolbarManager(bottomToolbar, subToolbarContainer);
		
		// The bottom toolbar manages switching to these adjustment panels.
		blurToolbar = toolbarManager.createPanel(R.id.blur, R.layout.toolbar_blur);
		apertureToolbar = toolbarManager.createPanel(R.id.aperture, R.layout.toolbar_aperture);
		fadingToolbar = toolbarManager.createPanel(R.id.fading_bg, R.layout.toolbar_fading_bg);
		filterToolbar = toolbarManager.createPanel(R.id.filter, R.layout.toolbar_filter);				
		filter2Toolbar = toolbarManager.createPanel(R.id.filter_2, R.layout.toolbar_filter_2);
		
		// Sized from AppData once; the preview must keep these dimensions because
		// copyPixelsFromBuffer writes straight into it.
		displayBitmap = Bitmap.createBitmap(appData.getImageWidth(), appData.getImageHeight(), Bitmap.Config.ARGB_8888);
		canvasView = (CanvasView)findViewById(R.id.canvas);
		canvasView.setImageBitmap(displayBitmap);
	
		// Attaches this activity as click listener to the views below the outer root.
		ViewGroup outerRootView = (ViewGroup)findViewById(R.id.outer_root_view);
		// Routes clicks from all views in this tree into onClick, including buttons inside panels
		// that set this activity as listener again later.
		ViewTreeHelper.setOnClickListeners(outerRootView, this);

		// Called last, after canvasView and displayBitmap exist, because the preview pipeline
		// writes into them.
		reloadPreview();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.effect, menu);
	    return true;
	}
	
	@Override
	public void onDestroy()  {
		// Native Mats are released before super.onDestroy. blurredMat is checked because it
		// exists only after the first rebuild.
		maskMat.release();
		if(blurredMat != null) {
			blurredMat.release();			
		}
		previewMat.release();
		
		// ViewTreeHelper.unbind and System.gc run after the native Mats are already released.
		super.onDestroy();
		ViewTreeHelper.unbind(findViewById(R.id.outer_root_view));
		System.gc();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The action bar up button; RESULT_OK is set so the starting activity sees a normal
	    // return.
	    case android.R.id.home:	    	
	    	setResult(RESULT_OK);
	    	finish();
	    	return true;	    	
	    // A separate menu item from the up button; it only leaves after the user confirms the
	    // go_home dialog.
	    case R.id.home:
	    	AlertHelper.showAlert(this, R.string.home, R.string.go_home, DialogType.YesNo, new EffectExitListener(this));
	    	return true;	        
	    case R.id.settings:
	    	startActivity(new Intent(this, SettingsActivity.class));
	    	return true;
	    case R.id.remove_ad:
	    	Intent marketIntent = new Intent(Intent.ACTION_VIEW);
	    	// Opens the store page of the package named in the URI through ACTION_VIEW.
	    	marketIntent.setData(Uri.parse("market://details?id=com.quamera.afterfocus_pro"));
	    	startActivity(marketIntent);
	    	return true;	    	
	    case R.id.share:	    	
	    	AlertHelper.showAlert(this, -1, R.string.do_you_want_export, DialogType.YesNo, new ShareChoiceListener(this));
	    	return true;
	    case R.id.save:	    	
	    	AlertHelper.showAlert(this, -1, R.string.do_you_want_save, DialogType.YesNo, new SaveChoiceListener(this));
	    	return true;
	    case R.id.save_as_png:
	    	startActivity(new Intent(this, BgRemovedActivity.class));
	    	return true;
	    case R.id.show_original:
	    	// Each selection flips between the processed and original image; while the original is
	    	// shown both toolbars are hidden so no edit can be started.
	    	if(showingProcessed) {
	    		canvasView.setImageBitmap(appData.getOriginalBitmap());	    		
	    		bottomToolbarContainer.setVisibility(View.GONE);
	    		subToolbarContainer.setVisibility(View.GONE);	    		
	    		findViewById(R.id.show_original).setVisibility(View.VISIBLE);
	    		showingProcessed = false;
	    	}
	    	else {
	    		canvasView.setImageBitmap(displayBitmap);
	    		bottomToolbarContainer.setVisibility(View.VISIBLE);
	    		subToolbarContainer.setVisibility(View.VISIBLE);	    		
	    		findViewById(R.id.show_original).setVisibility(View.GONE);
	    		showingProcessed = true;
	    	}
	    	return true;
	    case R.id.save_prj:
	    	// A non-null label means the image came from a saved project, so the user may
	    	// overwrite it or save a new one; otherwise only a new project can be saved.
	    	if(appData.label != null) {
	    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    		alert.setTitle(R.string.do_you_want_save_project);
	    		alert.setPositiveButton(R.string.overwrite_project, new EffectSaveDialogListener(this));
	    		alert.setNegativeButton(R.string.as_new_project, new EffectDialogListener(this));
	    		alert.setNeutralButton(android.R.string.cancel, null);	    		
	    		alert.show();
	    	}
	    	else {
	    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    		alert.setTitle(R.string.do_you_want_save_project);
	    		alert.setPositiveButton(android.R.string.yes, new EffectConfirmDialogListener(this));
	    		alert.setNegativeButton(android.R.string.no, null);
	    		alert.show();
	    	}
	    	return true;	    	
	    default:
	        return false;
	    }
	}

	//////////////////////////////// Event and callback handlers /////////////////////////////////////////////////////
	
	public void onShareChoice(int choice) {
		// Only choice 0 exports; any other value does nothing.
		if(choice == 0) {			
			shareHelper.exportImage();
		}
	}
	
	public void onSaveChoice(int choice) {
		if(choice == 0) {			
			shareHelper.saveImage();
		}
	}
	
	/**
	 * The dialog arguments are not used; overwrite calls saveProject(false), which still falls
	 * back to a new project when the label has no extension.
	 */
	public void onOverwriteConfirmed(DialogInterface dialog, int which) {
		saveProject(false);
	}
	
	public void onSaveNewProjectConfirmed(DialogInterface dialog, int which) {
		saveProject(true);
	}			
	
	public void onSaveProjectConfirmed(DialogInterface dialog, int which) {
		saveProject(true);		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {			
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() 
	{
		// If any toolbar is shown, discard it in the first step.
		if(toolbarManager.dismissActive()) {
			return;
		}
		// Removing the overlay elements are also treated as nested panels.		
		if(fadingOverlay != null) {
			// Back while manual fading is active cancels it, passing false so the overlay does not
			// confirm its changes.
			stopManualFading(false);
		}
		else {
			super.onBackPressed();
		}
	}

	void reloadPreview()
	{
		// A new task instance is created on each call, since an AsyncTask-style task can be
		// executed only once.
		new EffectTask(this).execute();
	}

	/** Copies the depth map, resizes it to the mask and renders the blurred image from it. */
	void rebuildBlurredImage()
	{
		// The depth map is copied first so the resize below works on maskMat and leaves
		// AppData's map untouched.
		appData.getDepthMap().copyTo(maskMat);
		// The blur is rendered at maskMat's own size; the returned Mat replaces maskMat.
		Mat mask = appData.renderBlur(maskMat, maskMat.cols(), maskMat.rows(), false, appData.blurSettings.antialias);
		// Releases the copied depth map before the field is pointed at the new mask, so its native
		// memory is not lost.
		maskMat.release();
		maskMat = mask;
		// blurredMat is null until the first rebuild.
		if(blurredMat != null) {
			blurredMat.release();
		}
		// Rendered at full image size, matching displayBitmap, so refreshPreview can copy it
		// straight across.
		blurredMat = appData.renderBlurWithCallback(maskMat, appData.getImageWidth(), appData.getImageHeight(), false, false, null);
	}

	private void saveProject(boolean newProj)
	{
		String path = null;
		
		if(!newProj) {
			// The overwrite path reuses the label minus its extension, e.g. label "/p/prj_12.afp"
			// gives path "/p/prj_12"; a label without a dot turns this into a new project.
			int dot = appData.label.lastIndexOf('.');
			if(dot != -1) {
				path = appData.label.substring(0, dot);
			}
			else {
				newProj = true;
			}
		}
		
		if(newProj) {
			// New projects are named from the current time in milliseconds, e.g. "prj_123456",
			// under the Project subdirectory from AppPrefs.
			String projName = new StringBuilder("prj_").append(System.currentTimeMillis()).toString();			
			// Getting the new absolute path of the new project.	
			path = AppPrefs.getInstance(EffectActivity.this).getSubDirPath("Project") + 
				  "/" + projName;			
		}
		
		// Both files share one base path: the project data with extension .afp and a thumbnail of
		// the current preview with extension .tmb, with 90 passed to saveBitmap.
		appData.saveToFile(path + ".afp");
		ImageUtil.saveBitmap(displayBitmap, path + ".tmb", 90);
		Toast.makeText(this, R.string.saving_project_success, Toast.LENGTH_SHORT).show();
	}
	

	void setupBlurToolbar(ToolbarPanel toolbar)
	{
		toolbar.setClickListener(this);
		SeekBar seekBar = (SeekBar)toolbar.getView().findViewById(R.id.blur_seekbar);			
		// The slider position is derived from the stored ratio within the range 0.0007 to 0.03;
		// feather uses 0.001 to 0.05 below.
		seekBar.setProgress(ProgressRange.toProgress(appData.blurSettings.blurKernelSizeRatio, 0.0007f, 0.03f));
		seekBar.setOnSeekBarChangeListener(new ApertureSeekListener(this));
		// Setting up for the feather adjustment. 				
		seekBar = (SeekBar)toolbar.getView().findViewById(R.id.feather_seekbar);
		seekBar.setProgress(ProgressRange.toProgress(appData.blurSettings.featherKernelSizeRatio, 0.001f, 0.05f));
		seekBar.setOnSeekBarChangeListener(new FocusSeekListener(this));
		final AppData.BlurEffectId blurEffId = appData.blurSettings.effectId;		
		int selectedTab;
		// Lens blur maps to tab 0, motion blur to tab 1, and any other blur effect ID to tab 2.
		if(blurEffId == AppData.BlurEffectId.LensBlur) {
			selectedTab = 0;
		}
		else if(blurEffId == AppData.BlurEffectId.MotionBlur) {
			selectedTab = 1;
		}
		else {
			selectedTab = 2;
		}				
		
		TabLayout tab = (TabLayout)toolbar.getView().findViewById(R.id.filter_target);
		tab.setOnTabSelectedListener(new BlurTypeTabListener(this));
		// The listener is set before select, so this initial select call also goes through
		// BlurTypeTabListener.
		tab.getTabAt(selectedTab).select();
		CheckBox checkBox = (CheckBox)toolbar.getView().findViewById(R.id.antialias);
		checkBox.setChecked(appData.blurSettings.antialias);	
		
		TextView textView = (TextView)toolbar.getView().findViewById(R.id.set_center);
		textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Rows are matched in order and the empty row matches every state, so pressed shows
		// lblue_900 and any other state keeps the current text colour.
		int[][] states = new int[][] {
			    new int[] { android.R.attr.state_pressed},
			    new int[] { android.R.attr.state_pressed, android.R.attr.state_selected },
			    new int[] {}
		};

		// Parallel to states: entry i is the colour for row i.
		int[] colors = new int[] {
				DeviceInfo.appContext.getResources().getColor(R.color.lblue_900),				
				DeviceInfo.appContext.getResources().getColor(R.color.lblue_900),				
				textView.getCurrentTextColor()
		};
		textView.setTextColor(new ColorStateList(states, colors));
		
		// The set-center link is shown, and given a listener, only for zoom blur.
		textView.setVisibility(appData.blurSettings.effectId == AppData.BlurEffectId.ZoomBlur ? View.VISIBLE : View.GONE);
		if(appData.blurSettings.effectId == AppData.BlurEffectId.ZoomBlur) {
			textView.setOnClickListener(new ZoomCenterClickListener(this));
		}
	}
	
	public void showCenterPicker(View v) 
	{
		// The picker starts from the stored center ratios over the original, unprocessed image.
		SetZoomBlurCenterView setCenterView = new SetZoomBlurCenterView(this);
		setCenterView.setImage(appData.getOriginalBitmap(), appData.blurSettings.blurCenterXRatio, appData.blurSettings.blurCenterYRatio);
						
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.set_center);
		alertBuilder.setView(setCenterView);
		alertBuilder.setPositiveButton(android.R.string.ok, new ZoomCenterDialogListener(this, setCenterView));
	    alertBuilder.setNegativeButton(android.R.string.cancel, null);
	    alertBuilder.show();
	}	

	public void applyZoomCenter(SetZoomBlurCenterView centerView, DialogInterface dialog, int which)
	{	
		// The center changes the blur itself, so the full reload is needed, not just
		// refreshPreview.
		appData.blurSettings.blurCenterXRatio = centerView.getCenterX();
		appData.blurSettings.blurCenterYRatio = centerView.getCenterY();
		reloadPreview();
	}

	/** Switches to the slider mode, where manual fading can be done. */
	public void startManualFading(FocusOverlay overlay) {
		// Kept so that back presses and the confirm/cancel buttons can reach the same overlay.
		fadingOverlay = overlay;
		ViewGroup buttonTray = (ViewGroup)findViewById(R.id.frame);
		
		bottomToolbarContainer.setVisibility(View.INVISIBLE);		
		
		// Inflated without attaching and then added, so it becomes the last child of the frame;
		// stopManualFading removes the last child and so relies on nothing being added after it.
		ViewGroup toolbar = (ViewGroup)getLayoutInflater().inflate(R.layout.manual_fading_toolbar, buttonTray, false);
		ViewTreeHelper.setOnClickListeners(toolbar, new EffectClickListener(this));		
		
		buttonTray.addView(toolbar);		
	}
	
	/** Stops showing the fading sliders and passes isConfirmed to the overlay. */
	public void stopManualFading(boolean isConfirmed) 
	{	
		// Requires an active overlay; the overlay applies or drops its result before the UI is
		// restored.
		fadingOverlay.apply(isConfirmed);
		
		bottomToolbarContainer.setVisibility(View.VISIBLE);
		ViewGroup buttonTray = (ViewGroup)findViewById(R.id.frame);		
		buttonTray.removeViewAt(buttonTray.getChildCount() - 1);
		// Clears the fading_bg selection left by the fading panel.
		findViewById(R.id.fading_bg).setSelected(false);
		fadingOverlay = null;
	}	
	
	void updateFilterChecks(ToolbarPanel toolbar)
	{			
		TabLayout tab = (TabLayout)toolbar.getView().findViewById(R.id.filter_target);
		// Tabs 0 and 2 reflect the foreground effectId and tab 1 the background bgEffectId.
		boolean showsForeground = (tab.getSelectedTabPosition() == 0 || tab.getSelectedTabPosition() == 2);
		
		if(showsForeground) {				
			// Only the 22 button entries are checked, so the three tint IDs at the end of
			// filterEffectIds never match and leave every button unselected.
			for(int i = 0; i < filterButtonIds.length; i ++) {				
				if(filterEffectIds[i] == appData.afterEffectSettings.effectId) {
					toolbar.setButtonSelected(filterButtonIds[i], true);
					// When a button matches the stored effect, the filter slider is hidden.
					filterToolbar.hideSeekBar(bottomToolbarContainer);					
				}
				else {
					toolbar.setButtonSelected(filterButtonIds[i], false);
				}
			}				
		}
		else if(tab.getSelectedTabPosition() == 1) {
			for(int i = 0; i < filterButtonIds.length; i ++) {				
				if(filterEffectIds[i] == appData.afterEffectSettings.bgEffectId) {
					toolbar.setButtonSelected(filterButtonIds[i], true);
					filterToolbar.hideSeekBar(bottomToolbarContainer);
				}
				else {
					toolbar.setButtonSelected(filterButtonIds[i], false);					
				}
			}	
		}				
	}	

	@Override
	public void onClick(View button) 
	{	
		// The branches below run in order and each returns once handled, so only clicks reaching
		// the final switch call toolbarManager.updateSelection.
		int viewId = button.getId();		
		boolean handled = false;
		
		if(viewId == R.id.antialias) {
			handled = true;
			CheckBox antiAliasButton = (CheckBox)findViewById(R.id.antialias);						
			
			// The new checkbox state applies at once when antialias is being turned off or the
			// depth map is binary; otherwise the user must confirm a warning first.
			if(appData.blurSettings.antialias || appData.isDepthMapBinary()) {
				appData.blurSettings.antialias = antiAliasButton.isChecked();
				reloadPreview();
			}
			else {
				AlertHelper.showAlert(this, -1, R.string.antialias_warning, DialogType.YesNo, new CheckBoxOptionListener(this, antiAliasButton));				
			}			
		}		
		else {
			for(int i = 0; i < apertureButtonIds.length; i ++) {
				if(viewId == apertureButtonIds[i]) {
					handled = true;
					// Button and value arrays are parallel, e.g. aperture_heart at index 4 stores
					// 1000.
					appData.blurSettings.apertureNumSides = apertureValues[i];
					reloadPreview();
					break;
				}
			}
		}
		
		if(handled) return;	
		
		if(viewId == R.id.bokeh) {
			apertureToolbar.setButtonSelected(R.id.bokeh, true);
			ViewGroup bottomLayout = (ViewGroup)findViewById(R.id.bottom_toolbar_container);			
			// Opens the bokeh slider titled over the bottom container with BokehSliderListener
			// handling changes.
			apertureToolbar.showWithTitle(R.string.bokeh, bottomLayout, true, new BokehSliderListener(this));
			handled = true;
		}

		if(handled) return;		

		if(viewId == R.id.manual_fading) {
			fadingToolbar.toggle();
			// The fading panel is toggled closed and a new overlay takes over the screen.
			startManualFading(new FocusOverlay(this));
			handled = true;
		}
		else if(viewId == R.id.no_fading) {			
			// No fading and automatic fading both pass 0 for the two numeric arguments and then
			// rebuild the blur.
			appData.blurSettings.setFading(appData.getDepthMap(), AppData.FadingType.NoFading, 0.0f, 0.0f);			
			reloadPreview();
			handled = true;
		}
		else if(viewId == R.id.automatic_fading) {			
			appData.blurSettings.setFading(appData.getDepthMap(), AppData.FadingType.Natural, 0.0f, 0.0f);
			reloadPreview();
			handled = true;
		}

		if(handled) return;		
		
		// Filter buttons and thumb buttons are handled only when filterToolbar has a view.
		if(filterToolbar.getView() != null) {			
			TabLayout tab = (TabLayout)filterToolbar.getView().findViewById(R.id.filter_target);
			int activeTab = tab.getSelectedTabPosition();
				
			if(viewId == R.id.brightness_thumb || viewId == R.id.contrast_thumb) {
				handled = true;
				
				boolean isBright = (viewId == R.id.brightness_thumb);
				filterToolbar.setButtonSelected(R.id.brightness_thumb, isBright);
				filterToolbar.setButtonSelected(R.id.contrast_thumb, !isBright);
				// The thumb listener gets the active tab and which of the two thumbs was pressed.
				filterToolbar.showWithTitle(isBright ? R.string.brightness : R.string.contrast, bottomToolbarContainer, true, 
						new ThumbDialogListener(this, activeTab, isBright, viewId));
			}
			else {
				for(int i = 0; i < filterButtonIds.length; i ++) {
					if(viewId == filterButtonIds[i]) {
						handled = true;
						
						filterToolbar.setButtonSelected(viewId, true);
						boolean isUnchanged = true;
						// isUnchanged tells the slider listener whether the effect was already
						// set, e.g. tab 0 with effectId Sepia1 and a click on sepia1 gives true;
						// tab 2 always gives false.
						if(activeTab == 0) {	
							isUnchanged = (appData.afterEffectSettings.effectId == filterEffectIds[i]);
							appData.afterEffectSettings.effectId = filterEffectIds[i];							
						}
						else if(activeTab == 1) {
							// Tab 1 sets the background effect.
							isUnchanged = (appData.afterEffectSettings.bgEffectId == filterEffectIds[i]);
							appData.afterEffectSettings.bgEffectId = filterEffectIds[i];
						}
						else if(activeTab == 2) {
							isUnchanged = false;
							appData.afterEffectSettings.effectId = filterEffectIds[i];
							appData.afterEffectSettings.bgEffectId = filterEffectIds[i];
						}											
						
						// Filters do not touch blurredMat, so only the cheap recomposition runs;
						// blurredMat must already exist.
						refreshPreview();			
												
						if(filterEffectIds[i] == FilterEffect.Id.None) {
							filterToolbar.hideSeekBar(bottomToolbarContainer);
						}
						else {
							// The slider title is the button's label, or empty when the view is
							// not a TextView.
							String title = "";
							View selectedButton = filterToolbar.getView().findViewById(viewId);
							if(selectedButton instanceof TextView) {
								title = ((TextView)selectedButton).getText().toString();
							}
							filterToolbar.showSeekBar(title, bottomToolbarContainer, true, new FilterToggleDialogListener(this, isUnchanged, activeTab));
							break;
						}								
					}
				}
			}		
		}
	
		if(handled) return;		
		
		if(viewId == R.id.vignette || viewId == R.id.color_mask || viewId == R.id.sticker || viewId == R.id.sharpen) {

			handled = true;
			
			switch(viewId) {
				case R.id.vignette:
					filter2Toolbar.showWithTitle(R.string.vignette, 
						bottomToolbarContainer, false, new VignetteActionListener(this));
					break;
				case R.id.color_mask:
					// Color mask toggles the background between GrayScale1 and None, always
					// clearing the foreground effect and setting background strength to 100;
					// filter_2 setup checks this same pair.
					appData.afterEffectSettings.effectId = FilterEffect.Id.None;
					if(appData.afterEffectSettings.bgEffectId != FilterEffect.Id.GrayScale1) {
						appData.afterEffectSettings.bgEffectId = FilterEffect.Id.GrayScale1;
						filter2Toolbar.setButtonSelected(R.id.color_mask, true);
					}
					else {
						appData.afterEffectSettings.bgEffectId = FilterEffect.Id.None;
						filter2Toolbar.setButtonSelected(R.id.color_mask, false);
					}
					appData.afterEffectSettings.bgEffectStrength = 100;
					refreshPreview();					
					break;
				case R.id.sticker:
					filter2Toolbar.showWithTitle(R.string.sticker, 
						bottomToolbarContainer, false, new StickerActionListener(this));						
					break;
				case R.id.sharpen:
					filter2Toolbar.showWithTitle(R.string.sharpen, 
						bottomToolbarContainer, false, new EffectSliderListener(this));
					break;				
			}			
		}				

		if(handled) return;							
		
		switch(viewId) {						
			case R.id.aperture:
				// Setup runs only when toggle returns true, i.e. when the panel is being opened.
				if(apertureToolbar.toggle()) {
					apertureToolbar.setClickListener(this);
					apertureToolbar.setExclusiveIds(apertureButtonIds);				
					// Maps the stored code back to its button, e.g. 5 is at index 2 so aperture_5
					// is selected.
					apertureToolbar.setButtonSelected(apertureButtonIds[ArrayUtils.indexOf(apertureValues, 
							appData.blurSettings.apertureNumSides)], true);
				}		
				break;
			case R.id.blur:
				if(blurToolbar.toggle()) {
					setupBlurToolbar(blurToolbar);
				}
				break;
			case R.id.fading_bg:
				if(fadingToolbar.toggle()) {

					fadingToolbar.setClickListener(this);
					fadingToolbar.setExclusiveIds(R.id.no_fading, R.id.automatic_fading, R.id.manual_fading);

					// Natural selects automatic, the three manual types select manual, any other
					// type selects no fading.
					AppData.FadingType fadingType = appData.blurSettings.getFadingType();
					if(fadingType == AppData.FadingType.Natural) {				
						fadingToolbar.setButtonSelected(R.id.no_fading, false);
						fadingToolbar.setButtonSelected(R.id.automatic_fading, true);
					}
					else if(fadingType == AppData.FadingType.ManualBottomToTop || 
						fadingType == AppData.FadingType.ManualLeftToRight ||
						fadingType == AppData.FadingType.ManualRightToLeft) {
						fadingToolbar.setButtonSelected(R.id.no_fading, false);
						fadingToolbar.setButtonSelected(R.id.automatic_fading, false);
						fadingToolbar.setButtonSelected(R.id.manual_fading, true);
						// The manual branch sets manual_fading itself, so it leaves the switch
						// early and skips the reset below.
						break;
					}
					else {
						fadingToolbar.setButtonSelected(R.id.no_fading, true);				
						fadingToolbar.setButtonSelected(R.id.automatic_fading, false);
					}
					fadingToolbar.setButtonSelected(R.id.manual_fading, false);
				}
				break;			
			case R.id.filter:
				if(filterToolbar.toggle()) {
					filterToolbar.setClickListener(this);

					// Builds a small copy of the image for the filter button thumbnails.
					int imageWidth = appData.getImageWidth();
					int imageHeight = appData.getImageHeight();
					// The Mat is built over AppData's original image buffer at full size, then
					// shrunk.
					Mat imageMat = new Mat(imageHeight, imageWidth, 24, appData.getOriginalBuffer());
					float thumbWidth, thumbHeight;
					// The short side becomes 100, e.g. 4000x3000 gives 133.33x100, passed to
					// resize as 133x100.
					if(appData.getImageWidth() > appData.getImageHeight()) {
						thumbWidth = imageWidth * 100.0f / imageHeight;
						thumbHeight = 100.0f;
					}
					else {
						thumbHeight = imageHeight * 100.0f / imageWidth;
						thumbWidth = 100.0f;
					}
					Mat smallMat = new Mat();
					OpenCV.resize(imageMat.nativePtr, smallMat.nativePtr, (int)thumbWidth, (int)thumbHeight, 0.0f, 0.0f, 1);
					imageMat.release();
					Mat smallDepthMat = new Mat();
					OpenCV.resize(appData.getDepthMap().nativePtr, smallDepthMat.nativePtr, smallMat.cols(), smallMat.rows(), 0.0f, 0.0f, 1);

					ViewGroup buttonGroup = (ViewGroup)filterToolbar.getView().findViewById(R.id.button_group);
					for(int i = 0; i < buttonGroup.getChildCount(); i ++) {
						View child = buttonGroup.getChildAt(i);
						int childId = child.getId();
						// Thumb buttons and non-button children get no filter preview.
						if(!(child instanceof Button) || childId == R.id.brightness_thumb || childId == R.id.contrast_thumb) {
							continue;
						}
						Button filterButton = (Button)child;
						Mat thumbMat = new Mat();
						// Each button starts from a fresh copy so filters never stack between
						// thumbnails.
						smallMat.copyTo(thumbMat);

						String effectName = null;
						if(childId == R.id.clahe) effectName = "Clahe";
						else if(childId == R.id.gray1) effectName = "GrayScale1";
						else if(childId == R.id.gray2) effectName = "GrayScale2";
						else if(childId == R.id.sepia1) effectName = "Sepia1";
						else if(childId == R.id.sepia2) effectName = "Sepia2";
						else if(childId == R.id.xprocess1) effectName = "CrossProcess1";
						else if(childId == R.id.xprocess2) effectName = "CrossProcess2";
						else if(childId == R.id.vintage) effectName = "Vintage";
						else if(childId == R.id.antique) effectName = "Antique";
						else if(childId == R.id.cold) effectName = "Cold";
						else if(childId == R.id.country) effectName = "Country";
						else if(childId == R.id.olive) effectName = "Olive";
						else if(childId == R.id.faded) effectName = "Faded";
						else if(childId == R.id.dream) effectName = "Dream";
						else if(childId == R.id.cocktail) effectName = "Cocktail";
						else if(childId == R.id.sunny) effectName = "Sunny";
						else if(childId == R.id.cream) effectName = "Cream";
						else if(childId == R.id.winter) effectName = "Winter";
						else if(childId == R.id.kelvin) effectName = "Kelvin";
						else if(childId == R.id.brannan) effectName = "Brannan";
						else if(childId == R.id.hefe) effectName = "Hefe";
						// no_effect has no name, so its thumbnail stays unfiltered apart from any
						// vignette.
						if(effectName != null) {
							Effector.applyFilter(thumbMat, effectName);
						}

						// The current vignette strength is applied to each thumbnail.
						int vignetteStrength = appData.stickerSettings.vignetteStrength;
						if(vignetteStrength > 0) {
							Effector.applyVignette(thumbMat, vignetteStrength);
						}

						// Crops the centered 100x100 square.
						int left, top;
						// For 133.33x100, left is (int)(33.33/2) = 16, so the crop covers columns
						// 16 to 116.
						if(thumbWidth > thumbHeight) {
							left = (int)((thumbWidth - 100.0f) / 2.0f);
							top = 0;
						}
						else {
							top = (int)((thumbHeight - 100.0f) / 2.0f);
							left = 0;
						}
						Rect cropRect = new Rect(left, top, left + 100, top + 100);
						Mat croppedMat = new Mat(thumbMat, cropRect);
						Mat croppedCopy = new Mat();
						// The cropped region is copied into its own Mat before its buffer is read
						// into the bitmap.
						croppedMat.copyTo(croppedCopy);
						croppedMat.release();

						// A 100x100 ARGB_8888 bitmap takes 40,000 bytes from the copied buffer.
						Bitmap thumbBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
						thumbBitmap.copyPixelsFromBuffer(croppedCopy.getBuffer());
						// The icon is 90% of the button's layout width, e.g. a width of 80 gives
						// 72.
						int iconSize = (int)(filterButton.getLayoutParams().width * 0.9);
						BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), thumbBitmap);
						thumbDrawable.setBounds(0, 0, iconSize, iconSize);
						filterButton.setCompoundDrawables(null, thumbDrawable, null, null);
						croppedCopy.release();
						thumbMat.release();
					}
					smallMat.release();
					smallDepthMat.release();

					filterToolbar.setExclusiveIds(filterButtonIds);
					// Selection rules are set before updateFilterChecks marks the button for the
					// stored effect.
					updateFilterChecks(filterToolbar);
					TabLayout filterTab = (TabLayout)filterToolbar.getView().findViewById(R.id.filter_target);
					filterTab.setOnTabSelectedListener(new TabSelectListener(this, filterToolbar));
					// Selecting tab 0 after the listener is set shows the foreground effect state
					// first.
					filterTab.getTabAt(0).select();
				}
				break;
			case R.id.filter_2:
				if(filter2Toolbar.toggle()) {
					filter2Toolbar.setClickListener(this);
					// Each filter_2 button is marked when its setting is active; none are cleared
					// here.
					if(appData.stickerSettings.vignetteStrength > 0) {
						filter2Toolbar.setButtonSelected(R.id.vignette, true);
					}
					if(appData.afterEffectSettings.effectId == FilterEffect.Id.None && appData.afterEffectSettings.bgEffectId == FilterEffect.Id.GrayScale1) {
						filter2Toolbar.setButtonSelected(R.id.color_mask, true);
					}
					if(appData.stickerSettings.stickerSizeRatio > 0) {
						filter2Toolbar.setButtonSelected(R.id.sticker, true);
					}
					if(appData.blurSettings.sharpenStrength > 0) {
						filter2Toolbar.setButtonSelected(R.id.sharpen, true);
					}
				}
				break;
		}
			
		// Marks the clicked bottom toolbar button; reached only by clicks that fell through every
		// earlier branch.
		toolbarManager.updateSelection(button);
	}
	
	final void refreshPreview()
	{
		// Requires rebuildBlurredImage to have run, because blurredMat is null before that. The
		// order is copy, then after-effects masked by maskMat, then vignette, then bitmap.
		blurredMat.copyTo(previewMat);		
		appData.applyAfterEffects(previewMat, maskMat, false);
		appData.applyVignetteEffect(previewMat);		
		// The preview must match displayBitmap's size and 4-byte pixel layout for this copy.
		displayBitmap.copyPixelsFromBuffer(previewMat.getBuffer());
		// copyPixelsFromBuffer changes the bitmap without a redraw, so the view is invalidated.
		canvasView.invalidate();
	}
}
