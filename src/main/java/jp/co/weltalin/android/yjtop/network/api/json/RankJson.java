/*
 * Binds the rank response to its nested feed object, keeping only the feed's "updated" string.
 * Both types are immutable and compare by value: RankJson's equality and hash come from its
 * FeedJson, which in turn uses only the updated string, and unknown JSON keys are ignored.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankJson {

    private final FeedJson mFeed;

    @JsonCreator
    public RankJson(@JsonProperty(required = true, value = "feed") FeedJson feed) {
        mFeed = feed;
    }

    public FeedJson getFeed() {
        return mFeed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class comparison makes a subclass instance never equal to a RankJson, which
        // keeps equals symmetric.
        if (o == null || RankJson.class != o.getClass()) {
            return false;
        }
        RankJson that = (RankJson) o;
        // Two ranks are equal exactly when their feeds are equal, that is, when their updated
        // strings match.
        return mFeed.equals(that.mFeed);
    }

    @Override
    public int hashCode() {
        // Derived from the same single field as equals, so equal ranks always share a hash code.
        return mFeed.hashCode();
    }

    @Override
    public String toString() {
        return "RankJson{" +
                "mFeed=" + mFeed +
                '}';
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FeedJson {

        private final String mUpdated;

        /**
         * The feed's "updated" value is kept as the raw string with no parsing.
         */
        @JsonCreator
        public FeedJson(@JsonProperty(required = true, value = "updated") String updated) {
            mUpdated = updated;
        }

        public String getUpdated() {
            return mUpdated;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || FeedJson.class != o.getClass()) {
                return false;
            }
            FeedJson feedJson = (FeedJson) o;
            // Equality depends only on the updated string, compared by String.equals.
            return mUpdated.equals(feedJson.mUpdated);
        }

        @Override
        public int hashCode() {
            // Matches equals by hashing the same string.
            return mUpdated.hashCode();
        }

        @Override
        public String toString() {
            return "FeedJson{" +
                    "mUpdated='" + mUpdated + '\'' +
                    '}';
        }
    }
}
