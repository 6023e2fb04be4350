package com.quamera.stickit.cif;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;

import com.quamera.opencv.Mat;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Stand-in for the selector library's interface (cut-out selection and its stroke storage), which
 * can't be had. It keeps its state in Java; handles are keys into its tables.
 */
public class SelectorIF {
    /**
     * One stroke: its points in image pixels, brush value, brush size and mode (0 adds, 1 erases).
     */
    public static class Stroke {
        public Point[] pts;
        public int brush_color;
        public int brush_size;
        public int mode;
    }

    /**
     * Strokes as a project bundle holds them, under "strokes".
     */
    public static class StrokeContainer {
        public Stroke[] strokes = new Stroke[0];

        public void save(Bundle bundle) {
            Bundle[] items = new Bundle[strokes.length];
            for (int i = 0; i < strokes.length; i++) {
                Stroke stroke = strokes[i];
                int[] pts = new int[stroke.pts.length * 2];
                for (int j = 0; j < stroke.pts.length; j++) {
                    pts[j * 2] = stroke.pts[j].x;
                    pts[j * 2 + 1] = stroke.pts[j].y;
                }
                items[i] = new Bundle();
                items[i].putIntArray("pts", pts);
                items[i].putInt("brush_color", stroke.brush_color);
                items[i].putInt("brush_size", stroke.brush_size);
                items[i].putInt("mode", stroke.mode);
            }
            bundle.putParcelableArray("strokes", items);
        }

        public void load(Bundle bundle) {
            Parcelable[] items = bundle.getParcelableArray("strokes");
            strokes = new Stroke[items == null ? 0 : items.length];
            for (int i = 0; i < strokes.length; i++) {
                Bundle item = (Bundle) items[i];
                int[] pts = item.getIntArray("pts");
                Stroke stroke = new Stroke();
                stroke.pts = new Point[pts == null ? 0 : pts.length / 2];
                for (int j = 0; j < stroke.pts.length; j++) {
                    stroke.pts[j] = new Point(pts[j * 2], pts[j * 2 + 1]);
                }
                stroke.brush_color = item.getInt("brush_color");
                stroke.brush_size = item.getInt("brush_size");
                stroke.mode = item.getInt("mode");
                strokes[i] = stroke;
            }
        }
    }

    private static final HashMap<Long, Stroke[]> storages = new HashMap<Long, Stroke[]>();
    private static long nextHandle = 1;

    public static synchronized long StrokeStorage_create() {
        storages.put(nextHandle, new Stroke[0]);
        return nextHandle++;
    }

    public static synchronized void StrokeStorage_delete(long storage) {
        storages.remove(storage);
    }

    public static synchronized void StrokeStorage_set(long storage, Stroke[] strokes) {
        storages.put(storage, strokes.clone());
    }

    public static synchronized Stroke[] StrokeStorage_get(long storage) {
        return storages.get(storage).clone();
    }

    /**
     * Where the selection mask is set, the selection buffer's values replace the image's.
     */
    public static void Selector_mergeSelection(long image, long selectionMask, long selectionBuffer) {
        ByteBuffer target = new Mat(image).getData();
        ByteBuffer mask = new Mat(selectionMask).getData();
        ByteBuffer values = new Mat(selectionBuffer).getData();
        for (int i = 0; i < target.capacity(); i++) {
            if (mask.get(i) != 0) {
                target.put(i, values.get(i));
            }
        }
    }
}
