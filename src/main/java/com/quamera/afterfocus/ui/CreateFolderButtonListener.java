/*
 * Asks for a new folder name inside the chooser. The single CreateFolderConfirmListener serves
 * both OK and Cancel, so it tells them apart by the button id.
 */
package com.quamera.afterfocus.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.quamera.afterfocus_pro.R;

class CreateFolderButtonListener implements View.OnClickListener {
	final DirectoryChooser folderDialog;
	
	CreateFolderButtonListener(DirectoryChooser folderDialog) {
		this.folderDialog = folderDialog;
	}
	
	public void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(folderDialog.dialog.getContext());
		builder.setTitle(R.string.create_dir);
		EditText nameInput = new EditText(folderDialog.dialog.getContext());
		builder.setView(nameInput);
		
		// Receives this listener so it can reach the chooser's current directory, and the EditText
		// so it can read the typed name on OK.
		CreateFolderConfirmListener listener = new CreateFolderConfirmListener(this, nameInput);
		builder.setPositiveButton(android.R.string.ok, listener);
		builder.setNegativeButton(android.R.string.cancel, listener);
		
		builder.create().show();
	}
}
