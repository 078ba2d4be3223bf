/*
 * Immutable, serializable record of one trending search query with its link, related words, media
 * flag and rank change. The constructor rejects a null or empty query or url and swaps a null
 * related-word list for an empty one, so getQuery, getUrl and getRelatedWords never return null.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuzzWord implements Serializable {

    private static final long serialVersionUID = -707968804075438458L;

    /**
     * Threshold for isBurstRanking; a rank change of exactly 10 already counts as a burst.
     */
    private static final float BURST_RANKING_LOWER_LIMIT = 10;

    private final String mBuzzTime;
    private final String mQuery;
    private final String mUrl;
    private final List<String> mRelatedWords;
    private final float mRankDiff;
    private final boolean mHasMedia;

    public BuzzWord(String buzzTime,
                    String query,
                    String url,
                    List<String> relatedWords,
                    float rankDiff,
                    boolean hasMedia) {

        if (TextUtils.isEmpty(query)) {
            throw new IllegalArgumentException("query must not be null or empty");
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url must not be null or empty");
        }

        mBuzzTime = buzzTime;
        mQuery = query;
        mUrl = url;
        mRelatedWords = relatedWords != null ? relatedWords : Collections.<String>emptyList();
        mRankDiff = rankDiff;
        mHasMedia = hasMedia;
    }

    public String getBuzzTime() {
        return mBuzzTime;
    }

    public String getQuery() {
        return mQuery;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Example: rankDiff 12.5 gives true, 10.0 gives true, 9.9 gives false.
     */
    public boolean isBurstRanking() {
        return mRankDiff >= BURST_RANKING_LOWER_LIMIT;
    }

    /**
     * A new ArrayList on each call, so callers may edit the result without touching the stored
     * list.
     */
    public List<String> getRelatedWords() {
        return new ArrayList<>(mRelatedWords);
    }

    public boolean hasMedia() {
        return mHasMedia;
    }
}
