/*
 * Plain data holder with public fields and no checks; points starts as an empty list, never null.
 */
package com.quamera.afterfocus.data;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * One stroke of the edit tabs: its points in image pixels, its layer value (255, 100 or 0, -1 to
 * erase) and its brush size.
 */
public class Stroke {
    public ArrayList<Point> points = new ArrayList<Point>();
    public int color;
    public float brushSize;
}
