/*
 * Immutable, serializable description of a skeleton stream tab read from JSON: its id, title,
 * content URL, cache lifetime in seconds and previous position. Jackson builds it through the
 * validating factory, which rejects bad input with IllegalArgumentException, and AutoValue
 * supplies the concrete class.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.io.Serializable;

import jp.co.weltalin.android.yjtop.domain.model.StreamCategory;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class SkeletonTabInfo implements Serializable {

    @JsonProperty("id")
    public abstract String getId();

    @JsonProperty("title")
    public abstract String getTitle();

    @JsonProperty("contentsUrl")
    public abstract String getContentsUrl();

    @JsonProperty("cacheTimeSec")
    public abstract int getCacheTimeSec();

    @JsonProperty("prevPosition")
    public abstract String getPrevPosition();

    /**
     * Checks run in order, so the first failing field decides the exception message; prevPosition
     * is passed through unchecked and may be null or empty.
     */
    @SuppressWarnings("unused")
    @JsonCreator
    public static SkeletonTabInfo create(@JsonProperty("id") String id,
                                         @JsonProperty("title") String title,
                                         @JsonProperty("contentsUrl") String contentsUrl,
                                         @JsonProperty("cacheTimeSec") int cacheTimeSec,
                                         @JsonProperty("prevPosition") String prevPosition) {
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id must not be empty");
        }
        // The id must also resolve through StreamCategory.from to a Skeleton category; an id for
        // any other category is rejected.
        if (!(StreamCategory.from(id) instanceof StreamCategory.Skeleton)) {
            throw new IllegalArgumentException("id must be convertible to Skeleton class");
        }
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("title must not be empty");
        }
        if (TextUtils.isEmpty(contentsUrl)) {
            throw new IllegalArgumentException("contentsUrl must not be empty");
        }
        // Zero is rejected as well as negatives, so the cache time is at least one second.
        if (cacheTimeSec <= 0) {
            throw new IllegalArgumentException("cacheTime must not be negative");
        }

        return new AutoValue_SkeletonTabInfo(id, title, contentsUrl, cacheTimeSec, prevPosition);
    }

    /**
     * Pins the serialization version id instead of letting the JVM compute one from the class
     * shape.
     */
    private static final long serialVersionUID = 8435359497594940878L;
}
