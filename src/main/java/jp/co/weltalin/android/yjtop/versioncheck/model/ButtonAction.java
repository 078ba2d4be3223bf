/*
 * Holds one button's label, link, scheme and icon link, and moves them through a Parcel as four
 * strings. readFromParcel must read them in the same order that writeToParcel writes them, or the
 * values land in the wrong fields.
 */
package jp.co.weltalin.android.yjtop.versioncheck.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ButtonAction implements Parcelable {

    /**
     * Static, so it is never written to or read from the parcel.
     */
    public static final String[] choices = new String[]{"1", "2", "3"};
    public String label;
    public String url;
    public String scheme;
    public String iconUrl;

    public ButtonAction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(url);
        dest.writeString(scheme);
        dest.writeString(iconUrl);
    }

    /**
     * A null string written by writeString comes back as null here.
     */
    private void readFromParcel(Parcel source) {
        label = source.readString();
        url = source.readString();
        scheme = source.readString();
        iconUrl = source.readString();
    }

    private ButtonAction(Parcel in) {
        readFromParcel(in);
    }

    /**
     * AppVersion's readList finds this field through ButtonAction's class loader to rebuild each
     * button.
     */
    public static final Creator<ButtonAction> CREATOR = new Creator<ButtonAction>() {
        @Override
        public ButtonAction createFromParcel(Parcel source) {
            return new ButtonAction(source);
        }

        @Override
        public ButtonAction[] newArray(int size) {
            return new ButtonAction[size];
        }
    };
}
