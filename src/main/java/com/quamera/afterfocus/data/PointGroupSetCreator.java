/*
 * Rebuilds a PointGroupSet from a parcel; the constructor it calls never reads its second
 * argument.
 */
package com.quamera.afterfocus.data;

import android.os.Parcel;
import android.os.Parcelable;

final class PointGroupSetCreator implements Parcelable.Creator {
	public Object createFromParcel(Parcel in) {
		return new PointGroupSet(in, null);
	}

	public PointGroupSet[] newArray(int size) {
		return new PointGroupSet[size];
	}
}
