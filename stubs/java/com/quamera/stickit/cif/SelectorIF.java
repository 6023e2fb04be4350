package com.quamera.stickit.cif;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.quamera.opencv.Mat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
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
    private static final HashMap<Long, Selector> selectors = new HashMap<Long, Selector>();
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

    /**
     * One selector: the photo, its strokes and the selection they give (0..255 a pixel). In smart
     * mode fg (255), mid (128) and bg (0) strokes are seeds that flood the photo; in manual mode a
     * stroke paints its value, or 0 when it erases, straight into the selection.
     */
    private static class Selector {
        int width;
        int height;
        int[] photo;
        boolean smart;
        long storage;
        ArrayList<Stroke> strokes = new ArrayList<Stroke>();
        int[] initial;
        int[] seeds;
        int[] selection;
        /** The stroke being drawn: its value, ERASE, or -1 outside it. */
        int[] pending;
        ArrayList<Point> points;
        int brushColor = 255;
        int brushSize = 10;
        int mode;
        int selectionColor = 0xFF0000FF;
        boolean classic = true;
        /** Where the extra selection applies, and its values there. */
        int[] extraSelection;
        int[] extraSelectionMask;
    }

    private static final int ERASE = -2;

    /**
     * Strokes go into the stroke storage in finalizeSelection and come back from it in init, in
     * smart mode. The last argument means nothing to this stand-in.
     */
    public static synchronized long Selector_create(Bitmap image, int width, int height, boolean smart, long strokeStorage, boolean unused) {
        Selector s = new Selector();
        s.width = width;
        s.height = height;
        s.smart = smart;
        s.storage = strokeStorage;
        s.photo = new int[width * height];
        image.getPixels(s.photo, 0, width, 0, 0, width, height);
        s.pending = new int[width * height];
        Arrays.fill(s.pending, -1);
        selectors.put(nextHandle, s);
        return nextHandle++;
    }

    public static void Selector_init(long selector, Bitmap workImage) {
        Selector s = selectors.get(selector);
        if (s.smart) {
            s.strokes.addAll(Arrays.asList(StrokeStorage_get(s.storage)));
        }
        rebuild(s);
        draw(s, workImage, 0, 0, s.width, s.height);
    }

    public static synchronized void Selector_delete(long selector) {
        selectors.remove(selector);
    }

    public static void Selector_setSelectionColor(long selector, int color) {
        selectors.get(selector).selectionColor = color;
    }

    /**
     * classic shows the photo with the selection coloured (and the smart strokes); otherwise the
     * selected photo shows on white.
     */
    public static void Selector_setWorkImageMode(long selector, boolean classic) {
        selectors.get(selector).classic = classic;
    }

    public static void Selector_invalidateWorkImage(long selector, Bitmap workImage, int x, int y, int width, int height) {
        draw(selectors.get(selector), workImage, x, y, width, height);
    }

    public static void Selector_setBrushColor(long selector, int color) {
        selectors.get(selector).brushColor = color;
    }

    /** The brush's width in image pixels. */
    public static void Selector_setBrushSize(long selector, int size) {
        selectors.get(selector).brushSize = size;
    }

    /** 0 adds, 1 erases. */
    public static void Selector_setMode(long selector, int mode) {
        selectors.get(selector).mode = mode;
    }

    public static void Selector_mouseDown(long selector, int x, int y) {
        Selector s = selectors.get(selector);
        Arrays.fill(s.pending, -1);
        s.points = new ArrayList<Point>();
        s.points.add(new Point(x, y));
        stamp(s, s.pending, s.points.get(0), s.points.get(0), s.brushSize, s.mode == 1 ? ERASE : s.brushColor);
    }

    public static void Selector_mouseMove(long selector, Bitmap workImage, int x, int y) {
        Selector s = selectors.get(selector);
        if (s.points == null) {
            return;
        }
        Point last = s.points.get(s.points.size() - 1);
        Point point = new Point(x, y);
        s.points.add(point);
        Rect r = stamp(s, s.pending, last, point, s.brushSize, s.mode == 1 ? ERASE : s.brushColor);
        if (!r.isEmpty()) {
            draw(s, workImage, r.left, r.top, r.width(), r.height());
        }
    }

    /**
     * Ends the stroke. In smart mode a stroke that crosses a stroke of another kind is dropped,
     * and false is returned. With no stroke in progress it does nothing and returns true.
     */
    public static boolean Selector_mouseUp(long selector, Bitmap workImage, int x, int y) {
        Selector s = selectors.get(selector);
        if (s.points == null) {
            return true;
        }
        Selector_mouseMove(selector, workImage, x, y);

        Stroke stroke = new Stroke();
        stroke.pts = s.points.toArray(new Point[0]);
        stroke.brush_color = s.brushColor;
        stroke.brush_size = s.brushSize;
        stroke.mode = s.mode;

        boolean crosses = false;
        for (int i = 0; s.smart && i < s.pending.length && !crosses; i++) {
            crosses = s.pending[i] >= 0 && s.seeds[i] >= 0 && s.seeds[i] != s.pending[i];
        }
        if (!crosses) {
            s.strokes.add(stroke);
            rebuild(s);
        }
        Arrays.fill(s.pending, -1);
        s.points = null;
        draw(s, workImage, 0, 0, s.width, s.height);
        return !crosses;
    }

    /** Removes the newest stroke. */
    public static void Selector_undo(long selector, Bitmap workImage) {
        Selector s = selectors.get(selector);
        if (!s.strokes.isEmpty()) {
            s.strokes.remove(s.strokes.size() - 1);
        }
        rebuild(s);
        draw(s, workImage, 0, 0, s.width, s.height);
    }

    /** Drops every stroke, the initial and the extra selection. */
    public static void Selector_clear(long selector, Bitmap workImage) {
        Selector s = selectors.get(selector);
        s.strokes.clear();
        s.initial = null;
        s.extraSelection = null;
        s.extraSelectionMask = null;
        rebuild(s);
        draw(s, workImage, 0, 0, s.width, s.height);
    }

    /** The selection the strokes start from: a CV_8UC1 depth map, or 0 for none. */
    public static void Selector_setInitialSelection(long selector, long mask, Bitmap workImage) {
        Selector s = selectors.get(selector);
        s.initial = mask == 0 ? null : read(s, mask);
        rebuild(s);
        draw(s, workImage, 0, 0, s.width, s.height);
    }

    /**
     * Where selection is set, mask's values replace the selection. Both Mats are taken over and
     * released.
     */
    public static void Selector_setExtraSelection(long selector, Bitmap workImage, long selection, long mask) {
        Selector s = selectors.get(selector);
        s.extraSelection = read(s, selection);
        s.extraSelectionMask = read(s, mask);
        new Mat(selection).release();
        new Mat(mask).release();
        draw(s, workImage, 0, 0, s.width, s.height);
    }

    /** A new CV_8UC1 Mat of the image size (255 selected) that the caller owns. */
    public static long Selector_getSelection(long selector) {
        Selector s = selectors.get(selector);
        return write(s, s.selection);
    }

    /** A new Mat of where the extra selection applies, or 0 when there is none. */
    public static long Selector_getExtraSelection(long selector) {
        Selector s = selectors.get(selector);
        return s.extraSelection == null ? 0 : write(s, s.extraSelection);
    }

    /** A new Mat of the extra selection's values. */
    public static long Selector_getExtraSelectionMask(long selector) {
        Selector s = selectors.get(selector);
        return write(s, s.extraSelectionMask);
    }

    /** In smart mode the strokes are kept in the stroke storage. */
    public static void Selector_finalizeSelection(long selector) {
        Selector s = selectors.get(selector);
        if (s.smart) {
            StrokeStorage_set(s.storage, s.strokes.toArray(new Stroke[0]));
        }
    }

    private static void rebuild(Selector s) {
        int n = s.width * s.height;
        s.selection = s.initial != null ? s.initial.clone() : new int[n];
        if (!s.smart) {
            for (Stroke stroke : s.strokes) {
                paint(s, s.selection, stroke, stroke.mode == 1 ? 0 : stroke.brush_color);
            }
            return;
        }
        s.seeds = new int[n];
        Arrays.fill(s.seeds, -1);
        for (Stroke stroke : s.strokes) {
            paint(s, s.seeds, stroke, stroke.mode == 1 ? -1 : stroke.brush_color);
        }
        // Two kinds of strokes or more flood the photo; fewer just mark the selection.
        int first = -1;
        boolean mixed = false;
        for (int i = 0; i < n && !mixed; i++) {
            if (s.seeds[i] >= 0) {
                mixed = first >= 0 && s.seeds[i] != first;
                first = s.seeds[i];
            }
        }
        if (mixed) {
            s.selection = flood(s);
        } else {
            for (int i = 0; i < n; i++) {
                if (s.seeds[i] >= 0) {
                    s.selection[i] = s.seeds[i];
                }
            }
        }
    }

    /**
     * Watershed-like flooding: each seed label spreads to neighbours in order of the colour step
     * it has to climb, so labels meet at the photo's edges.
     */
    private static int[] flood(Selector s) {
        int w = s.width;
        int n = w * s.height;
        int[] label = s.seeds.clone();
        int[] head = new int[256];
        int[] tail = new int[256];
        int[] next = new int[n];
        Arrays.fill(head, -1);
        for (int i = 0; i < n; i++) {
            if (label[i] >= 0) {
                push(head, tail, next, i, 0);
            }
        }
        for (int level = 0; level < 256; ) {
            int i = head[level];
            if (i < 0) {
                level++;
                continue;
            }
            head[level] = next[i];
            int x = i % w;
            int[] around = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w < n ? i + w : -1};
            for (int j : around) {
                if (j >= 0 && label[j] < 0) {
                    label[j] = label[i];
                    push(head, tail, next, j, Math.max(level, step(s.photo[i], s.photo[j])));
                }
            }
        }
        return label;
    }

    private static void push(int[] head, int[] tail, int[] next, int i, int level) {
        next[i] = -1;
        if (head[level] < 0) {
            head[level] = i;
        } else {
            next[tail[level]] = i;
        }
        tail[level] = i;
    }

    private static int step(int a, int b) {
        int r = Math.abs(((a >> 16) & 255) - ((b >> 16) & 255));
        int g = Math.abs(((a >> 8) & 255) - ((b >> 8) & 255));
        return Math.max(r, Math.max(g, Math.abs((a & 255) - (b & 255))));
    }

    private static void paint(Selector s, int[] layer, Stroke stroke, int value) {
        for (int i = 0; i < stroke.pts.length; i++) {
            stamp(s, layer, stroke.pts[Math.max(0, i - 1)], stroke.pts[i], stroke.brush_size, value);
        }
    }

    /** Sets value along the line from a to b, size pixels wide; returns the part it touched. */
    private static Rect stamp(Selector s, int[] layer, Point a, Point b, int size, int value) {
        float r = size / 2.0f;
        Rect bounds = new Rect(
                Math.max(0, (int) Math.floor(Math.min(a.x, b.x) - r)),
                Math.max(0, (int) Math.floor(Math.min(a.y, b.y) - r)),
                Math.min(s.width, (int) Math.ceil(Math.max(a.x, b.x) + r) + 1),
                Math.min(s.height, (int) Math.ceil(Math.max(a.y, b.y) + r) + 1));
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float length2 = dx * dx + dy * dy;
        for (int y = bounds.top; y < bounds.bottom; y++) {
            for (int x = bounds.left; x < bounds.right; x++) {
                float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / length2));
                float ex = x - a.x - t * dx;
                float ey = y - a.y - t * dy;
                if (ex * ex + ey * ey <= r * r) {
                    layer[y * s.width + x] = value;
                }
            }
        }
        return bounds;
    }

    private static void draw(Selector s, Bitmap workImage, int x, int y, int width, int height) {
        int[] out = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int i = (y + row) * s.width + x + col;
                int value = s.selection[i];
                if (!s.smart && s.pending[i] != -1) {
                    value = s.pending[i] == ERASE ? 0 : s.pending[i];
                }
                if (s.extraSelection != null && s.extraSelection[i] != 0) {
                    value = s.extraSelectionMask[i];
                }
                int color;
                if (s.classic) {
                    color = blend(s.photo[i], s.selectionColor, value / 510.0f);
                    int mark = s.smart ? (s.pending[i] != -1 ? s.pending[i] : s.seeds[i]) : -1;
                    if (mark >= 0) {
                        color = mark == 255 ? 0xFF00C000 : mark == 0 ? 0xFFFF0000 : 0xFFFFC000;
                    }
                } else {
                    color = blend(0xFFFFFFFF, s.photo[i], value / 255.0f);
                }
                out[row * width + col] = color;
            }
        }
        workImage.setPixels(out, 0, width, x, y, width, height);
    }

    private static int blend(int a, int b, float t) {
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /** A CV_8UC1 Mat's values at the image size (nearest pixel where the sizes differ). */
    private static int[] read(Selector s, long ptr) {
        Mat mat = new Mat(ptr);
        int rows = mat.rows();
        int cols = mat.cols();
        ByteBuffer data = mat.getData();
        int[] values = new int[s.width * s.height];
        for (int y = 0; y < s.height; y++) {
            for (int x = 0; x < s.width; x++) {
                values[y * s.width + x] = data.get((y * rows / s.height) * cols + x * cols / s.width) & 255;
            }
        }
        return values;
    }

    private static long write(Selector s, int[] values) {
        Mat mat = new Mat(s.height, s.width, 0);
        ByteBuffer data = mat.getData();
        for (int i = 0; i < values.length; i++) {
            data.put(i, (byte) values[i]);
        }
        return mat.nativePtr;
    }
}
