package com.quamera.afterfocus.data;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public class PointGroupSet implements Parcelable {
	public static final Parcelable.Creator CREATOR = new PointGroupSetCreator();
	public ArrayList<PointGroup> groups = new ArrayList();
	public PointGroupSet() {

	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The layout is the group count, then for each group its point count, the x,y pairs, color as
	 * an int and brush size as a float. The constructor below must read in exactly this order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(groups.size());
		for(Iterator<PointGroup> groupIterator = groups.iterator(); groupIterator.hasNext();) {
			PointGroup g = groupIterator.next();
			out.writeInt(g.points.size());
			for(Iterator<Point> pointIterator = g.points.iterator(); pointIterator.hasNext();) {
				Point p = pointIterator.next();
				out.writeInt(p.x);
				out.writeInt(p.y);
			}
			out.writeInt(g.color);
			out.writeFloat(g.brushSize);
		}
	}

	PointGroupSet(Parcel in, PointGroupSetCreator p) {
		int groupNum = in.readInt();
		for(int i = 0; i < groupNum; i++) {
			PointGroup group = new PointGroup();
			int pointNum = in.readInt();
			for(int j = 0; j < pointNum; j++) {
				// Java evaluates arguments left to right, so x is read before y, matching the
				// write order.
				group.points.add(new Point(in.readInt(), in.readInt()));
			}
			group.color = in.readInt();
			group.brushSize = in.readFloat();
			groups.add(group);
		}
	}
}
