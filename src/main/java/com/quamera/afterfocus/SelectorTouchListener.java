/*
 * Sends touches on the cutout image view to the native selector. Each event first maps view
 * coordinates to image coordinates through the inverted image matrix. DOWN sets the brush color,
 * size and mode, starts a stroke and may show the magnifier. MOVE extends the stroke into
 * workBitmap and moves the magnifier. UP finishes the stroke and shows a toast if the selector
 * rejects it. CANCEL only repaints and hides the magnifier. The listener writes into the tool's
 * drawMatrix and inverseMatrix as scratch space.
 */
package com.quamera.afterfocus;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quamera.afterfocus.ui.LupeView;
import com.quamera.afterfocus_pro.R;
import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.UserTouchListener;

class SelectorTouchListener implements UserTouchListener {
    final CutoutFragment tool;

    SelectorTouchListener(CutoutFragment tool) {
        this.tool = tool;
    }

    public void onTouch(View view, MotionEvent event) {
        // calculate mapping matrix from view (canvas) to image coordinates
        tool.imageView.copyImageMatrix(tool.drawMatrix);
        // The matrix is recomputed on every event, so zooming or panning between events is taken
        // into account.
        tool.drawMatrix.invert(tool.inverseMatrix);

        // map touch point to image coordinates (points are modified inline!)
        float[] p = new float[]{event.getX(), event.getY()};
        tool.inverseMatrix.mapPoints(p);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The casts truncate toward zero, so a point at -0.5 becomes 0.
                int x = (int)p[0];
                int y = (int)p[1];
                SelectorIF.Selector_mouseMove(tool.selectorPtr, tool.workBitmap, x, y);

                tool.imageView.invalidate();

                // The magnifier is repositioned even if DOWN left it hidden because the zoom was
                // at most 1.
                if (tool.lupeShown) {
                    int lupeColor = Color.BLACK;
                    // getPixel would throw outside the bitmap, so touches beyond the image show
                    // black in the magnifier.
                    if (p[0] >= 0.0f && p[1] >= 0.0f &&
                        p[0] < tool.sourceBitmap.getWidth() &&
                        p[1] < tool.sourceBitmap.getHeight()) {
                        lupeColor = tool.sourceBitmap.getPixel((int)p[0], (int)p[1]);
                    }
                    LupeView.positionLupe(tool.lupeView,
                        (int)event.getX(), (int)event.getY(),
                        p[0], p[1], lupeColor);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                SelectorIF.Selector_setBrushColor(tool.selectorPtr, tool.brushValue);

                // Dividing by the view scale keeps the brush the same width on screen: brushSize
                // 20 at scale 4 gives 5 image pixels. At scale 40 the result 0 is raised to 1.
                int s = (int)(tool.brushSize / tool.imageView.getScale());
                if (s < 1) s = 1; 
                SelectorIF.Selector_setBrushSize(tool.selectorPtr, s);

                // mode 1 erases, mode 0 adds
                SelectorIF.Selector_setMode(tool.selectorPtr,
                    tool.brushValue == -1 ? 1 : 0);
                // Unlike move and up, mouseDown receives no bitmap, so nothing is drawn until the
                // first move.
                SelectorIF.Selector_mouseDown(tool.selectorPtr,
                    (int)p[0], (int)p[1]);

                float zoom = tool.imageView.getScale();
                // The magnifier appears only when zoomed in; its zoom is 2.5 times the view scale,
                // so scale 2 gives 5.
                if (tool.lupeShown && zoom > 1.0f) {
                    int lupeColor = Color.BLACK;
                    if (p[0] >= 0.0f && p[1] >= 0.0f &&
                        p[0] < tool.sourceBitmap.getWidth() &&
                        p[1] < tool.sourceBitmap.getHeight()) {
                        lupeColor = tool.sourceBitmap.getPixel((int)p[0], (int)p[1]);
                    }
                    LupeView.positionLupe(tool.lupeView,
                        (int)event.getX(), (int)event.getY(),
                        p[0], p[1], lupeColor);
                    tool.lupeView.setVisibility(View.VISIBLE);
                    tool.lupeView.setLupeZoomLevel(zoom * 2.5f);
                    tool.lupeView.setLupeCenterRadius(tool.brushSize);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // CANCEL skips mouseUp, so the stroke is not finished. Only a rejected UP shows
                // the line_cannot_cross toast.
                if (event.getAction() == MotionEvent.ACTION_UP &&
                    !SelectorIF.Selector_mouseUp(tool.selectorPtr,
                         tool.workBitmap, (int)p[0], (int)p[1])) {
                        Toast.makeText(tool.activity.getApplicationContext(),
                            R.string.line_cannot_cross, Toast.LENGTH_LONG).show();
                    }

                tool.imageView.invalidate();

                if (tool.lupeShown) {
                    tool.lupeView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
