/*
 * A bookmark or folder row held as a mutable record with public fields. It can be filled from a
 * database Cursor row, created empty and set field by field, or moved between components through a
 * Parcel using CREATOR.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Bookmark implements Parcelable {

    public static final Parcelable.Creator<Bookmark> CREATOR;

    static {
        // Android needs this static CREATOR to rebuild a Bookmark from a Parcel. It calls the
        // private Parcel constructor.
        CREATOR = new BookmarkCreator();
    }

    public long id;

    public String title;

    public String url;

    public long folderId;

    public int folderFlag;

    public int priority;

    /**
     * Only a flag of exactly 1 marks a folder. 0, or any other stored value, counts as a plain
     * bookmark.
     */
    public boolean isFolder() {
        return folderFlag == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. If either one
        // is reordered, values land in the wrong fields when read back.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(folderId);
        dest.writeInt(folderFlag);
        dest.writeInt(priority);
    }

    public Bookmark() {
    }

    /**
     * The Cursor must already be positioned on a row. getColumnIndex returns -1 for a column
     * missing from the projection, and then that field keeps its default of 0 or null. A query
     * that selects only "title", for example, gives a Bookmark with id 0.
     */
    public Bookmark(Cursor cursor) {
        int colId = cursor.getColumnIndex("_id");
        if (colId >= 0) {
            id = cursor.getLong(colId);
        }
        int colTitle = cursor.getColumnIndex("title");
        if (colTitle >= 0) {
            title = cursor.getString(colTitle);
        }
        int colUrl = cursor.getColumnIndex("url");
        if (colUrl >= 0) {
            url = cursor.getString(colUrl);
        }
        int colFolderId = cursor.getColumnIndex("folder_id");
        if (colFolderId >= 0) {
            folderId = cursor.getLong(colFolderId);
        }
        int colIsFolder = cursor.getColumnIndex("is_folder");
        if (colIsFolder >= 0) {
            folderFlag = cursor.getInt(colIsFolder);
        }
        int colPriority = cursor.getColumnIndex("priority");
        if (colPriority >= 0) {
            priority = cursor.getInt(colPriority);
        }
    }

    private Bookmark(Parcel in) {
        id = in.readLong();
        title = in.readString();
        url = in.readString();
        folderId = in.readLong();
        folderFlag = in.readInt();
        priority = in.readInt();
    }

    private static class BookmarkCreator implements Parcelable.Creator<Bookmark> {

        public BookmarkCreator() {
        }

        @Override
        public Bookmark createFromParcel(Parcel source) {
            return new Bookmark(source);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    }
}
