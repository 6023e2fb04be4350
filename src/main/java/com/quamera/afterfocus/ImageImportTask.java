/*
 * Copies an image from a content or URL Uri into a temporary file on a background thread while a
 * non-cancellable spinner dialog is up. Back on the UI thread it then loads the project's current
 * file and opens the editor, or shows an invalid-image toast.
 */
package com.quamera.afterfocus;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quamera.afterfocus_pro.R;
import com.quamera.ui.SpinnerDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

final class ImageImportTask extends AsyncTask
{
    private SpinnerDialog progressDialog;
    final TitleActivity  activity;
    final Uri            uri;
    
    
    ImageImportTask(TitleActivity _activity, Uri _uri)
    {
        super();
        activity = _activity;
        uri = _uri;
    }
    
    @Override
    protected Object doInBackground(Object[] params)
    {
        TitleActivity activity = this.activity;
        Uri uri = this.uri;
        File outputFile = activity.prefs.createOutputFile("open", ".tmp");
        
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean result = false;
     
        try
        {
            // Content Uris must be opened through the ContentResolver; any other scheme is handed
            // to java.net.URL, so an unsupported scheme throws and leaves result false.
            if("content".equals(uri.getScheme()))
            {
                bis = new BufferedInputStream( activity.getContentResolver().openInputStream(uri) );
            }
            else
            {
                bis = new BufferedInputStream( new URL(uri.toString()).openStream() );
            }
            
            bos = new BufferedOutputStream( new FileOutputStream(outputFile) );
            
            // Copies in 5120-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[5120];
            
            for(;;)
            {
                int bytes = bis.read(buffer);
                 
                if(bytes == -1) break;
                 
                bos.write(buffer, 0, bytes);
            }
            
            // Reached only when the whole copy succeeded; any exception skips it and the task
            // reports false.
            result = true;
        }
        catch(Exception e) {}
        finally
        {
            // Both streams are closed whatever happened; a failing close is ignored and does not
            // change result.
            try
            {
                if(bis != null)
                {
                    bis.close();
                }
                
                if(bos != null)
                {
                    bos.close();
                }
            }
            catch(Exception e) {}
        }        
         
        return Boolean.valueOf(result);
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        Boolean ok = (Boolean)result;
        
        progressDialog.dismiss();
        
        // Loading is tried only after a successful copy; a failed copy and a failed load both end
        // in the same toast.
        if(ok && activity.appData.loadImage(activity.prefs.getCurrentFile().getAbsolutePath()))
        {
            activity.openEditor();
        }
        else
        {
            Toast.makeText(activity, R.string.image_not_valid, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected void onPreExecute()
    {
        progressDialog = SpinnerDialog.createSpinner(activity);
        progressDialog.setCancelable(false);
    }
}
