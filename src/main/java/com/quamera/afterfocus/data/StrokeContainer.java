/*
 * Holds an ordered list of drawn strokes, each a list of points with a color and a brush size, and
 * serializes that list in two independent ways. The Parcel constructor reads values in exactly the
 * order writeToParcel writes them. saveToBundle and restoreFromBundle pair up through the keys
 * "strokes", "pts", "color" and "brush_size". undo removes the most recently added stroke.
 */
package com.quamera.afterfocus.data;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public class StrokeContainer implements Parcelable {
    public static final Parcelable.Creator CREATOR = new StrokeContainerCreator();
    public ArrayList<Stroke> strokes;

    public StrokeContainer() {
        strokes = new ArrayList();
    }

    /**
     * The read order must mirror writeToParcel: stroke count, then per stroke a point count, x/y
     * pairs, color, then brush size. Changing one side without the other misreads every later
     * value.
     */
    StrokeContainer(Parcel parcel) {
        strokes = new ArrayList();
        int strokeCount = parcel.readInt();
        for (int j = 0; j < strokeCount; j++) {
            Stroke stroke = new Stroke();
            int pointCount = parcel.readInt();
            for (int l = 0; l < pointCount; l++) {
                // Java evaluates constructor arguments left to right, so the first readInt
                // supplies x and the second supplies y.
                stroke.points.add(new Point(parcel.readInt(), parcel.readInt()));
            }

            stroke.color = parcel.readInt();
            stroke.brushSize = parcel.readFloat();
            strokes.add(stroke);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each stroke becomes its own Bundle, and the resulting array is stored under "strokes" in the
     * caller's bundle.
     */
    public void saveToBundle(Bundle bundle) {
        Bundle strokeBundles[] = new Bundle[strokes.size()];
        Iterator<Stroke> iterator = strokes.iterator();
        int k = 0;
        while (iterator.hasNext()) {
            Stroke stroke = iterator.next();
            Bundle strokeBundle = new Bundle();
            // Points are flattened into consecutive x, y pairs
            int[] pts = new int[stroke.points.size() * 2];
            int i = 0;
            Iterator<Point> pointIterator = stroke.points.iterator();
            while (pointIterator.hasNext()) {
                Point point = pointIterator.next();
                pts[i] = point.x;
                pts[i + 1] = point.y;
                i += 2;
            }
            strokeBundle.putIntArray("pts", pts);
            strokeBundle.putInt("color", stroke.color);
            strokeBundle.putFloat("brush_size", stroke.brushSize);
            strokeBundles[k] = strokeBundle;
            k++;
        }
        bundle.putParcelableArray("strokes", strokeBundles);
    }

    public void restoreFromBundle(Bundle bundle) {
        // Replaces the current list entirely rather than appending. Each "pts" array is read as
        // x/y pairs, so {3,4,5,6} yields the points (3,4) and (5,6).
        Parcelable strokeBundles[] = bundle.getParcelableArray("strokes");
        strokes = new ArrayList();
        int strokeCount = strokeBundles.length;
        for (int k = 0; k < strokeCount; k++) {
            Bundle strokeBundle = (Bundle) strokeBundles[k];
            Stroke stroke = new Stroke();
            stroke.points = new ArrayList();
            int pts[] = strokeBundle.getIntArray("pts");
            for (int i = 0; i < pts.length; i += 2) {
                stroke.points.add(new Point(pts[i], pts[i + 1]));
            }
            stroke.color = strokeBundle.getInt("color");
            stroke.brushSize = strokeBundle.getFloat("brush_size");
            strokes.add(stroke);
        }
    }

    /**
     * Returns false and leaves the list unchanged when there is nothing to undo.
     */
    public boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        } else {
            strokes.remove(strokes.size() - 1);
            return true;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(strokes.size());
        Iterator<Stroke> iterator = strokes.iterator();
        Stroke stroke;
        // brushSize is written in the loop's update clause, which runs after color is written, so
        // each stroke ends with color then brush size, matching the read order in the Parcel
        // constructor.
        for (; iterator.hasNext(); parcel.writeFloat(stroke.brushSize)) {
            stroke = iterator.next();
            parcel.writeInt(stroke.points.size());
            Iterator<Point> pointIterator = stroke.points.iterator();
            while (pointIterator.hasNext()) {
                Point point = pointIterator.next();
                parcel.writeInt(point.x);
                parcel.writeInt(point.y);
            }

            parcel.writeInt(stroke.color);
        }
    }

}
