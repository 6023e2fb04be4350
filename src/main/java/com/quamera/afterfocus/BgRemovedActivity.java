/*
 * Builds a see-through cut-out of the subject. The photo is resized to the depth map's size, and
 * each depth byte becomes the alpha of its pixel. Transparent borders are then cropped away, and
 * the result is shown in a zoomable view. The bitmap kept in the field is what the save button
 * writes out; close just finishes. Clicks from views under the root reach handleClick through
 * BgRemovedClickListener.
 */
package com.quamera.afterfocus;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quamera.afterfocus.cif.AfterFocusTool;
import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;
import com.quamera.opencv.Mat;
import com.quamera.ui.ZoomImageView;
import com.quamera.util.ImageUtil;
import com.quamera.util.ViewTreeHelper;

import java.io.File;
import java.nio.ByteBuffer;

/** Shows the subject on a transparent background and saves it as a PNG. */
public class BgRemovedActivity extends AppCompatActivity
{
	/**
	 * Built once in onCreate and kept for handleClick, which saves it as it stands.
	 */
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bg_removed);

		// The photo at the depth map's size, with the depth map as its alpha.
		AppData appData = AppData.getInstance();
		Mat depthMap = appData.getDepthMap();
		int width = depthMap.cols();
		int height = depthMap.rows();
		ByteBuffer buffer = appData.getResizedImageBuffer(width, height);
		ByteBuffer alpha = depthMap.getBuffer();
		// Each pixel takes four bytes, and byte 3 of pixel i is replaced by depth byte i, so a 2x2
		// map writes bytes 3, 7, 11 and 15; the buffer must hold at least width*height*4 bytes.
		for(int i = 0; i < width * height; i ++) {
			buffer.put(i * 4 + 3, alpha.get(i));
		}
		Mat image = new Mat(height, width, 24, buffer);
		Mat cropped = AfterFocusTool.cropTransparency(image);
		// Only the cropped Mat is needed from here, so the full-size one is released at once.
		image.release();

		bitmap = Bitmap.createBitmap(cropped.cols(), cropped.rows(), Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(cropped.getBuffer());
		// copyPixelsFromBuffer copies the pixels into the bitmap, so the cropped Mat can be
		// released right after.
		cropped.release();
		((ZoomImageView)findViewById(R.id.image)).setImageBitmap(bitmap);

		ViewTreeHelper.setOnClickListeners((ViewGroup)findViewById(R.id.bg_removed_root), new BgRemovedClickListener(this));
	}

	public void handleClick(View v)
	{
		switch(v.getId()) {
			case R.id.save:
				File file = AppPrefs.getInstance(this).createOutputFile(null, ".png");
				// A failed save only shows a toast; the screen stays open either way.
				if(ImageUtil.saveBitmap(bitmap, file.getAbsolutePath(), 100)) {
					Toast.makeText(this, R.string.saving_success, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(this, R.string.saving_failed, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.close:
				finish();
				break;
		}
	}
}
