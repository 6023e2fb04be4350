/*
 * Lets the user line up the second shot's mask with the photo before analysis. onCreate loads the
 * photo and the mask preview into the shared AppData, then shows a mutable copy of the preview.
 * Every drag shifts AppData's draw matrix and redraws. The offset lives in that shared matrix, not
 * in this activity, when the next button starts AnalyzeTask.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus_pro.R;

/**
 * Shows the photo with the mask of the second shot over it; a drag moves the mask, and next finds
 * the subject. The intent names the photo ("image_path") and the mask image ("mask_path").
 */
public class CalibActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    AppData appData;
    private ImageView previewView;
    private Bitmap overlay;
    private float lastX;
    private float lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calib);

        appData = AppData.getInstance();
        appData.loadImage(getIntent().getStringExtra("image_path"));
        appData.createPreview(getIntent().getStringExtra("mask_path"));

        previewView = (ImageView) findViewById(R.id.calib_preview);
        // Canvas can only draw into a mutable bitmap, so the shown image is a copy and the preview
        // in AppData stays untouched.
        overlay = appData.getPreviewBitmap().copy(Bitmap.Config.ARGB_8888, true);
        previewView.setImageBitmap(overlay);
        drawPreview();
        previewView.setOnTouchListener(this);
        findViewById(R.id.next).setOnClickListener(this);
    }

    /** Redraws the shown bitmap: the preview with the mask over it, half transparent, through getDrawMatrix(). */
    private void drawPreview() {
        Canvas canvas = new Canvas(overlay);
        // Drawing the whole preview first wipes the mask from its old place before it is drawn at
        // the new one.
        canvas.drawBitmap(appData.getPreviewBitmap(), 0, 0, null);
        Paint paint = new Paint();
        paint.setAlpha(128);
        canvas.drawBitmap(appData.getScaledMaskBitmap(), appData.getDrawMatrix(), paint);
        previewView.invalidate();
    }

    /** A drag moves the mask by the same distance in preview pixels. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only moves shift the mask; a down event still falls through to record the start point
        // below.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Matrix viewToPreview = new Matrix();
            previewView.getImageMatrix().invert(viewToPreview);
            float[] drag = { event.getX() - lastX, event.getY() - lastY };
            // mapVectors ignores translation, so only the view's scale is undone: with the image
            // shown at scale 2, a 10-pixel drag moves the mask 5 preview pixels.
            viewToPreview.mapVectors(drag);
            appData.getDrawMatrix().postTranslate(drag[0], drag[1]);
            drawPreview();
        }
        lastX = event.getX();
        lastY = event.getY();
        // Returning true consumes the down event, which is needed for the move events to arrive.
        return true;
    }

    @Override
    public void onClick(View view) {
        new AnalyzeTask(this).execute();
    }
}
