/*
 * Runs AI segmentation of the current image off the UI thread. onPreExecute shows a progress
 * dialog, doInBackground builds a mask from the stored image path and a model bundled in the app
 * assets, then stores it as the depth map in the shared AppData singleton. onPostExecute closes
 * the dialog and opens CutToolActivity. AsyncTask's ordering means the depth map is set before the
 * cut tool starts.
 */
package com.quamera.afterfocus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.stickit.cif.AutoStickerCreator;
import com.quamera.stickit.cif.SegmentationMode;

class AiSegmentTask extends AsyncTask<Void, Void, Void> {
	final TitleActivity activity;
	private ProgressDialog progressDialog;

	AiSegmentTask(TitleActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		String modelFile = "file:///android_asset/Model/frozen_inference_graph.pb";
		String imagePath = AppData.getInstance().getImagePath();
		// createMask returns a native pointer to the mask, and the next line wraps it in a Mat.
		long maskPtr = AutoStickerCreator.createMask(SegmentationMode.SOFTMAX_NO_CRF, activity, imagePath, modelFile, AppData.SEGMENTATION_SIZE, AppData.getInstance().getSegmentationInput(), AppData.getInstance().getSegmentationOutput());
		AppData.getInstance().setDepthMap(new Mat(maskPtr));

		return null;
	}

	@Override
	protected void onPreExecute() {
		// The last two arguments make the dialog indeterminate and not cancelable, so the user
		// waits until segmentation finishes.
		progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.analyzing), activity.getResources().getString(R.string.analyzing_msg), true, false);
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();

		Intent intent = new Intent(activity, CutToolActivity.class);
		// The cut tool opens with the "manual" mode extra.
		intent.putExtra("mode", "manual");
		activity.startActivity(intent);
	}
}
