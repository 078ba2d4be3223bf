package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TopLink implements Serializable {

    private static final long serialVersionUID = -7942448585647589806L;

    /**
     * Stored as the width and height when the type has no image, so callers can tell that no size
     * exists.
     */
    public static final float INVALID_SIZE = -1f;

    private final Level mLevel;
    private final String mId;
    private final Type mType;
    private final String mTitle;
    private final String mUrl;
    private final String mImageUrl;
    private final float mImageWidth;
    private final float mImageHeight;
    private final String mCopyright;
    private final boolean mIsCritical;

    public TopLink(@NonNull Level level, String title, String url, @NonNull String id, @NonNull Type type, String copyright, String imageUrl, float imageWidth, float imageHeight) {
        // Shorter form that sets the critical flag to false.
        this(level, title, url, id, type, copyright, imageUrl, imageWidth, imageHeight, false);
    }

    public TopLink(@NonNull Level level, String title, String url, @NonNull String id, @NonNull Type type, String copyright, String imageUrl, float imageWidth, float imageHeight, boolean isCritical) {
        // Example: LARGE_IMAGE has hasTitle false, so a null title passes, while TEXT with an
        // empty title throws.
        if (type.hasTitle && TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("mTitle must not be null or empty");
        }
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id must not be null or empty");
        }

        mLevel = level;
        mTitle = title;
        mUrl = url;
        mId = id;
        mType = type;
        mCopyright = copyright;
        mIsCritical = isCritical;

        // Image values are checked only for image types; for other types any image URL and sizes
        // passed in are ignored and replaced by null and INVALID_SIZE.
        if (type.hasImage) {
            if (TextUtils.isEmpty(imageUrl)) {
                throw new IllegalArgumentException("imageUrl must not be null or empty");
            }
            // Zero is rejected as well as negatives; for example, width 100 with height 0 throws.
            if (imageWidth <= 0f || imageHeight <= 0f) {
                throw new IllegalArgumentException("imageWidth/imageHeight must not be negative");
            }

            mImageUrl = imageUrl;
            mImageWidth = imageWidth;
            mImageHeight = imageHeight;
        } else {
            mImageUrl = null;
            mImageWidth = INVALID_SIZE;
            mImageHeight = INVALID_SIZE;
        }
    }

    public String getCopyright() {
        return mCopyright;
    }

    public String getId() {
        return mId;
    }

    public float getImageHeight() {
        return mImageHeight;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public float getImageWidth() {
        return mImageWidth;
    }

    public Level getLevel() {
        return mLevel;
    }

    public String getTitle() {
        return mTitle;
    }

    public Type getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isCritical() {
        return mIsCritical;
    }

    public enum Type {

        /**
         * Each constant takes a string code, then hasImage, then hasTitle; TEXT is the only type
         * without an image, and LARGE_IMAGE the only one without a title.
         */
        TEXT("0", false, true),
        TEXT_AND_SMALL_IMAGE("1", true, true),
        TEXT_AND_LARGE_IMAGE("2", true, true),
        LARGE_IMAGE("3", true, false);

        public final String value;
        public final boolean hasImage;
        public final boolean hasTitle;

        Type(String value, boolean hasImage, boolean hasTitle) {
            this.value = value;
            this.hasImage = hasImage;
            this.hasTitle = hasTitle;
        }

        @Nullable
        public static Type from(String value) {
            for (Type type : Type.values()) {
                // TextUtils.equals handles null, so a null code falls through to the null return.
                if (TextUtils.equals(type.value, value)) {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * Level codes are parsed the same way as Type codes, and an unknown or null code gives null.
     */
    public enum Level {

        INFO("info"),
        FATAL("fatal");

        public final String value;

        Level(String value) {
            this.value = value;
        }

        @Nullable
        public static Level from(String value) {
            for (Level level : Level.values()) {
                if (TextUtils.equals(level.value, value)) {
                    return level;
                }
            }

            return null;
        }
    }
}
