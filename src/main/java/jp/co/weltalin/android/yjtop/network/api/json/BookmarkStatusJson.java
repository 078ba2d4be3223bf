/*
 * Status block of a bookmark list response, read by BookmarkListJson from its Status key, holding
 * four integers stored unchanged.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookmarkStatusJson {
    private final int mStatus;
    private final int mCount;
    private final int mStart;
    private final int mTotal;

    /**
     * Status, Count, Start and Total are all marked required; unknown extra keys are ignored.
     */
    @JsonCreator
    public BookmarkStatusJson(@JsonProperty(value = "Status", required = true) int status,
            @JsonProperty(value = "Count", required = true) int count, @JsonProperty(value = "Start", required = true) int start, @JsonProperty(value = "Total", required = true) int total) {
        mStatus = status;
        mCount = count;
        mStart = start;
        mTotal = total;
    }

    public int getCount() {
        return mCount;
    }

    public int getStart() {
        return mStart;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getTotal() {
        return mTotal;
    }
}
