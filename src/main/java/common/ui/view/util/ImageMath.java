package common.ui.view.util;

import android.content.res.ColorStateList;
import android.widget.ImageButton;

/**
 * Tinting of image buttons.
 */
public class ImageMath {
	public static void setImageTintList(ImageButton button, ColorStateList colors) {
		button.setImageTintList(colors);
	}
}
