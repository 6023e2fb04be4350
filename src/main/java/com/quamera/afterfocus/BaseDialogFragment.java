package com.quamera.afterfocus;

import androidx.fragment.app.DialogFragment;

/**
 * Common base for the app's dialogs. It adds nothing to DialogFragment.
 */
public class BaseDialogFragment extends DialogFragment {

}
