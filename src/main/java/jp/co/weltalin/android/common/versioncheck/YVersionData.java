/*
 * Holds one parsed update notice (texts, version strings, start date, update flags, alert type,
 * button keys and the raw XML) and passes it between components as a Parcelable, for example
 * inside the service's broadcast extras. writeToParcel and readFromParcel must keep the same field
 * order, because the Parcel carries no field names.
 */
package jp.co.weltalin.android.common.versioncheck;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class YVersionData implements Parcelable {
    /**
     * アラートタイプ: 強制アップデート
     */
    public static final int FORCE = 0;
    /**
     * アラートタイプ: 事前告知
     */
    public static final int PREANNOUNCE = 1;
    /**
     * アラートタイプ: お知らせ
     */
    public static final int NOTICE = 2;
    public String title;
    public String message;
    public String minOsVersion;
    public String latestAppVersion;
    /**
     * 通知開始日
     */
    public String startDate;
    /**
     * アップデートがあるかどうか
     */
    public boolean hasUpdate = false;
    /**
     * 新しいアップデートがあるかどうか
     */
    public boolean hasNewUpdate = false;
    /**
     * Meant to hold FORCE, PREANNOUNCE or NOTICE; it is -1 until set.
     */
    public int notificacionType = -1;
    /**
     * ボタン表示用のキーのリスト
     */
    public List buttonData;
    /**
     * 元のXML文字列
     */
    public String xmlString;

    /**
     * Sets every string to empty and creates an empty list, so that readFromParcel can fill
     * buttonData in place.
     */
    YVersionData() {
        title = "";
        message = "";
        minOsVersion = "";
        latestAppVersion = "";
        startDate = "";
        buttonData = new ArrayList();
        xmlString = "";
    }

    YVersionData(final Parcel source) {
        this();
        readFromParcel(source);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public YVersionData createFromParcel(Parcel source) {
            return new YVersionData(source);
        }

        @Override
        public YVersionData[] newArray(int size) {
            return new YVersionData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(minOsVersion);
        dest.writeString(latestAppVersion);
        dest.writeString(startDate);
        // Booleans are written as 1 or 0; readFromParcel treats only 1 as true.
        dest.writeInt(hasUpdate ? 1 : 0);
        dest.writeInt(hasNewUpdate ? 1 : 0);
        dest.writeInt(notificacionType);
        dest.writeList(buttonData);
        dest.writeString(xmlString);
    }

    private void readFromParcel(final Parcel source) {
        title = source.readString();
        message = source.readString();
        minOsVersion = source.readString();
        latestAppVersion = source.readString();
        startDate = source.readString();
        hasUpdate = (source.readInt() == 1);
        hasNewUpdate = (source.readInt() == 1);
        notificacionType = source.readInt();
        // readList appends into the list created by this(), using this class's loader to rebuild
        // its elements.
        source.readList(buttonData, getClass().getClassLoader());
        xmlString = source.readString();
    }
}
