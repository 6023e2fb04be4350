/*
 * Parcel calls createFromParcel to rebuild one container and newArray to size arrays of them;
 * StrokeContainer(Parcel) must read in writeToParcel's order.
 */
package com.quamera.afterfocus.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a StrokeContainer from the layout that writeToParcel produces.
 */
final class StrokeContainerCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel in) {
        return new StrokeContainer(in);
    }

    public StrokeContainer[] newArray(int size) {
        return new StrokeContainer[size];
    }
}
