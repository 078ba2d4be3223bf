/*
 * Holds the result of a version check (texts, link, update flags, dialog type and a list of
 * buttons) and turns it into an Android Parcel and back. writeToParcel writes the fields in a
 * fixed order, and the private constructor, reached through CREATOR, reads them back in that same
 * order, so any field added or moved must change in both places.
 */
package jp.co.weltalin.android.yjtop.versioncheck.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppVersion implements Parcelable {

    public String version;
    public String title;
    public String message;
    public String url;
    public boolean updateAvailable;
    public boolean forceUpdate;
    /**
     * Starts at -1 rather than 0 until something assigns it, and the value passes through the
     * parcel unchanged.
     */
    public int dialogType = -1;
    public List<ButtonAction> buttonActions = new ArrayList<>();

    public AppVersion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(url);
        // The booleans travel as ints, and the reader treats only 1 as true.
        dest.writeInt(updateAvailable ? 1 : 0);
        dest.writeInt(forceUpdate ? 1 : 0);
        dest.writeInt(dialogType);
        // writeList writes each ButtonAction with its type, so the reader needs ButtonAction's
        // class loader to find its CREATOR.
        dest.writeList(buttonActions);
    }

    private AppVersion(Parcel p) {
        readFromParcel(p);
    }

    private void readFromParcel(Parcel src) {
        version = src.readString();
        title = src.readString();
        message = src.readString();
        url = src.readString();
        updateAvailable = (src.readInt() == 1);
        forceUpdate = (src.readInt() == 1);
        dialogType = src.readInt();
        // readList appends to the list, which is still empty from its field initializer at this
        // point, so the result holds only the parceled buttons.
        src.readList(buttonActions, ButtonAction.class.getClassLoader());
    }

    public static final Creator<AppVersion> CREATOR = new Creator<AppVersion>() {
        @Override
        public AppVersion createFromParcel(Parcel source) {
            return new AppVersion(source);
        }

        @Override
        public AppVersion[] newArray(int size) {
            return new AppVersion[size];
        }
    };
}
