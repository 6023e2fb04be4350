/*
 * Registers a saved image with the media scanner: once the connection is up it asks for a scan of
 * the file, and it disconnects after the scan of that same path completes.
 */
package com.quamera.afterfocus;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    final SaveImageTask  task;
    final Object         file;

    MediaScanListener(final SaveImageTask _task, final Object _file) {
        task = _task;
        file = _file;
    }


    @Override
    public void onMediaScannerConnected() {
        task.scanner.scanFile(((File)file).getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        if( path.equals( ((File)file).getAbsolutePath() ) ) {
            task.scanner.disconnect();
        }
    }
}
