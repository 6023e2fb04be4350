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
     * Reads fields in exactly the order writeToParcel writes them: stroke count, then for each
     * stroke its point count, that many x,y pairs, color and brush size.
     */
    StrokeContainer(Parcel parcel) {
        strokes = new ArrayList();
        int i = parcel.readInt();
        for (int j = 0; j < i; j++) {
            Stroke stroke = new Stroke();
            int k = parcel.readInt();
            for (int l = 0; l < k; l++) {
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

    public void saveToBundle(Bundle bundle) {
        Bundle abundle1[] = new Bundle[strokes.size()];
        Iterator iterator = strokes.iterator();
        int k = 0;
        while (iterator.hasNext()) {
            Stroke stroke = (Stroke) iterator.next();
            Bundle bundle1 = new Bundle();
            // Points are flattened into consecutive x, y pairs
            int[] ai = new int[stroke.points.size() * 2];
            int i = 0;
            Iterator iterator1 = stroke.points.iterator();
            while (iterator1.hasNext()) {
                Point point = (Point) iterator1.next();
                ai[i] = point.x;
                ai[i + 1] = point.y;
                i += 2;
            }
            bundle1.putIntArray("pts", ai);
            bundle1.putInt("color", stroke.color);
            bundle1.putFloat("brush_size", stroke.brushSize);
            abundle1[k] = bundle1;
            k++;
        }
        bundle.putParcelableArray("strokes", abundle1);
    }

    /**
     * Expects a bundle filled by saveToBundle, and replaces the current strokes rather than adding
     * to them.
     */
    public void restoreFromBundle(Bundle bundle) {
        Parcelable aparcelable[] = bundle.getParcelableArray("strokes");
        strokes = new ArrayList();
        int j = aparcelable.length;
        for (int k = 0; k < j; k++) {
            Bundle bundle1 = (Bundle) aparcelable[k];
            Stroke stroke = new Stroke();
            stroke.points = new ArrayList();
            int ai[] = bundle1.getIntArray("pts");
            // Rebuilds points from pairs, so {3,4,7,9} gives (3,4) and (7,9). An odd-length array
            // throws on its last index.
            for (int i = 0; i < ai.length; i += 2) {
                stroke.points.add(new Point(ai[i], ai[i + 1]));
            }
            stroke.color = bundle1.getInt("color");
            stroke.brushSize = bundle1.getFloat("brush_size");
            strokes.add(stroke);
        }
    }

    /**
     * Removes only the most recent stroke. Returns false and changes nothing when the list is
     * empty.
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
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(strokes.size());
        Iterator iterator = strokes.iterator();
        Stroke stroke;
        // The loop update writes brushSize after color for each stroke, matching the read order in
        // the Parcel constructor. Reordering either side shifts every later value.
        for (; iterator.hasNext(); parcel.writeFloat(stroke.brushSize)) {
            stroke = (Stroke) iterator.next();
            parcel.writeInt(stroke.points.size());
            Iterator iterator1 = stroke.points.iterator();
            while (iterator1.hasNext()) {
                Point point = (Point) iterator1.next();
                parcel.writeInt(point.x);
                parcel.writeInt(point.y);
            }

            parcel.writeInt(stroke.color);
        }
    }

}
