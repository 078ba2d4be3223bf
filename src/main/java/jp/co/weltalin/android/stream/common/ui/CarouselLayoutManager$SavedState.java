/*
 * Holds a carousel anchor's adapter position and pixel offset and carries them through a Parcel,
 * writing position before offset. The copy constructor lets a pending state be saved again as a
 * separate object.
 */
package jp.co.weltalin.android.stream.common.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * スクロール位置保存用コンテナ
 */
class CarouselLayoutManager$SavedState implements Parcelable {
    int position;
    int offset;

    public CarouselLayoutManager$SavedState() {
    }

    /**
     * Reads in the same order writeToParcel writes; changing one order without the other swaps the
     * two values.
     */
    CarouselLayoutManager$SavedState(Parcel in) {
        position = in.readInt();
        offset = in.readInt();
    }

    public CarouselLayoutManager$SavedState(CarouselLayoutManager$SavedState other) {
        position = other.position;
        offset = other.offset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(offset);
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds the state from a Parcel.
     */
    public static final Parcelable.Creator<CarouselLayoutManager$SavedState> CREATOR
            = new SavedStateCreator();

    static final class SavedStateCreator implements Parcelable.Creator<CarouselLayoutManager$SavedState> {
        SavedStateCreator() {
        }

        public CarouselLayoutManager$SavedState createFromParcel(Parcel in) {
            return new CarouselLayoutManager$SavedState(in);
        }

        public CarouselLayoutManager$SavedState[] newArray(int size) {
            return new CarouselLayoutManager$SavedState[size];
        }
    }
}
