package com.quamera.share;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in for what the sharing library's services do on their servers, which can't be reached:
 * sign-in issues a token at once, and an upload copies the image into
 * "<folder>/<site>/<image name>" and writes the caption beside it as "<image name>.txt". The
 * folder is the system property "quamera.share.dir", else "uploads" under the app's files dir.
 */
class LocalUpload {
    private LocalUpload() {
    }

    /**
     * A saved token is kept; without one a new token is issued.
     */
    static String signIn(String site, String savedToken) {
        return savedToken != null ? savedToken : site + "-" + UUID.randomUUID();
    }

    /**
     * UploadFailed when the image can't be read or the folder can't be written, else Success.
     */
    static UploadResult upload(Context context, String site, String imagePath, String caption) {
        File image = imagePath == null ? null : new File(imagePath);
        if (image == null || !image.canRead())
            return UploadResult.UploadFailed;
        File dir = new File(System.getProperty("quamera.share.dir", new File(context.getFilesDir(), "uploads").getPath()), site);
        dir.mkdirs();
        // An earlier copy or caption with the same name is overwritten, and a null caption leaves
        // an empty text file.
        try (InputStream in = new FileInputStream(image);
             OutputStream out = new FileOutputStream(new File(dir, image.getName()));
             OutputStream text = new FileOutputStream(new File(dir, image.getName() + ".txt"))) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            text.write((caption == null ? "" : caption).getBytes("UTF-8"));
        } catch (IOException e) {
            return UploadResult.UploadFailed;
        }
        return UploadResult.Success;
    }
}
