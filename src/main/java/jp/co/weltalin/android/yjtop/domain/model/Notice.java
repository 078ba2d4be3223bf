/*
 * Immutable, serializable notice made of a title, a URL and an id, each required to be non-empty.
 * Equality and hash code cover all three fields, so notices compare by value in lists and sets.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Notice implements Serializable {

    private static final long serialVersionUID = -4899857545220999186L;

    @NonNull
    private final String mTitle;
    @NonNull
    private final String mUrl;
    @NonNull
    private final String mId;

    /**
     * Each check rejects both null and "" through TextUtils.isEmpty, so the getters of a
     * constructed notice return non-empty text.
     */
    public Notice(@NonNull String title, @NonNull String url, @NonNull String id) {

        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("title must not be null or empty");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url must not be null or empty");
        }
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id must not be null or empty");
        }

        mTitle = title;
        mUrl = url;
        mId = id;
    }

    @NonNull
    public String getId() {
        return mId;
    }

    @NonNull
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so an instance of a subclass never equals a Notice.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notice notice = (Notice) o;

        if (!mTitle.equals(notice.mTitle)) return false;
        if (!mUrl.equals(notice.mUrl)) return false;
        return mId.equals(notice.mId);

    }

    /**
     * Uses exactly the fields that equals compares, so equal notices get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = mTitle.hashCode();
        result = 31 * result + mUrl.hashCode();
        result = 31 * result + mId.hashCode();
        return result;
    }
}
