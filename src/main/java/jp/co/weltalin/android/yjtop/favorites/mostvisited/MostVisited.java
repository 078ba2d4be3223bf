/*
 * Mutable record of one most-visited page (row id, title, url, timestamp and visit count). It can
 * be built from a database cursor row and passed between components as a Parcelable. The cursor
 * constructor reads each column by name and leaves a field at its default when that column is
 * absent. The parcel constructor and writeToParcel must keep the same field order, because the
 * parcel is read back by position.
 */
package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MostVisited implements Parcelable {

    public long rowId;
    public String title;
    public String url;
    public long timestamp;
    public float visitCount;

    public MostVisited() {
    }

    public MostVisited(Cursor cursor) {
        int index;

        index = cursor.getColumnIndex("_id");
        // getColumnIndex returns -1 for a missing column. For example, a cursor without "count"
        // leaves visitCount at 0 and one without "title" leaves title null.
        if (0 <= index) {
            rowId = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("title");
        if (0 <= index) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("url");
        if (0 <= index) {
            url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("timestamp");
        if (0 <= index) {
            timestamp = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("count");
        if (0 <= index) {
            visitCount = cursor.getFloat(index);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: long, string, string, long,
     * float.
     */
    private MostVisited(Parcel parcel) {
        rowId = parcel.readLong();
        title = parcel.readString();
        url = parcel.readString();
        timestamp = parcel.readLong();
        visitCount = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(rowId);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeLong(timestamp);
        parcel.writeFloat(visitCount);
    }

    public static final Parcelable.Creator<MostVisited> CREATOR
            = new Parcelable.Creator<MostVisited>() {

        @Override
        public MostVisited createFromParcel(Parcel parcel) {
            return new MostVisited(parcel);
        }

        @Override
        public MostVisited[] newArray(int i) {
            return new MostVisited[i];
        }
    };
}
