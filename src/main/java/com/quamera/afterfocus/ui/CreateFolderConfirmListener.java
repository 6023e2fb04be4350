/*
 * On OK, creates the typed folder inside the chooser's current directory and lists it; on Cancel,
 * it only dismisses the dialog.
 */
package com.quamera.afterfocus.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.quamera.afterfocus_pro.R;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;

import java.io.File;

class CreateFolderConfirmListener implements DialogInterface.OnClickListener {
	final EditText nameInput;
	final CreateFolderButtonListener owner;
	
	CreateFolderConfirmListener(CreateFolderButtonListener owner, EditText nameInput) {
		this.owner = owner;
		this.nameInput = nameInput;
	}

	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			File newFolder = new File(owner.folderDialog.currentDir, nameInput.getText().toString());
			// mkdir creates one level only and returns false if the folder already exists or
			// cannot be made.
			boolean succeeded = newFolder.mkdir();
			if(succeeded == false) {
				AlertHelper.showAlert(owner.folderDialog.context, -1, R.string.cannot_create_dir, DialogType.Close, null);
				// Returning early skips the dismiss below, so the name dialog stays open behind
				// the alert.
				return;
			}
			else {
				owner.folderDialog.listDirectory(newFolder);
			}
		}
		dialog.dismiss();
	}
}
