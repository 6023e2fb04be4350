package com.quamera.afterfocus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus_pro.R;

/**
 * Shows the photo with the mask of the second shot over it; next finds the subject. The intent
 * names the photo ("image_path") and the mask image ("mask_path").
 */
public class CalibActivity extends Activity implements View.OnClickListener {
    AppData appData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calib);

        appData = AppData.getInstance();
        appData.loadImage(getIntent().getStringExtra("image_path"));
        appData.createPreview(getIntent().getStringExtra("mask_path"));

        Bitmap preview = appData.getPreviewBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setAlpha(128);
        new Canvas(preview).drawBitmap(appData.getScaledMaskBitmap(), appData.getDrawMatrix(), paint);
        ((ImageView) findViewById(R.id.calib_preview)).setImageBitmap(preview);
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        new AnalyzeTask(this).execute();
    }
}
