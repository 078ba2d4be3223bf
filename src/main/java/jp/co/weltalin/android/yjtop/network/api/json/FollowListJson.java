/*
 * Maps the follow-list response onto Jackson objects: a root holding one required ResultSet, which
 * holds paging counters and a list of theme entries. The root and ResultSet constructors reject a
 * JSON null for their child, and each entry rejects a null or empty id, name, image URL or update
 * time. Any such failure aborts the whole parse.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the follow-list response; keys other than "ResultSet" are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowListJson {

    @NonNull
    private final ResultSetJson mResultSetJson;

    @JsonCreator
    public FollowListJson(
            @JsonProperty(value = "ResultSet", required = true) ResultSetJson resultSetJson) {
        // Catches an explicit JSON null for "ResultSet", which the required flag alone lets
        // through.
        if (resultSetJson == null) {
            throw new IllegalArgumentException("resultSetJson must not be null");
        }

        this.mResultSetJson = resultSetJson;
    }

    @NonNull
    public ResultSetJson getResultSetJson() {
        return mResultSetJson;
    }

    /**
     * All four keys are marked required; the counters are kept as given and not checked against
     * the list size.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {
        private final int mFirstResultPosition;
        private final int mTotalResultsReturned;
        private final int mTotalResultsAvailable;
        @NonNull
        private final List<ResultJson> mResultJsons;

        @JsonCreator
        public ResultSetJson(
                @JsonProperty(value = "@totalResultsReturned", required = true) int totalResultsReturned,
                @JsonProperty(value = "@totalResultsAvailable", required = true) int totalResultsAvailable,
                @JsonProperty(value = "@firstResultPosition", required = true) int firstResultPosition,
                @JsonProperty(value = "Result", required = true) List<ResultJson> resultJsons) {
            // The list is kept as the object Jackson passed in, without a copy.
            if (resultJsons == null) {
                throw new IllegalArgumentException("resultJsons must not be null");
            }
            this.mFirstResultPosition = firstResultPosition;
            this.mTotalResultsReturned = totalResultsReturned;
            this.mTotalResultsAvailable = totalResultsAvailable;
            this.mResultJsons = resultJsons;
        }

        public int getFirstResultPosition() {
            return mFirstResultPosition;
        }

        /**
         * Returns a new ArrayList on each call, so changes made by a caller never reach the stored
         * list.
         */
        @NonNull
        public List<ResultJson> getResultJsons() {
            return new ArrayList<>(mResultJsons);
        }

        public int getTotalResultsAvailable() {
            return mTotalResultsAvailable;
        }

        public int getTotalResultsReturned() {
            return mTotalResultsReturned;
        }
    }

    /**
     * One followed theme; the two int fields are not final, but this class assigns them only in
     * the constructor.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {
        @NonNull
        private final String mImageUrl;
        @NonNull
        private final String mId;
        @NonNull
        private final String mName;
        private int mIsFollow;
        @NonNull
        private final String mUpdateTime;
        private int mFollowUserNum;

        /**
         * These keys are not marked required, so an absent string arrives as null and is caught by
         * the checks below, and an absent int binds as 0.
         */
        @JsonCreator
        public ResultJson(@NonNull @JsonProperty("Id") String id,
                @NonNull @JsonProperty("Name") String name,
                @NonNull @JsonProperty("ImageUrl") String imageUrl,
                @NonNull @JsonProperty("UpdateTime") String updateTime,
                @JsonProperty("IsFollow") int isFollow,
                @JsonProperty("FollowUserNum") int followUserNum) {

            // TextUtils.isEmpty treats null and "" alike, so both fail construction.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null");
            }

            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("name must not be null");
            }

            if (TextUtils.isEmpty(imageUrl)) {
                throw new IllegalArgumentException("imageUrl must not be null");
            }

            if (TextUtils.isEmpty(updateTime)) {
                throw new IllegalArgumentException("updateTime must not be null");
            }
            this.mImageUrl = imageUrl;
            this.mId = id;
            this.mName = name;
            this.mIsFollow = isFollow;
            this.mUpdateTime = updateTime;
            this.mFollowUserNum = followUserNum;
        }

        /**
         * フォローユーザ数
         */
        public int getFollowUserNum() {
            return mFollowUserNum;
        }

        @NonNull
        public String getId() {
            return mId;
        }

        @NonNull
        public String getImageUrl() {
            return mImageUrl;
        }

        /**
         * フォロー状態
         */
        public int getIsFollow() {
            // Returns the raw integer from "IsFollow"; it is not turned into a boolean here.
            return mIsFollow;
        }

        @NonNull
        public String getName() {
            return mName;
        }

        /**
         * テーマ（記事）の最終更新日時
         */
        @NonNull
        public String getUpdateTime() {
            // Kept as the raw string from the response; nothing here parses it.
            return mUpdateTime;
        }


    }
}
