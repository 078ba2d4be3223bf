package jp.co.weltalin.android.stream.common.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This Creator rebuilds the state from a parcel by delegating to the Parcel constructor.
 */
final class CarouselLayoutManager$SavedState$1 implements Parcelable.Creator<CarouselLayoutManager$SavedState> {
    CarouselLayoutManager$SavedState$1() {
    }

    public CarouselLayoutManager$SavedState createFromParcel(Parcel in) {
        return new CarouselLayoutManager$SavedState(in);
    }

    public CarouselLayoutManager$SavedState[] newArray(int size) {
        return new CarouselLayoutManager$SavedState[size];
    }
}
