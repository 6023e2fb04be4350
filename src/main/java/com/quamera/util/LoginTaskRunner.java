/*
 * Runs a Callback's login as a ProgressTask: run hands its argument to execute, doInBackground
 * returns whatever login gives, and onPostExecute passes that same object on to onLoginResult.
 */
package com.quamera.util;

import android.content.Context;

import com.quamera.ui.ProgressTask;

/**
 * Shows the given message while the callback's login runs off the UI thread, then hands the
 * login's result to the callback on the UI thread.
 */
public class LoginTaskRunner extends ProgressTask {
	public interface Callback {
		Object login();

		void onLoginResult(Object result);
	}

	private final Callback callback;

	public LoginTaskRunner(Context context, int messageId, Callback callback) {
		super(context, messageId);
		this.callback = callback;
	}

	/**
	 * The argument reaches doInBackground but is never read there, since login takes none.
	 */
	public void run(Object param) {
		execute(param);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return callback.login();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		callback.onLoginResult(result);
	}
}
