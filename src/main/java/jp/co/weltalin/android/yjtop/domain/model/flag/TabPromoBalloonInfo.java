/*
 * Describes a promotional balloon for a tab: which tab it targets, its message, a colour, an id
 * and a view count, all fixed at construction. The constructor throws IllegalArgumentException for
 * bad input, so any instance it builds has non-empty tab, message and id strings and a count of
 * zero or more.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag;

import android.text.TextUtils;

import java.io.Serializable;

public class TabPromoBalloonInfo implements Serializable {

    private static final long serialVersionUID = -7061077713330904285L;

    private final String mTargetTab;
    private final String mMessage;
    private final ColorType mColorType;
    private final String mId;
    private final int mViewCount;

    public TabPromoBalloonInfo(String targetTab, String message, ColorType colorType,
                               String id, int viewCount) {
        // TextUtils.isEmpty treats both null and "" as empty. colorType is never checked, so a
        // null colour is stored as is.
        if (TextUtils.isEmpty(targetTab)) {
            throw new IllegalArgumentException("targetTab must not be empty");
        }
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("message must not be empty");
        }
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id must not be empty");
        }
        if (viewCount < 0) {
            throw new IllegalArgumentException("ViewCount must not be negative");
        }
        mTargetTab = targetTab;
        mMessage = message;
        mColorType = colorType;
        mId = id;
        mViewCount = viewCount;
    }

    public ColorType getColorType() {
        return mColorType;
    }

    public String getId() {
        return mId;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTargetTab() {
        return mTargetTab;
    }

    public int getViewCount() {
        return mViewCount;
    }

    public enum ColorType {
        WHITE(0), BLUE(1);

        final int mValue;

        ColorType(int value) {
            mValue = value;
        }

        /**
         * Maps a stored number back to a colour: 0 gives WHITE, 1 gives BLUE, and any other value,
         * such as 2, gives null. The constructor accepts that null unchecked.
         */
        public static ColorType from(int value) {
            for (ColorType colorType : ColorType.values()) {
                if (colorType.mValue == value) {
                    return colorType;
                }
            }
            return null;
        }
    }
}
