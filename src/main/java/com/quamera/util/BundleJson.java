/*
 * toJson and fromJson walk the same shapes in opposite directions, recursing into nested bundles
 * and bundle arrays. toJson wraps any JSONException in IllegalArgumentException, while fromJson
 * passes it on. getFloat covers number types that change on the round trip.
 */
package com.quamera.util;

import android.os.Bundle;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bundles as JSON text, as project files keep them. Nested bundles become objects, bundle arrays
 * and int arrays become arrays.
 */
public class BundleJson {
	public static JSONObject toJson(Bundle bundle) {
		JSONObject object = new JSONObject();
		try {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value instanceof Bundle) {
					value = toJson((Bundle) value);
				} else if (value instanceof Parcelable[]) {
					JSONArray array = new JSONArray();
					for (Parcelable item : (Parcelable[]) value) {
						// Every item must be a Bundle; any other Parcelable fails the cast.
						array.put(toJson((Bundle) item));
					}
					value = array;
				} else if (value instanceof int[]) {
					JSONArray array = new JSONArray();
					for (int item : (int[]) value) {
						array.put(item);
					}
					value = array;
				}
				// Other values go in as they are; org.json drops a key whose value is null instead
				// of storing it.
				object.put(key, value);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	/**
	 * Whole numbers come back as ints and other numbers as floats, the only number types that
	 * project bundles hold.
	 */
	public static Bundle fromJson(JSONObject object) throws JSONException {
		Bundle bundle = new Bundle();
		for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = object.get(key);
			if (value instanceof JSONObject) {
				bundle.putBundle(key, fromJson((JSONObject) value));
			} else if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				// The first element decides the array's type; an empty array can't show it and
				// always comes back as an empty Bundle array.
				if (array.length() > 0 && !(array.get(0) instanceof JSONObject)) {
					int[] ints = new int[array.length()];
					for (int i = 0; i < ints.length; i++) {
						ints[i] = array.getInt(i);
					}
					bundle.putIntArray(key, ints);
				} else {
					Bundle[] bundles = new Bundle[array.length()];
					for (int i = 0; i < bundles.length; i++) {
						bundles[i] = fromJson(array.getJSONObject(i));
					}
					bundle.putParcelableArray(key, bundles);
				}
			} else if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else if (value instanceof Number) {
				bundle.putFloat(key, ((Number) value).floatValue());
			} else if (value instanceof Boolean) {
				bundle.putBoolean(key, (Boolean) value);
			} else {
				bundle.putString(key, value.toString());
			}
		}
		return bundle;
	}

	/**
	 * Reads any number under key as a float, so values that came back from JSON as ints still
	 * read; a missing key gives 0.
	 */
	public static float getFloat(Bundle bundle, String key) {
		Object value = bundle.get(key);
		return value instanceof Number ? ((Number) value).floatValue() : 0.0f;
	}
}
