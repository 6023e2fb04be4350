/*
 * Renders the edited image to a new PNG or JPEG file on a background thread behind a progress
 * dialog, and for a save target then registers the file with the media scanner. The constructor
 * fixes the output size and bitmap format from a stored size limit, the device memory and the
 * original's aspect ratio. confirmAndExecute asks for confirmation first when that size is large
 * for the available memory. Progress from the writer comes back through onProgress, which posts it
 * to the UI thread.
 */
package com.quamera.afterfocus;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quamera.afterfocus.cif.BlurCallback;
import com.quamera.afterfocus_pro.R;
import com.quamera.ui.AlertHelper;
import com.quamera.ui.DialogType;
import com.quamera.util.DeviceInfo;

import java.io.File;

class SaveImageTask extends AsyncTask implements BlurCallback {
    protected String               errorMessage;
    private ProgressDialog    progressDialog;
    private ShareTarget       target;
    private boolean usePng;
    private int               width;
    private int               height;
    private Bitmap.Config     config;
    MediaScannerConnection scanner;
    
    private boolean keepExif;
    final ShareHelper              helper;


    public SaveImageTask(final ShareHelper _helper, final ShareTarget _target, final boolean _usePng, final boolean _keepExif) {
        super();
        helper = _helper;
        target = _target;
        usePng = _usePng;
        keepExif = _keepExif;

        // A stored 0 is replaced by 10000, which the clamp to the original size further down
        // usually overrides.
        int size = helper.prefs.getInt(3);
        if(size == 0) {
            size = 10000;
        }
        // limit the output size on devices with little memory
        if(DeviceInfo.maxMemoryMb < 32 && size > 1920) {
            size = 1920;
        }
        if(DeviceInfo.maxMemoryMb < 24 && size > 1024) {
            size = 1024;
        }
        // The longer side gets size and the other side keeps the ratio: a 4000x3000 original with
        // size 1920 gives 1920x1440 (1920*3000/4000, integer division).
        if(helper.appData.getOriginalWidth() > helper.appData.getOriginalHeight()) {
            width = size;
            height = size * helper.appData.getOriginalHeight() / helper.appData.getOriginalWidth();
        }
        else {
            height = size;
            width = size * helper.appData.getOriginalWidth() / helper.appData.getOriginalHeight();
        }

        // Never scales up: with size 10000 the same 4000x3000 original first gives 10000x7500,
        // then falls back to 4000x3000.
        if(helper.appData.getOriginalWidth() < width || helper.appData.getOriginalHeight() < height) {
            width = helper.appData.getOriginalWidth();
            height = helper.appData.getOriginalHeight();
        }

        // RGB_565 halves the memory per pixel and drops alpha, so it is only used for JPEG on
        // devices under 24 MB.
        config = (DeviceInfo.maxMemoryMb < 24 && !usePng) ?
                Bitmap.Config.RGB_565 :
                Bitmap.Config.ARGB_8888;
    }

    public void confirmAndExecute() {
        // For example, under 32 MB a 1920x1440 output has width >= 1600, so the warning dialog is
        // shown and execution waits for onConfirmResult.
        if((DeviceInfo.maxMemoryMb < 24 && (width >= 1024 || height >= 1024))
                || (DeviceInfo.maxMemoryMb < 32 && (width >= 1600 || height >= 1600))) {
            AlertHelper.showAlert(helper.activity, -1, R.string.small_memory_warning, DialogType.YesNo, new SaveImageResultCallback(this));
        }
        else {
            execute(new Void[0]);
        }
    }

    public void onConfirmResult(final int which) {
        // Choice 0 is Yes; any other answer leaves the task unexecuted.
        if(which == 0) {
            execute(new Void[0]);
        }
    }

    protected Object saveImageFile() {
        final File f = helper.prefs.createOutputFile(null, (usePng ? ".png" : ".jpg"));

        // onPostExecute treats a non-empty returned message as an error; the File is returned
        // either way.
        errorMessage = helper.writeImageFile(width, height, config, usePng, keepExif, f, this);
        return f;
    }

    public void onSaveProgress(final int value) {
        progressDialog.setTitle(helper.activity.getResources().getString(R.string.saving));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(value);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return saveImageFile();
    }

    @Override
    protected void onPostExecute(final Object result) {
        progressDialog.dismiss();
        if(errorMessage.length() > 0) {
            Toast.makeText(helper.activity, errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        // Only a save target gets the success toast and the media scan; other targets are left to
        // subclasses such as ShareImageTask.
        if(target == ShareTarget.ForSave) {
            Toast.makeText(helper.activity, helper.activity.getResources().getString(R.string.saving_success),
                           Toast.LENGTH_LONG).show();
            scanner = new MediaScannerConnection(helper.activity, new MediaScanListener(this, result));

            scanner.connect();
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(helper.activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(helper.activity.getResources().getString(R.string.preparing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void onProgress(final int percent) {
        helper.activity.runOnUiThread(new SaveProgressRunnable(this, percent));
    }
}
