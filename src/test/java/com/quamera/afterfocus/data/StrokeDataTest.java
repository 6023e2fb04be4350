/*
 * Checks that the stroke and point-group containers keep their points, colour and brush size
 * through a Bundle and through a Parcel, and that StrokeContainer.undo drops strokes from the end.
 */
package com.quamera.afterfocus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrokeDataTest {
    /**
     * Two strokes with different points, a positive and a negative colour (255 and -1) and brush
     * sizes 12.5 and 13.5, so a swapped order or a lost sign would show.
     */
    private static StrokeContainer twoStrokes() {
        StrokeContainer container = new StrokeContainer();
        for (int i = 0; i < 2; i++) {
            Stroke stroke = new Stroke();
            stroke.points.add(new Point(3 + i, 4));
            stroke.points.add(new Point(7, 9 + i));
            stroke.color = i == 0 ? 255 : -1;
            stroke.brushSize = 12.5f + i;
            container.strokes.add(stroke);
        }
        return container;
    }

    /**
     * Points are compared as lists, which relies on Point equality by x and y; brush sizes must
     * match exactly.
     */
    private static void assertSameStrokes(StrokeContainer expected, StrokeContainer actual) {
        assertEquals(expected.strokes.size(), actual.strokes.size());
        for (int i = 0; i < expected.strokes.size(); i++) {
            assertEquals(expected.strokes.get(i).points, actual.strokes.get(i).points);
            assertEquals(expected.strokes.get(i).color, actual.strokes.get(i).color);
            assertEquals(expected.strokes.get(i).brushSize, actual.strokes.get(i).brushSize, 0);
        }
    }

    @Test
    public void strokesSurviveABundleAndAParcel() {
        StrokeContainer strokes = twoStrokes();
        Bundle bundle = new Bundle();
        strokes.saveToBundle(bundle);
        StrokeContainer restored = new StrokeContainer();
        restored.restoreFromBundle(bundle);
        assertSameStrokes(strokes, restored);

        Parcel parcel = Parcel.obtain();
        strokes.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; without it, reading would begin after the written
        // data.
        parcel.setDataPosition(0);
        assertSameStrokes(strokes, (StrokeContainer) StrokeContainer.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void undoRemovesOnlyTheNewestStroke() {
        StrokeContainer strokes = twoStrokes();
        Stroke first = strokes.strokes.get(0);
        // undo removes the stroke added last and leaves the first one in place.
        strokes.undo();
        assertEquals(1, strokes.strokes.size());
        assertEquals(first, strokes.strokes.get(0));
        strokes.undo();
        // The second undo emptied the list, so a third returns false.
        assertFalse(strokes.undo());
    }

    @Test
    public void pointGroupsSurviveAParcel() {
        PointGroupSet set = new PointGroupSet();
        PointGroup group = new PointGroup();
        group.points.add(new Point(1, 2));
        group.points.add(new Point(30, 40));
        group.color = 128;
        group.brushSize = 2.5f;
        set.groups.add(group);

        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class name, so readParcelable needs a class loader that can
        // find PointGroupSet.
        parcel.writeParcelable(set, 0);
        parcel.setDataPosition(0);
        PointGroupSet restored = parcel.readParcelable(PointGroupSet.class.getClassLoader());
        parcel.recycle();

        PointGroup back = restored.groups.get(0);
        assertEquals(1, restored.groups.size());
        assertEquals(group.points, back.points);
        assertEquals(128, back.color);
        assertEquals(2.5f, back.brushSize, 0);
    }
}
