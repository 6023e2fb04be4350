/*
 * setHelpVisible with visible false only deselects the button and opens nothing. With true it
 * selects the button and shows the section, so the button reflects the request, not whether the
 * dialog is still open.
 */
package com.quamera.afterfocus.ui;

import android.app.Activity;
import android.view.View;

/**
 * Toolbar actions shared by the edit tabs.
 */
public class ToolbarHelper {
	/**
	 * Shows the help section (an index of HelpDialog's sections) when visible is true; the help
	 * dialog closes itself.
	 * @param helpButton the toolbar button that opens the help, selected while it is asked to
	 *                   show; may be null
	 */
	public static void setHelpVisible(Activity activity, int section, boolean visible, View helpButton) {
		if (helpButton != null) {
			helpButton.setSelected(visible);
		}
		if (visible) {
			HelpDialog.show(activity, section, true);
		}
	}
}
