/*
 * Maps the follow-feed response onto immutable Jackson objects, nested from the root through
 * ResultSet and Result down to individual feed items, themes and an optional appeal. The root and
 * ResultSet constructors reject a JSON null for their required child, and an exception thrown from
 * any creator fails the whole parse. Result's item list goes through a custom deserializer that
 * reads each entry's "Type" string and picks the content class to bind its "Content" to. Every
 * list is copied into a new ArrayList, or set to an empty list when absent, so getters never
 * return null.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root of the feed response; keys other than "ResultSet" are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowFeedJson {

    @NonNull
    private final ResultSetJson mResultSet;

    @JsonCreator
    public FollowFeedJson(
            @JsonProperty(value = "ResultSet", required = true) ResultSetJson resultSet) {
        // Only a JSON null reaches this check; throwing from the creator aborts the
        // deserialization instead of leaving a half-built object.
        if (resultSet == null) {
            throw new IllegalArgumentException("ResultSet must not be null");
        }
        mResultSet = resultSet;
    }

    @NonNull
    public ResultSetJson getResultSet() {
        return mResultSet;
    }

    /**
     * Paging counters, the follow flag and the optional appeal sit beside the single Result object
     * that holds the items.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {
        @NonNull
        private final ResultJson mResult;
        /**
         * The counters are not required, so an absent key binds as 0 under Jackson's default for
         * primitive creator parameters.
         */
        private final int mTotalResultsAvailable;
        private final int mTotalResultsReturned;
        private final int mFirstResultPosition;
        /**
         * Binds as false when "IsFollowing" is absent.
         */
        private final boolean mIsFollowing;
        /**
         * Null whenever "Appeal" is missing or null; callers must check before use.
         */
        @Nullable
        private final Appeal mAppeal;

        @JsonCreator
        public ResultSetJson(
                @Nullable @JsonProperty(value = "Result", required = true) ResultJson result,
                @JsonProperty("@totalResultsAvailable") int totalResultsAvailable,
                @JsonProperty("@totalResultsReturned") int totalResultsReturned,
                @JsonProperty("@firstResultPosition") int firstResultPosition,
                @JsonProperty("IsFollowing") boolean isFollowing,
                @Nullable @JsonProperty("Appeal") Appeal appeal) {
            // The required flag is on the creator parameter, but an explicit null value still
            // arrives here and is rejected.
            if (result == null) {
                throw new IllegalArgumentException("Result must not be null");
            }
            this.mResult = result;
            this.mTotalResultsAvailable = totalResultsAvailable;
            this.mTotalResultsReturned = totalResultsReturned;
            this.mFirstResultPosition = firstResultPosition;
            this.mIsFollowing = isFollowing;
            this.mAppeal = appeal;
        }

        public Appeal getAppeal() {
            return mAppeal;
        }

        public int getFirstResultPosition() {
            return mFirstResultPosition;
        }

        /**
         * Returns the "Result" object; the getter name differs from the JSON key.
         */
        @NonNull
        public ResultJson getFollowFeed() {
            return mResult;
        }

        public int getTotalResultsAvailable() {
            return mTotalResultsAvailable;
        }

        public int getTotalResultsReturned() {
            return mTotalResultsReturned;
        }

        public boolean isFollowing() {
            return mIsFollowing;
        }
    }

    /**
     * Holds the ordered feed items plus the interruption blocks that are placed among them by
     * position.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {
        @NonNull
        private final List<ContentJson> mContents;
        @NonNull
        private final List<Interruptions> mInterruptions;

        /**
         * Contents is bound through ContentsJsonDeserializer so each item gets a type-specific
         * content class, while Interruptions uses Jackson's default list binding.
         */
        @JsonCreator
        public ResultJson(
                @JsonProperty("Contents") @JsonDeserialize(using
                = ContentsJsonDeserializer.class) List<ContentJson> contents,
                @JsonProperty("Interruptions") List<Interruptions> interruptions) {
            // A missing list becomes Collections.emptyList(), which is immutable, whereas a
            // present list is a mutable ArrayList copy; the getters return these fields directly,
            // so callers share them.
            this.mContents = contents != null? new ArrayList<>(contents) : Collections.emptyList();
            this.mInterruptions = interruptions != null ? new ArrayList<>(interruptions)
                    : Collections.emptyList();
        }


        @NonNull
        public List<ContentJson> getContents() {
            return mContents;
        }

        @NonNull
        public List<Interruptions> getInterruptions() {
            return mInterruptions;
        }
    }

    /**
     * Pairs one item's "Type" string with its parsed content, whose concrete class the
     * deserializer picks from that type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContentJson {
        @NonNull
        private final String mType;
        @NonNull
        private final FollowFeedContentsJson.ContentsJson mContent;

        @JsonCreator
        public ContentJson(@NonNull @JsonProperty(value = "Type", required = true) String type,
                @NonNull @JsonProperty(value = "Content", required = true) FollowFeedContentsJson.ContentsJson content) {
            // TextUtils.isEmpty rejects both null and "", so an entry with "Type": "" fails the
            // whole parse, even though the deserializer has already bound its content.
            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("Type must not be null");
            }
            // Catches a content value that binds to null.
            if (content == null) {
                throw new IllegalArgumentException("Content must not be null");
            }
            this.mType = type;
            this.mContent = content;
        }

        @NonNull
        public FollowFeedContentsJson.ContentsJson getContent() {
            return mContent;
        }

        @NonNull
        public String getType() {
            return mType;
        }

    }

    // Picks the content class for each entry according to its "Type" value
    private static class ContentsJsonDeserializer extends JsonDeserializer<List<ContentJson>> {
        /**
         * Reads the whole "Contents" value as a tree first, because each element's type has to be
         * known before its content can be bound.
         */
        @Override
        public List<ContentJson> deserialize(JsonParser p, DeserializationContext ctxt) throws
                IOException {
            // A fresh mapper reads the tree and binds each content, so configuration of the mapper
            // that started the parse is not applied here.
            ObjectMapper mapper = new ObjectMapper();
            JsonNode treeNode = mapper.readTree(p);

            // A non-array value, such as an object or string, gives an empty list instead of
            // failing.
            if (treeNode.getNodeType() != JsonNodeType.ARRAY) {
                return Collections.emptyList();
            }

            int size = treeNode.size();
            List<ContentJson> list = new ArrayList<>(size);
            for (int i = 0 ; i < size; i++) {
                JsonNode node = treeNode.get(i);
                // JsonNode.get returns null for a missing key, and also for an element that is not
                // an object.
                JsonNode typeNode = node.get("Type");
                JsonNode contentNode = node.get("Content");
                // Entries without a string "Type" are dropped silently, so the list can be shorter
                // than the array: for [{"Type":"x","Content":{}}, {"Content":{}}, 5] only the
                // first survives.
                if (typeNode != null && typeNode.getNodeType() == JsonNodeType.STRING) {
                    String type = typeNode.asText();
                    // Exact string matches choose the class: "sports_game_detail" binds Score,
                    // "sports_game_list" GameList, "sports_standing_one" Ranking, and any other
                    // value, "" included, falls through to Article.
                    ContentJson content = TextUtils.equals(type, "sports_game_detail")
                            ? new ContentJson(type, mapper.treeToValue(contentNode,
                            FollowFeedContentsJson.Score.class))
                            : TextUtils.equals(type, "sports_game_list")
                            ? new ContentJson(type, mapper.treeToValue(contentNode,
                            FollowFeedContentsJson.GameList.class))
                            : TextUtils.equals(type, "sports_standing_one")
                            ? new ContentJson(type, mapper.treeToValue(contentNode,
                            FollowFeedContentsJson.Ranking.class))
                            : new ContentJson(type, mapper.treeToValue(contentNode,
                            FollowFeedContentsJson.Article.class));

                    // Array order is kept, so feed items appear in the order the server sent them.
                    list.add(content);
                }

            }

            return list;
        }
    }

    /**
     * One interruption block: a slot position and the themes shown there.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Interruptions {
        private final int mPosition;
        private final List<Theme> mTheme;

        @JsonCreator
        public Interruptions(@JsonProperty("Theme") List<Theme> theme,
                @JsonProperty("Position") int position) {

            // An absent "Theme" gives an immutable empty list, as in ResultJson.
            this.mTheme = theme != null ? new ArrayList<>(theme) : Collections.emptyList();
            // An absent "Position" binds as 0.
            this.mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }

        @NonNull
        public List<Theme> getTheme() {
            return mTheme;
        }

    }

    /**
     * A theme entry; all four keys are required and the three strings must be non-empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Theme {
        private final boolean mIsFollow;
        private final String mName;
        private final String mId;
        private final String mImageUrl;

        @JsonCreator
        public Theme(
                @JsonProperty(value = "Id", required = true) String id,
                @JsonProperty(value = "Name", required = true) String name,
                @JsonProperty(value = "IsFollow", required = true) boolean isFollow,
                @JsonProperty(value = "ImageUrl", required = true) String imageUrl) {
            // Each check rejects null or "", so the non-null annotations on the getters hold for
            // any built instance.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("Theme.id must not be null");
            }

            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Theme.name must not be null");
            }

            if (TextUtils.isEmpty(imageUrl)) {
                throw new IllegalArgumentException("Theme.imageUrl must not be null");
            }
            // Only the boolean needs no check, since a primitive cannot be null.
            this.mIsFollow = isFollow;
            this.mName = name;
            this.mId = id;
            this.mImageUrl = imageUrl;
        }

        @NonNull
        public String getId() {
            return mId;
        }

        @NonNull
        public String getImageUrl() {
            return mImageUrl;
        }

        @NonNull
        public String getName() {
            return mName;
        }

        public boolean isFollow() {
            return mIsFollow;
        }

    }

    /**
     * Wraps one optional string from "Appeal"; nothing is validated.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Appeal {

        @Nullable
        private final String mContents;

        @JsonCreator
        public Appeal(@Nullable @JsonProperty("Contents") String contents) {
            this.mContents = contents;
        }

        @Nullable
        public String getContents() {
            return mContents;
        }

    }
}
