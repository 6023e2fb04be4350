/*
 * Start screen: the open-photo button picks an image through the system picker and imports it, and
 * the other button opens the project list. openEditor reuses the stored edit mode or asks for one,
 * and openMode starts the matching editor. When the native library failed to load, an alert is
 * shown at once.
 */
package com.quamera.afterfocus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;
import com.quamera.util.DeviceInfo;

/** The launcher: opens a photo or the saved projects, then the chosen edit mode. */
public class TitleActivity extends AppCompatActivity implements View.OnClickListener {
	private static final int PICK_IMAGE = 1;

	AppData appData;
	AppPrefs prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceInfo.init(this);
		setContentView(R.layout.title);
		findViewById(R.id.open_photo).setOnClickListener(this);
		findViewById(R.id.saved_projects).setOnClickListener(this);

		appData = AppData.getInstance();
		prefs = AppPrefs.getInstance(this);
		if (!AppData.libraryLoaded) {
			AlertHelper.showAlert(this, -1, R.string.lib_error, DialogType.Close, new LibErrorListener(this));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.open_photo) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		} else {
			startActivity(new Intent(this, ProjectListActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing result leaves appData and its label untouched.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			appData.label = null;
			new ImageImportTask(this, data.getData()).execute();
		}
	}

	/** Opens the stored edit mode, or asks for one. */
	void openEditor() {
		String mode = prefs.getStringPref(9);
		// Only smart and manual are taken from the stored pref; any other value, including ai,
		// brings up the mode dialog.
		if (mode.equals("smart") || mode.equals("manual")) {
			openMode(mode);
		} else {
			new ModeDialog(new ModeListener(this)).show(getSupportFragmentManager(), "mode");
		}
	}

	/** "smart" and "manual" open the cut tool in that mode; "ai" cuts the subject out first. */
	void openMode(String mode) {
		if (mode.equals("ai")) {
			new AiSegmentTask(this).execute();
		} else {
			Intent intent = new Intent(this, CutToolActivity.class);
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
	}

	/** Any answer to the library alert closes the app. */
	void finishAfterChoice(int which) {
		finish();
	}
}
