/*
 * A non-cancelable dialog for choosing smart, manual or AI editing. The three mode buttons act as
 * a single choice, and smart is preselected when the view is created. Next optionally saves the
 * choice as the default, dismisses the dialog and reports the mode string to the listener.
 */
package com.quamera.afterfocus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;

public class ModeDialog extends BaseDialogFragment implements View.OnClickListener {
	private Button smartButton, manualButton, aiButton;
	private CheckBox doNotShowAgain;
	private String selectedMode;
	private ModeSelectListener listener;

	public ModeDialog(ModeSelectListener listener){
		this.listener = listener;
		// The frameless, untitled style is set in the constructor, before the dialog is created.
		setStyle(STYLE_NO_TITLE, R.style.frameless_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_method_popup, container);

		// Not cancelable, so the only way out is Next, which always reports a mode.
		setCancelable(false);

		smartButton = v.findViewById(R.id.smart);
		manualButton = v.findViewById(R.id.manual);
		aiButton = v.findViewById(R.id.ai);
		doNotShowAgain = v.findViewById(R.id.do_not_show_again);
		smartButton.setOnClickListener(this);
		manualButton.setOnClickListener(this);
		aiButton.setOnClickListener(this);
		v.findViewById(R.id.next).setOnClickListener(this);
		// Preselecting smart through the same handler means selectedMode is never null when Next
		// is pressed.
		onClick(smartButton);

		return v;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.smart:
				smartButton.setSelected(true);
				manualButton.setSelected(false);
				aiButton.setSelected(false);
				doNotShowAgain.setVisibility(View.VISIBLE);
				selectedMode = "smart";
				break;
			case R.id.manual:
				smartButton.setSelected(false);
				manualButton.setSelected(true);
				aiButton.setSelected(false);
				doNotShowAgain.setVisibility(View.VISIBLE);
				selectedMode = "manual";
				break;
			case R.id.ai:
				smartButton.setSelected(false);
				manualButton.setSelected(false);
				aiButton.setSelected(true);
				// The checkbox is hidden for AI because that choice is never saved as a default.
				doNotShowAgain.setVisibility(View.INVISIBLE);
				selectedMode = "ai";
				break;
			case R.id.next:
				if (doNotShowAgain.isChecked() && !selectedMode.equals("ai")) {
					// The chosen mode string is stored in AppPrefs under index 9.
					AppPrefs.getInstance(requireActivity().getApplicationContext()).setString(9, selectedMode);
				}
				// The dialog is dismissed before the listener is notified, so the next screen
				// opens without it.
				dismiss();

				listener.onModeSelected(selectedMode);
				break;
		}
	}
}
