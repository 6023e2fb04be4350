/*
 * Turns the current edit into a file. saveImage and exportImage start tasks on this helper, and
 * writeImageFile does the work: it renders the blur from the depth map, applies the after effects
 * and the vignette, encodes the bitmap and copies EXIF tags from the source photo. Every render
 * goes through the shared AppData, and every native matrix made along the way is released before
 * writeImageFile returns.
 */
package com.quamera.afterfocus;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.quamera.afterfocus.cif.BlurCallback;
import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.opencv.Mat;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves and exports the edited image for the effect screen, rendered at the output size.
 */
final class ShareHelper
{
    // Tags copied from the photo; the orientation is left out because the output is upright.
    private static final String[] exifTags = {
        ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
        ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP
    };

    final EffectActivity    activity;
    final AppData           appData;
    final AppPrefs          prefs;
    
    
    ShareHelper(EffectActivity _activity, AppData _appData)
    {
        activity = _activity;
        appData = _appData;
        prefs = AppPrefs.getInstance(_activity);
    }
    
    void saveImage()
    {
        new SaveImageTask(this, ShareTarget.ForSave, false, true).confirmAndExecute();
    }
    
    /** Saves the image, then offers it to other apps. */
    void exportImage()
    {
        new ShareImageTask(this, ShareTarget.ForExport, false, true, false).confirmAndExecute();
    }
    
    /**
     * Renders the photo at width x height as the preview shows it and writes it to file. Returns
     * "" on success, else the error's message.
     */
    String writeImageFile(int width, int height, Bitmap.Config config, boolean usePng, boolean keepExif, File file, BlurCallback callback)
    {
        // The depth map is copied because renderBlur merges the selection into the Mat it gets.
        Mat depthMap = new Mat();
        Mat mask = null;
        Mat image = null;
        
        try
        {
            appData.getDepthMap().copyTo(depthMap);
            // The mask is rendered first from the copied depth map; the image render, the after
            // effects and the vignette all read it, so it must stay alive until the finally block.
            mask = appData.renderBlur(depthMap, width, height, false, appData.blurSettings.antialias);
            image = appData.renderBlurWithCallback(mask, width, height, false, true, callback);
            appData.applyAfterEffects(image, mask, false);
            appData.applyVignetteEffect(image);
            
            // The bitmap is always built as ARGB_8888 because copyPixelsFromBuffer copies raw
            // bytes: the rendered Mat must hold width*height*4 bytes, and a shorter buffer throws,
            // which comes back as the error text.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(image.getBuffer());
            // Any other config is made by copying the 8888 bitmap and then recycling it, so two
            // full bitmaps exist for a moment.
            if(config != Bitmap.Config.ARGB_8888)
            {
                Bitmap converted = bitmap.copy(config, false);
                bitmap.recycle();
                bitmap = converted;
            }
            
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                // Quality 95 matters only for JPEG; PNG output is lossless and ignores it.
                bitmap.compress(usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
            }
            finally
            {
                out.close();
                bitmap.recycle();
            }
            
            // The tags are copied after the file is closed, since ExifInterface reopens it by
            // path; tags the photo lacks are skipped rather than written empty.
            if(keepExif)
            {
                ExifInterface source = new ExifInterface(appData.getImagePath());
                ExifInterface target = new ExifInterface(file.getAbsolutePath());
                for(String tag : exifTags)
                {
                    String value = source.getAttribute(tag);
                    if(value != null)
                    {
                        target.setAttribute(tag, value);
                    }
                }
                target.saveAttributes();
            }
            return "";
        }
        catch(Exception | OutOfMemoryError e)
        {
            // OutOfMemoryError is caught too, so a render too large for the heap becomes a
            // message. An error without a message gives its toString, which names the class, so a
            // failure never returns the empty success string.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
        finally
        {
            depthMap.release();
            // mask and image stay null when an earlier step failed, so only the matrices that were
            // actually made are released.
            if(mask != null) mask.release();
            if(image != null) image.release();
        }
    }
}
