/*
 * Pairs a preference key with its default, which AppPrefs casts to the getter's type.
 */
package com.quamera.afterfocus.data;

class PrefItem {
	PrefItem(String key, Object value) {
		this.key = key;
		this.defaultValue = value;
	}
	public String key;
	public Object defaultValue;
}
