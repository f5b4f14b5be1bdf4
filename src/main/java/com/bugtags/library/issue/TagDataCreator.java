/*
 * Rebuilds TagData from a Parcel through TagData's Parcel constructor, and makes null-filled
 * arrays of the requested size.
 */
package com.bugtags.library.issue;

import android.os.Parcel;
import android.os.Parcelable;

class TagDataCreator implements Parcelable.Creator<TagData> {
    @Override
    public TagData createFromParcel(Parcel parcel) {
        return new TagData(parcel);
    }

    @Override
    public TagData[] newArray(int size) {
        return new TagData[size];
    }
}
