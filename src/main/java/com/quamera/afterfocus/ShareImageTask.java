/*
 * Saves the image as SaveImageTask does and then offers it to other apps: the saved file is copied
 * into a new MediaStore image row, and that row's content Uri is sent through a chooser with an
 * ACTION_SEND intent.
 */
package com.quamera.afterfocus;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.widget.Toast;

import com.quamera.afterfocus_pro.R;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

final class ShareImageTask extends SaveImageTask
{
    final ShareHelper       helper2;
    final boolean           usePng2;
    
    
    ShareImageTask(ShareHelper _helper, ShareTarget target, boolean _usePng, boolean keepExif, boolean _usePng2)
    {
        // usePng goes to the base class, which picks the file extension and format; usePng2 only
        // picks the MIME type sent with the share.
        super(_helper, target, _usePng, keepExif);
        helper2 = _helper;
        usePng2 = _usePng2;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        // The base call dismisses the progress dialog and shows any error toast; unless the target
        // is ForSave, it does nothing else.
        super.onPostExecute(result);
     
        // Shares nothing after an error or when there is no saved file.
        if(!TextUtils.isEmpty(errorMessage) || result == null) return;
        
        File output = (File)result;
     
        try
        {
            String mime = usePng2 ? "image/png" : "image/jpeg";
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(mime);
            share.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
            share.putExtra(Intent.EXTRA_SUBJECT, "Picture for you");
            share.putExtra(Intent.EXTRA_TEXT, "Created with #AfterFocus for Android");
            ContentResolver cr = helper2.activity.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(Media.MIME_TYPE, mime);
            // A MediaStore row holding a copy of the saved file gives a content Uri that other
            // apps can read; the store takes no file path from the app.
            cv.put(Media.DISPLAY_NAME, output.getName());
            Uri contentUri = cr.insert(Media.EXTERNAL_CONTENT_URI, cv);
            OutputStream copy = cr.openOutputStream(contentUri);
            Files.copy(output.toPath(), copy);
            copy.close();
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            String title = helper2.activity.getString(R.string.export);
            helper2.activity.startActivity(Intent.createChooser(share, title));
        }
        catch(Exception ex)
        {
            // Any failure while inserting, copying or launching the chooser ends in this one short
            // toast.
            Toast.makeText(helper2.activity, R.string.cannot_share_image, Toast.LENGTH_SHORT).show();
        }
    }
}
