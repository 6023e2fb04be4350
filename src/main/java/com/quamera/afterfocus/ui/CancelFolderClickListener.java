/*
 * Closes the chooser dialog and reports result 1, while OpenFolderClickListener reports 0 after a
 * successful choice.
 */
package com.quamera.afterfocus.ui;

import android.view.View;

class CancelFolderClickListener implements View.OnClickListener {
	final DirectoryChooser folderDialog;
	
	CancelFolderClickListener(DirectoryChooser folderDialog) {
		this.folderDialog = folderDialog;
	}

	public void onClick(View v) {
		folderDialog.dialog.dismiss();
		folderDialog.callback.onResult(1);
	}
}
