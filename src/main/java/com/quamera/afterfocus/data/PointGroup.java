/*
 * A list of points sharing one colour and brush size, parcelled by PointGroupSet.
 */
package com.quamera.afterfocus.data;

import java.util.ArrayList;

public class PointGroup {
	public ArrayList<android.graphics.Point> points = new ArrayList();
	public int color;
	public float brushSize;
}
