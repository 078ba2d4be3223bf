/*
 * Maps the follow-status response onto Jackson objects: a required theme, a required follower
 * count and an optional author. The root creator rejects a null theme, and the theme creator
 * rejects a null or empty id, type or update time, which fails the whole parse. The author is
 * taken as sent, with both fields optional.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Root of the status response; keys other than Author, Theme and FollowNum are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowStatusJson {

    /**
     * Null when "Author" is absent or null, so callers must check.
     */
    @Nullable
    private final AuthorJson mAuthor;
    @NonNull
    private final ThemeJson mTheme;
    /**
     * Follower count bound from "FollowNum"; the value is not range-checked.
     */
    private final int mFollowNum;

    @JsonCreator
    public FollowStatusJson(@Nullable @JsonProperty("Author") AuthorJson author,
            @JsonProperty(value = "Theme", required = true) ThemeJson theme,
            @JsonProperty(value = "FollowNum", required = true) int followNum) {

        // Only the theme is checked; the author may be null.
        if (theme == null) {
            throw new IllegalArgumentException("theme must not be null");
        }

        this.mAuthor = author;
        this.mTheme = theme;
        this.mFollowNum = followNum;
    }

    @Nullable
    public AuthorJson getAuthor() {
        return mAuthor;
    }

    public int getFollowNum() {
        return mFollowNum;
    }

    @NonNull
    public ThemeJson getTheme() {
        return mTheme;
    }

    /**
     * Identifies the theme by id and type; all three strings must be present and non-empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ThemeJson {
        @NonNull
        private final String mId;
        @NonNull
        private final String mType;
        @NonNull
        private final String mUpdateTime;

        @JsonCreator
        public ThemeJson(@NonNull @JsonProperty(value = "Id", required = true) String id,
                @NonNull @JsonProperty(value = "Type", required = true) String type,
                @NonNull @JsonProperty(value = "UpdateTime", required = true) String updateTime) {
            // Each check rejects both null and "", so the getters always return non-empty strings.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null");
            }

            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("type must not be null");
            }

            if (TextUtils.isEmpty(updateTime)) {
                throw new IllegalArgumentException("updateTime must not be null");
            }

            this.mId = id;
            this.mType = type;
            this.mUpdateTime = updateTime;
        }

        @NonNull
        public String getId() {
            return mId;
        }

        @NonNull
        public String getType() {
            return mType;
        }

        @NonNull
        public String getUpdateTime() {
            return mUpdateTime;
        }

    }

    /**
     * Optional author details; either string may be null and neither is checked.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AuthorJson {
        @Nullable
        private final String mName;
        @Nullable
        private final String mEmail;

        @JsonCreator
        public AuthorJson(@Nullable @JsonProperty("Name") String name,
                @Nullable @JsonProperty("Email") String email) {
            this.mName = name;
            this.mEmail = email;
        }

        @Nullable
        public String getEmail() {
            return mEmail;
        }

        @Nullable
        public String getName() {
            return mName;
        }

    }

}
