/*
 * ModeDialog calls this with the chosen mode string when Next is pressed.
 */
package com.quamera.afterfocus;

public interface ModeSelectListener {
	void onModeSelected(String mode);
}
