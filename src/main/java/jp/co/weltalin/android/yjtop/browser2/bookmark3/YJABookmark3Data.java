/*
 * Holds one bookmark or bookmark folder as public mutable fields and carries it between components
 * as a Parcelable. The two public constructors pick the kind, and the parcel constructor rebuilds
 * an instance through readFromParcel. writeToParcel and readFromParcel must walk the eight fields
 * in the same order and with the same types.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * ブックマークとブックマークフォルダーのデータ
 */
public class YJABookmark3Data implements Parcelable {
    /** ID */
    public long id;
    /** フォルダー or ブックマーク */
    public boolean isFolder;
    /** タイトル */
    public String title = "";
    /** URL */
    public String url = "";
    /** ファビコンが存在するか */
    public boolean hasFavicon = false;
    /** ファビコン */
    public Bitmap favicon = null;
    /** フォルダーのID */
    public long folderId = 0;
    /** 空白ページか */
    public boolean isBlank = false;

    /**
     * ブックマークフォルダーのデータを生成します
     * @param id ID
     * @param title タイトル
     */
    public YJABookmark3Data(final long id, final String title) {
        this.id = id;
        // A folder keeps url at its empty default, folderId at 0 and hasFavicon false.
        this.isFolder = true;
        this.title = title;
    }

    /**
     * ブックマークのデータを生成します。<br />
     * @param id ID
     * @param title タイトル
     * @param url URL
     * @param hasFavicon ファビコンが存在するか
     * @param folderId フォルダーのID
     */
    public YJABookmark3Data(
            final long id,
            final String title, final String url, final boolean hasFavicon,
            final long folderId
    ) {
        this.id = id;
        this.isFolder = false;
        this.title = title;
        this.url = url;
        this.hasFavicon = hasFavicon;
        this.folderId = folderId;
    }

    /**
     * Package-private; YJABookmark3DataCreator calls it to rebuild an object from a parcel.
     */
    YJABookmark3Data(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        // Booleans travel as ints, 1 for true and 0 for false, and are read back by comparing with
        // 1.
        dest.writeInt(isFolder ? 1 : 0);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(hasFavicon ? 1 : 0); //boolean型
        // A null favicon is written as a null marker and comes back as null.
        dest.writeParcelable(favicon, 0);
        dest.writeLong(folderId);
        dest.writeInt(isBlank ? 1 : 0); //boolean型
    }

    public static final Parcelable.Creator CREATOR = new YJABookmark3DataCreator();

    private void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        isFolder = (parcel.readInt() == 1);
        title = parcel.readString();
        url = parcel.readString();
        hasFavicon = (parcel.readInt() == 1); //boolean型
        favicon = (Bitmap)parcel.readParcelable(Bitmap.class.getClassLoader());
        folderId = parcel.readLong();
        isBlank = (parcel.readInt() == 1); //boolean型
    }
}
