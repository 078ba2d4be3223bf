package jp.co.weltalin.android.common;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Exif tags of a JPEG file; a file that cannot be read has no tags.
 */
public class YExifInterface {

    private ExifInterface mExif;

    public YExifInterface(String filePath) {
        try {
            mExif = new ExifInterface(filePath);
        } catch (IOException e) {
            mExif = null;
        }
    }

    /**
     * @return the tag's value, or null when the tag or the file is missing
     */
    public String getAttribute(String tag) {
        return mExif == null ? null : mExif.getAttribute(tag);
    }
}
