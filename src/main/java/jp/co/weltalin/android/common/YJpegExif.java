/*
 * Reads a JPEG's EXIF DateTime tag through YExifInterface and turns it into an android Time,
 * giving null when the tag is absent, empty or unparseable.
 */
package jp.co.weltalin.android.common;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YJpegExif {
    /**
     * Colon-separated date layout used by the EXIF DateTime tag, parsed in the device's default
     * time zone.
     */
    private static SimpleDateFormat DF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    private final YExifInterface _exif;

    /**
     * コンストラクタ
     * 
     * @param filePath JPEGファイルの場所
     */
    public YJpegExif(String filePath) {
        _exif = new YExifInterface(filePath);
    }

    /**
     * JPEGが撮影された日時を取得します。 撮影日時が取得できない場合はnullを返します。
     * 
     * @return JPEGが撮影された日時
     */
    public Time getDateTaken() {
        String s = _exif.getAttribute("DateTime");
        if (s == null || s.length() == 0) {
            return null;
        }

        try {
            Date d = DF.parse(s);

            Time t = new Time();
            t.set(d.getTime());
            return t;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
