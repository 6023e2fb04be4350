/*
 * Forwards a dialog's choice to finishAfterChoice on the TitleActivity it was created with.
 */
package com.quamera.afterfocus;

import com.quamera.ui.DialogResultCallback;

public final class LibErrorListener implements DialogResultCallback {
	private final TitleActivity activity;

	public LibErrorListener(TitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int choice) {
		this.activity.finishAfterChoice(choice);
	}
}
