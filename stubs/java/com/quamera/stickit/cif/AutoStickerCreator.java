package com.quamera.stickit.cif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.quamera.opencv.Mat;
import com.quamera.opencv.OpenCV;
import com.quamera.util.ImageInfo;
import com.quamera.util.ImageUtil;

import java.nio.ByteBuffer;

/**
 * Stand-in for the sticker library's automatic cut-out, whose segmentation model file can't be
 * had. The mask is computed from the photo by a plain method instead: a pixel is background when
 * its colour is near a colour seen on the photo's border, else subject.
 */
public class AutoStickerCreator {
    /** Colour distance (0..441) below which a pixel matches a border colour. */
    private static final int BORDER_DISTANCE = 60;

    /**
     * Scales the photo into input (size x size RGBA), writes the mask into output (size x size,
     * 255 subject, 0 background) and returns a new CV_8UC1 Mat at the photo's decoded size, which
     * the caller owns. mode, context and modelFile are not needed here.
     */
    public static long createMask(SegmentationMode mode, Context context, String imagePath, String modelFile, int size, ByteBuffer input, ByteBuffer output) {
        Point decoded = new Point();
        ImageInfo info = ImageUtil.readImageInfo(imagePath, size, decoded);
        Bitmap photo = ImageUtil.decodeSampled(imagePath, info, decoded.x, decoded.y, Bitmap.Config.ARGB_8888, true, false);
        Bitmap scaled = Bitmap.createScaledBitmap(photo, size, size, true);
        input.rewind();
        scaled.copyPixelsToBuffer(input);

        // For each colour cell (16 levels a channel) the distance to the nearest border colour.
        boolean[] border = new boolean[16 * 16 * 16];
        for (int i = 0; i < size; i++) {
            border[cell(input, i)] = true;
            border[cell(input, (size - 1) * size + i)] = true;
            border[cell(input, i * size)] = true;
            border[cell(input, i * size + size - 1)] = true;
        }
        int[] nearest = new int[border.length];
        for (int c = 0; c < border.length; c++) {
            int best = Integer.MAX_VALUE;
            for (int b = 0; b < border.length; b++) {
                if (border[b]) {
                    int dr = (c >> 8) - (b >> 8), dg = (c >> 4 & 15) - (b >> 4 & 15), db = (c & 15) - (b & 15);
                    best = Math.min(best, dr * dr + dg * dg + db * db);
                }
            }
            nearest[c] = (int) (Math.sqrt(best) * 17);
        }

        for (int i = 0; i < size * size; i++) {
            output.put(i, (byte) (nearest[cell(input, i)] > BORDER_DISTANCE ? 255 : 0));
        }

        Mat smallMask = new Mat(size, size, 0, output);
        Mat mask = new Mat(photo.getHeight(), photo.getWidth(), 0);
        OpenCV.resize(smallMask.nativePtr, mask.nativePtr, mask.cols(), mask.rows(), 0, 0, 1);
        OpenCV.threshold(mask, mask, 127, 255, 0);
        smallMask.release();
        scaled.recycle();
        photo.recycle();
        return mask.nativePtr;
    }

    /** The colour cell of pixel i: the top four bits of its first three bytes. */
    private static int cell(ByteBuffer rgba, int i) {
        return (rgba.get(i * 4) & 0xF0) << 4 | (rgba.get(i * 4 + 1) & 0xF0) | (rgba.get(i * 4 + 2) & 0xF0) >> 4;
    }
}
