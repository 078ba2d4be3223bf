/*
 * Parses a search-suggestion response made of an "@id", an optional "@query" echo and a required
 * "Result" list of suggestion entries. Each entry has a non-empty Suggest text and Url. The outer
 * constructor checks the id and copies the list, and each ResultJson checks its own two fields
 * when Jackson builds it.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchSuggestJson {

    private final String mId;
    private final String mQuery;
    private final List<ResultJson> mResults;

    @JsonCreator
    public SearchSuggestJson(
        @JsonProperty(value = "@query") String query,
        @JsonProperty(required = true, value = "@id") String id,
        @JsonProperty(required = true, value = "Result") List<ResultJson> results
        ) {
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("@id must not be null or empty");
        }

        // Copies into a new ArrayList so it is separate from the list Jackson built. getResult
        // returns this copy directly, so callers share it and can modify it.
        mResults = new ArrayList<>(results);
        mQuery = query;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getQuery() {
        return mQuery;
    }

    public List<ResultJson> getResult() {
        return mResults;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        private final String mSuggest;
        private final String mUrl;

        @JsonCreator
        public ResultJson(
            @JsonProperty(required = true, value = "Suggest") String suggest,
            @JsonProperty(required = true, value = "Url") String url
        ) {
            // Both checks use TextUtils.isEmpty, so null and "" fail while " " passes.
            if (TextUtils.isEmpty(suggest)) {
                throw new IllegalArgumentException("suggest must not be null or empty");
            }

            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null or empty");
            }

            mSuggest = suggest;
            mUrl = url;
        }

        public String getSuggest() {
            return mSuggest;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
