/*
 * Binds the settings screen to AppPrefs. onCreate fills the size list and the folder summary from
 * stored values and hooks up listeners, each forwarding to one of the package-private methods
 * here. The edit method and data reset are handled in onPreferenceTreeClick, each with its own
 * dialog. Values are stored by AppPrefs index, so each index here must match what the rest of the
 * app reads.
 */
package com.quamera.afterfocus;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus.ui.DirectoryChooser;
import com.quamera.afterfocus.ui.HelpDialog;
import com.quamera.afterfocus_pro.R;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;

/**
 * Settings kept in AppPrefs: save size (3), save folder (11), default edit method (9), the help
 * flags, the help pages and the web site.
 */
public class SettingsActivity extends PreferenceActivity {
	private AppPrefs prefs;
	private AlertDialog editMethodDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		prefs = AppPrefs.getInstance(getApplicationContext());

		// The list is not persisted itself; its "%s" summary shows the entry of the value set here.
		ListPreference sizePref = (ListPreference) findPreference("save_image_size");
		// The stored int is turned into the string form used by the list's entry values.
		sizePref.setValue(String.valueOf(prefs.getInt(3)));
		sizePref.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this));
		Preference saveDirPref = findPreference("save_dir");
		saveDirPref.setOnPreferenceClickListener(new SettingsPairPreferenceClickListener(this, saveDirPref));
		// Passing 0 shows the current save folder at once.
		updateSummary(saveDirPref, 0);
		findPreference("help_smart").setOnPreferenceClickListener(new SettingsPreferenceClickListener(this));
		findPreference("help_manual").setOnPreferenceClickListener(new SettingsPreferenceClickListener(this));
		findPreference("website").setOnPreferenceClickListener(new SettingsSecondaryPreferenceClickListener(this));
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		if ("edit_method".equals(preference.getKey())) {
			RadioGroup group = (RadioGroup) getLayoutInflater().inflate(R.layout.settings_edit_method, null);
			// Each button's tag is the value stored under index 9.
			((RadioButton) group.findViewWithTag(prefs.getStringPref(9))).setChecked(true);
			group.setOnCheckedChangeListener(new SettingsCheckedChangeListener(this));
			// Kept in a field so onEditModeChanged can close it after a choice.
			editMethodDialog = new AlertDialog.Builder(this).setTitle(R.string.settings_edit_method).setView(group).show();
		} else if ("reset_data".equals(preference.getKey())) {
			AlertHelper.showAlert(this, R.string.settings_reset_data, R.string.settings_reset_question, DialogType.YesNo, new SettingsIntCallback(this));
		}
		// super still runs for every click, including the two handled here.
		return super.onPreferenceTreeClick(screen, preference);
	}

	final boolean onImageSizeChanged(Preference preference, Object newValue) {
		// Entry values must be integer strings, or parseInt throws; returning true lets the list
		// store the new value and update its summary.
		prefs.setInt(3, Integer.parseInt((String) newValue));
		return true;
	}

	final boolean onSaveDirClick(Preference saveDirPref, Preference clicked) {
		// The chooser opens at getSubDirPath(null), and its answer reaches updateSummary through
		// the callback.
		new DirectoryChooser(this, prefs.getSubDirPath(null), new SettingsPreferenceIntCallback(this, saveDirPref)).show();
		return true;
	}

	/**
	 * 0 means a folder was chosen; any other answer leaves the summary as it is.
	 */
	final void updateSummary(Preference preference, int which) {
		if (which == 0) {
			preference.setSummary(prefs.getStringPref(11));
		}
	}

	final void onEditModeChanged(RadioGroup group, int checkedId) {
		// The checked button's tag becomes the stored method and the dialog closes, so one tap
		// saves.
		prefs.setString(9, (String) group.findViewById(checkedId).getTag());
		editMethodDialog.dismiss();
	}

	final void onDataReset(int which) {
		if (which == 0) {
			// Only the help flags are reset; other preferences stay as they are.
			prefs.resetHelpFlags();
		}
	}

	final boolean onHelpClick(Preference preference) {
		// help_manual passes 3, and every other key passes 2.
		HelpDialog.show(this, "help_manual".equals(preference.getKey()) ? 3 : 2, true);
		return true;
	}

	final boolean openWebsite(Preference preference) {
		// The summary text is used as the address, so it must hold a full URI.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(preference.getSummary().toString())));
		return true;
	}
}
