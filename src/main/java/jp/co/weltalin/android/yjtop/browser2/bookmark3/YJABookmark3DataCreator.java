/*
 * Builds YJABookmark3Data objects from parcels for the CREATOR field by delegating to its
 * package-private parcel constructor, and allocates typed arrays of them.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.os.Parcel;
import android.os.Parcelable;

final class YJABookmark3DataCreator implements Parcelable.Creator<YJABookmark3Data> {

    YJABookmark3DataCreator() {
    }

    @Override
    public YJABookmark3Data createFromParcel(Parcel parcel) {
        return new YJABookmark3Data(parcel);
    }

    @Override
    public YJABookmark3Data[] newArray(int size) {
        return new YJABookmark3Data[size];
    }

}
