/*
 * A single shared instance wraps AppPrefs. getInstance builds it on the first call, so only that
 * call's context decides the AppPrefs and later contexts are ignored. Slots are AppPrefs string
 * keys, the same key space other settings use.
 */
package com.quamera.afterfocus.data;

import android.content.Context;

/**
 * Keeps the token each upload service's sign-in returns, in AppPrefs under the login keys 0 to 2:
 * slot 0 Twitter, 1 Flickr, 2 Picasa.<br>
 * 싱글톤입니다.
 */
public class AccountStore {
	private static AccountStore instance;
	private AppPrefs prefs;

	public static AccountStore getInstance(Context context) {
		if(instance == null) {
			instance = new AccountStore(AppPrefs.getInstance(context));
		}

		return instance;
	}

	private AccountStore(AppPrefs prefs) {
		this.prefs = prefs;
	}

	/**
	 * Null when no sign-in has been kept for the slot.
	 */
	public String getToken(int slot) {
		return prefs.getStringPref(slot);
	}

	public void setToken(int slot, String token) {
		prefs.setString(slot, token);
	}
}
