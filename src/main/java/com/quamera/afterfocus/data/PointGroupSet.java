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
	 * The layout is the group count, then for each group its point count, the x,y pairs, type as
	 * an int and weight as a float. The constructor below must read in exactly this order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(groups.size());
		for(Iterator i1 = groups.iterator(); i1.hasNext();) {
			PointGroup g = (PointGroup) i1.next();
			out.writeInt(g.points.size());
			for(Iterator i2 = g.points.iterator(); i2.hasNext();) {
				Point p = (Point) i2.next();
				out.writeInt(p.x);
				out.writeInt(p.y);
			}
			out.writeInt(g.type);
			out.writeFloat(g.weight);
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
			group.type = in.readInt();
			group.weight = in.readFloat();
			groups.add(group);
		}
	}
}
