/*
 * readImageInfo reads the header and the orientation without decoding pixels and picks a sample
 * size, and decodeSampled uses that ImageInfo to decode at a chosen size. The buffer helpers and
 * the 565 converter work on direct byte buffers by absolute index. saveBitmap chooses the encoding
 * from the file extension.
 */
package com.quamera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Image file helpers: size and orientation, sampled decoding, direct pixel buffers and saving.
 */
public class ImageUtil {
	/**
	 * Returns null when the file is no image. The sample size is the largest power of two that
	 * keeps the longer side at canvasSize or more; size receives the displayed size divided by it.
	 */
	public static ImageInfo readImageInfo(String path, int canvasSize, Point size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so no pixel memory is allocated; a file that can't be
		// decoded leaves outWidth and outHeight at -1 and gives null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		ImageInfo info = new ImageInfo();
		info.width = options.outWidth;
		info.height = options.outHeight;
		try {
			int tag = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations and unreadable EXIF all count as 0 degrees.
			info.orientation = tag == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: tag == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: tag == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			info.orientation = 0;
		}
		boolean turned = info.orientation == 90 || info.orientation == 270;
		info.displayWidth = turned ? info.height : info.width;
		info.displayHeight = turned ? info.width : info.height;
		info.sampleSize = sampleSize(info, canvasSize);
		size.set(info.displayWidth / info.sampleSize, info.displayHeight / info.sampleSize);
		return info;
	}

	private static int sampleSize(ImageInfo info, int side) {
		int longest = Math.max(info.width, info.height);
		int sample = 1;
		// Doubles while half the longest side still reaches side: 4000 with side 1000 stops at 4,
		// since 4000/8 = 500, so size gets 1000 x 750 for a 4000 x 3000 photo.
		while (longest / (sample * 2) >= side) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Decodes the file at exactly width x height (the displayed orientation), turned upright when
	 * rotate is set; mutable asks for a bitmap that can be drawn on.
	 */
	public static Bitmap decodeSampled(String path, ImageInfo info, int width, int height, Bitmap.Config config, boolean rotate, boolean mutable) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder sample only shrinks the image to at least the target size; the matrix below
		// does the exact scaling.
		options.inSampleSize = sampleSize(info, Math.max(width, height));
		options.inPreferredConfig = config;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}

		int degrees = rotate ? info.orientation : 0;
		boolean turned = degrees == 90 || degrees == 270;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The scale follows the rotation: after turning 90 degrees the bitmap's height becomes the
		// output width, so the denominators swap.
		matrix.postScale((float) width / (turned ? bitmap.getHeight() : bitmap.getWidth()),
				(float) height / (turned ? bitmap.getWidth() : bitmap.getHeight()));
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// Rounding in the matrix transform can miss the exact size by a pixel, so a final scale
		// enforces it.
		if (result.getWidth() != width || result.getHeight() != height) {
			result = Bitmap.createScaledBitmap(result, width, height, true);
		}
		// A decoder may give another config than asked (a PNG with alpha stays ARGB_8888).
		if (result.getConfig() != config) {
			result = result.copy(config, mutable);
		}
		// The copy above runs only on a config change; this one catches a bitmap that already had
		// the right config but is immutable.
		if (mutable && !result.isMutable()) {
			result = result.copy(result.getConfig(), true);
		}
		return result;
	}

	public static ByteBuffer alloc(int size) {
		return ByteBuffer.allocateDirect(size);
	}

	/**
	 * Direct buffers are returned to the system when they are collected; this only drops the
	 * contents.
	 */
	public static void free(ByteBuffer buffer) {
		// clear only resets position and limit; the bytes stay until the buffer is collected.
		buffer.clear();
	}

	/**
	 * Widens RGB_565 pixels (2 bytes each, little endian) to 4-byte RGBA with full alpha.
	 */
	public static void to8888From565(ByteBuffer src, ByteBuffer dst, int width, int height, int srcStride, int dstStride) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int s = y * srcStride + x * 2;
				int p = (src.get(s) & 0xFF) | (src.get(s + 1) & 0xFF) << 8;
				int d = y * dstStride + x * 4;
				// Each channel scales its 5 or 6 bits to 0..255: p = 0xF800 gives red 31*255/31 =
				// 255, with green and blue 0.
				dst.put(d, (byte) ((p >> 11 & 0x1F) * 255 / 31));
				dst.put(d + 1, (byte) ((p >> 5 & 0x3F) * 255 / 63));
				dst.put(d + 2, (byte) ((p & 0x1F) * 255 / 31));
				dst.put(d + 3, (byte) 255);
			}
		}
	}

	/**
	 * Writes a PNG when the path ends in ".png", else a JPEG of that quality. Returns false when
	 * the file can't be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		// The extension check is case-sensitive, so a path ending in .PNG gets JPEG data.
		Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		}
	}
}
