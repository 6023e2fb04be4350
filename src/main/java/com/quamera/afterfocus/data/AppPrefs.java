/*
 * Keeps app settings in one private SharedPreferences file through a lazily created singleton.
 * Callers address each setting by its index in prefItems, and that entry supplies both the key and
 * the default. Each setter commits its edit synchronously. On top of this, the class manages the
 * save directory (index 11) and remembers the last output file path (index 10) so it can be
 * rebuilt later.
 */
package com.quamera.afterfocus.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 환경 설정을 저장하고 검색하는 클래스<br>
 * 싱글톤입니다.
 */
public class AppPrefs {
	private SharedPreferences prefs;
	private static AppPrefs instance;
	/**
	 * Default save directory, named "AfterFocus" at the root of external storage.
	 */
	private static final File appDir = new File(Environment.getExternalStorageDirectory(), "AfterFocus");

	/**
	 * Positions here are the public indexes, so reordering entries changes what every caller
	 * reads. A default's type must match the getter used on it, since getInt and getBoolean cast
	 * it to Integer or Boolean before unboxing.
	 */
	private static final PrefItem[] prefItems = {
		new PrefItem("twitter_login_key", null),
		new PrefItem("flickr_login_key", null),
		new PrefItem("picasa_login_key", null),
		new PrefItem("save_image_size", 2048),
		new PrefItem("upload_image_size", 1024),
		new PrefItem("show_twoshot_help", true),
		new PrefItem("show_calib_help", true),
		new PrefItem("show_smart_help", true),
		new PrefItem("show_manual_help", true),
		new PrefItem("edit_method", "none"),
		new PrefItem("last_prepared_file", null),
		new PrefItem("save_dir", appDir.getAbsolutePath()),
		new PrefItem("show_zoom_pan_help", true),
	};
	
	/**
	 * The first caller's context creates the instance, and every later call ignores its context
	 * argument.
	 */
	public static AppPrefs getInstance(Context context) {
		if(instance == null) {
			instance = new AppPrefs(context);
		}
		
		return instance;
	}
	
	public static boolean isKorean() {
		Locale l = Locale.getDefault();
		return l.getLanguage().equals(Locale.KOREAN.getLanguage());
	}
	
	private File currentFile;
	public File getCurrentFile() {
		if(currentFile == null) {
			// Falls back to the stored path at index 10. Its table default is null, so a path must
			// already have been stored, for example by createOutputFile.
			currentFile = new File(getStringPref(10));
		}
		
		return currentFile;
	}

	/**
	 * Builds a file in the save directory and persists its path at index 10, so getCurrentFile can
	 * find it after a restart. For example, a null title and null ext at time 12345 give
	 * "afterfocus_12345.jpg". A non-null ext must include its leading dot.
	 */
	public File createOutputFile(String title, String ext) {
		long curTime = System.currentTimeMillis();

		if(ext == null) {
			ext = ".jpg";
		}
		
		if(title == null) {
			title = "afterfocus_" + curTime;
		}
		
		currentFile = new File(getSubDirPath(null), title + ext);
		setString(10, currentFile.getAbsolutePath());
		return currentFile;
	}
	
	/**
	 * Resolves against the save directory at index 11 and creates the directory chain if it is
	 * missing. With a null subdir, the save directory itself is returned.
	 */
	public String getSubDirPath(String subdir) {
		String path = getStringPref(11);
		File saveDir;
		if(subdir == null) {
			saveDir = new File(path);
		}
		else {
			saveDir = new File(path, subdir);
		}
		
		if(!saveDir.exists()) {
			saveDir.mkdirs();
		}
		
		return saveDir.getAbsolutePath();
	}

	private AppPrefs(Context context) {
		prefs = context.getSharedPreferences("PhotoShakePref", Context.MODE_PRIVATE);
	}

	/**
	 * The index must lie within prefItems (0..12), or the array access throws before anything is
	 * written.
	 */
	public void setInt(int index, int value) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(prefItems[index].key, value);
		prefsEditor.commit();
	}

	public void setString(int index, String value) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(prefItems[index].key, value);
		prefsEditor.commit();
	}

	public void setBoolean(int index, boolean value) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(prefItems[index].key, value);
		prefsEditor.commit();
	}
	
	public boolean getBoolean(int index) {
		return prefs.getBoolean(prefItems[index].key, (Boolean) prefItems[index].defaultValue);
	}

	/**
	 * Accepts only a directory that exists and is writable. Otherwise it returns false and the
	 * stored save directory stays unchanged.
	 */
	public boolean setSaveDir(File dirPath) {
		if(!dirPath.exists()) {
			return false;
		}
		
		if(!dirPath.canWrite()) {
			return false;
		}

		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(prefItems[11].key, dirPath.getAbsolutePath());
		prefsEditor.commit();
		return true;
	}
		
	public int getInt(int index) {
		return prefs.getInt(prefItems[index].key, (Integer) prefItems[index].defaultValue);
	}

	public String getStringPref(int index) {
		return prefs.getString(prefItems[index].key, (String) prefItems[index].defaultValue);
	}

    /**
     * Bypasses the prefItems table, so the default is always null.
     */
    public String getRawString(String key) {
	    return prefs.getString(key, null);
	}

    public void resetHelpFlags() {
    	// Removing these keys makes the indexed getters return the table defaults again: true for
    	// indexes 5 to 8 and 12, and "none" for index 9.
    	int[] helpIds = {9, 5, 6, 7, 8, 12};
    	SharedPreferences.Editor prefsEditor = prefs.edit();
    	for(int i = 0; i < helpIds.length; i++) {
    		prefsEditor.remove(prefItems[helpIds[i]].key);
    	}
		prefsEditor.commit();
    }

	public void setRawString(String key, String value) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}
}
