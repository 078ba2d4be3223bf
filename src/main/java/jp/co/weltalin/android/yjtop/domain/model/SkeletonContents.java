/*
 * Pairs a URL with an HTML string; empty() returns a new instance with both set to empty strings
 * rather than null, so the getters give non-null values for it.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class SkeletonContents implements Serializable {

    private final static long serialVersionUID = -8903239038485991571L;

    private final String mUrl;
    private final String mHtml;

    public SkeletonContents(@NonNull String url, @NonNull String html) {
        mUrl = url;
        mHtml = html;
    }

    public static SkeletonContents empty() {
        return new SkeletonContents("", "");
    }

    public String getHtml() {
        return mHtml;
    }

    public String getUrl() {
        return mUrl;
    }

}
