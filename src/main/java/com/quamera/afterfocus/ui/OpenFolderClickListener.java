/*
 * Stores the chooser's current directory as the save directory. If AppPrefs rejects a missing or
 * unwritable directory, an alert appears and the chooser stays open; otherwise it closes and
 * reports 0.
 */
package com.quamera.afterfocus.ui;

import android.view.View;

import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;

class OpenFolderClickListener implements View.OnClickListener {
	final DirectoryChooser folderDialog;
	
	OpenFolderClickListener(DirectoryChooser folderDialog) {
		this.folderDialog = folderDialog;
	}

	public void onClick(View v) {
		boolean succeeded = AppPrefs.getInstance(folderDialog.context).setSaveDir(folderDialog.currentDir);
		
		if(succeeded == false) {
			AlertHelper.showAlert(folderDialog.context, -1, R.string.cannot_access_dir, DialogType.Close, null);
		}
		else {
			folderDialog.dialog.dismiss();
			folderDialog.callback.onResult(0);
		}
	}
}
