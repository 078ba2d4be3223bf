/*
 * Turns the JSON response for a followed theme's detail timeline into model objects, with Jackson
 * calling the annotated constructors. The top-level object wraps one ResultSetJson, which holds
 * paging counters, the theme's own detail, a list of related themes and a list of timeline
 * entries. The timeline entries go through ResultJsonDeserializer. It reads each element's "Type"
 * string and picks the FollowFeedContentsJson subclass that its "Content" is bound to. Most
 * constructors throw IllegalArgumentException when a required value is null or empty, so a
 * malformed response fails while it is being parsed.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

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
 * フォロー詳細タイムラインを取得 json のモデルです。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowDetailJson {

    /**
     * The constructor rejects null, so an instance built through it always returns a non-null
     * result set from getResultSet.
     */
    private final ResultSetJson mResultSet;

    @JsonCreator
    FollowDetailJson(@JsonProperty(required = true, value = "ResultSet") ResultSetJson resultSet) {
        // This check catches an explicit JSON null for "ResultSet", and the required flag only
        // concerns whether the key exists at all.
        if (resultSet == null) {
            throw new IllegalArgumentException("resultSet must not be null");
        }
        mResultSet = resultSet;
    }

    public ResultSetJson getResultSet() {
        return mResultSet;
    }

    /**
     * The container for one response page. Unlike the outer class, it does no null checks, so its
     * getters may return null when the JSON holds null values.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {

        private final int mFirstResultPosition;

        private final List<Theme> mRelationTheme;

        private final List<ResultJson> mResult;

        private final ThemeDetailJson mThemeDetailJson;

        private final int mTotalResultsAvailable;
        private final int mTotalResultsReturned;

        /**
         * The counters come from keys that start with "@". If such a key is absent, Jackson's
         * default settings bind the primitive int parameter to 0. "Result" does not use default
         * list binding and goes through ResultJsonDeserializer instead.
         */
        @JsonCreator
        public ResultSetJson(
                @JsonProperty("@totalResultsAvailable") int totalResultsAvailable,
                @JsonProperty("@totalResultsReturned") int totalResultsReturned,
                @JsonProperty("@firstResultPosition") int firstResultPosition,
                @JsonProperty("@totalThemesAvailable") int totalThemesAvailable,
                @JsonProperty("@totalThemesReturned") int totalThemesReturned,
                @JsonProperty("@firstThemePosition") int firstThemePosition,
                @JsonProperty(required = true, value = "Theme") ThemeDetailJson themeDetailJson,
                @JsonProperty(required = true, value = "RelationTheme") List<Theme> relationTheme,
                @JsonProperty(required = true, value = "Result")
                @JsonDeserialize(using = ResultJsonDeserializer.class) List<ResultJson> result) {
            super();
            mTotalResultsAvailable = totalResultsAvailable;
            mTotalResultsReturned = totalResultsReturned;
            mFirstResultPosition = firstResultPosition;
            mThemeDetailJson = themeDetailJson;
            mRelationTheme = relationTheme;
            mResult = result;
        }

        public int getFirstResultPosition() {
            return mFirstResultPosition;
        }

        public List<Theme> getRelationTheme() {
            return mRelationTheme;
        }

        public List<ResultJson> getResult() {
            return mResult;
        }

        public ThemeDetailJson getThemeDetailJson() {
            return mThemeDetailJson;
        }

        public int getTotalResultsAvailable() {
            return mTotalResultsAvailable;
        }

        public int getTotalResultsReturned() {
            return mTotalResultsReturned;
        }

    }

    /**
     * Builds the "Result" list element by element, choosing each element's content class from its
     * "Type" field, because the ContentsJson declared type does not say which concrete class to
     * create.
     */
    public static class ResultJsonDeserializer extends JsonDeserializer<List<ResultJson>> {

        @Override
        public List<ResultJson> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // The nested bindings below use this fresh mapper's default settings, not the settings
            // of the mapper running the outer parse.
            ObjectMapper mapper = new ObjectMapper();

            // Reading the whole value as a tree first lets the code look at "Type" before it
            // chooses the class to bind "Content" to.
            JsonNode node = mapper.readTree(p);

            // Any non-array value, such as an object or a string, gives back an immutable empty
            // list instead of an error, so callers must not add to the returned list in that case.
            if (node.getNodeType() != JsonNodeType.ARRAY) {
                // ARRAY 以外は対象外なので無視
                return Collections.emptyList();
            }

            // The capacity is the raw element count, so elements skipped below only leave some
            // capacity unused.
            int len = node.size();
            final List<ResultJson> result = new ArrayList<>(len);

            for (int i = 0; i < len; i++) {
                JsonNode resultNode = node.get(i);

                // JsonNode.get returns null when the key is absent. The next check handles that
                // for "Type".
                JsonNode typeNode = resultNode.get("Type");

                JsonNode contentNode = resultNode.get("Content");

                // Elements whose Type is missing or is not a JSON string, such as the number 3,
                // are dropped. Because of this the returned list can be shorter than the input
                // array.
                if (typeNode == null || typeNode.getNodeType() != JsonNodeType.STRING) {
                    // 不明な場合は取得しない
                    continue;
                }
                final String type = typeNode.asText();
                // Example: Type "sports_game_list" binds Content as GameList, and any unmatched
                // string, such as "news", falls through to Article. An empty Type string also
                // reaches the Article branch, and then ResultJson's constructor throws. The type
                // string is stored unchanged, so consumers can branch on it as well.
                if (TextUtils.equals(type, "sports_game_detail")) {
                    FollowFeedContentsJson.ContentsJson content = mapper.treeToValue(contentNode, FollowFeedContentsJson.Score.class);
                    result.add(new ResultJson(type, content));
                } else if (TextUtils.equals(type, "sports_game_list")) {
                    FollowFeedContentsJson.ContentsJson content = mapper.treeToValue(contentNode, FollowFeedContentsJson.GameList.class);
                    result.add(new ResultJson(type, content));
                } else if (TextUtils.equals(type, "sports_standing_one")) {
                    FollowFeedContentsJson.ContentsJson content = mapper.treeToValue(contentNode, FollowFeedContentsJson.Ranking.class);
                    result.add(new ResultJson(type, content));
                } else {
                    FollowFeedContentsJson.ContentsJson content = mapper.treeToValue(contentNode, FollowFeedContentsJson.Article.class);
                    result.add(new ResultJson(type, content));
                }
            }

            return result;
        }
    }

    /**
     * One related theme. Id, name and imageUrl must each be non-null and non-empty. The exception
     * messages say "null", but empty strings are rejected too. If IsFollow is missing, it binds to
     * false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Theme {

        private String mId;

        private String mName;

        private boolean mIsFollow;

        private String mImageUrl;

        @JsonCreator
        public Theme(
                @JsonProperty("Id") String id,
                @JsonProperty("Name") String name,
                @JsonProperty("IsFollow") boolean isFollow,
                @JsonProperty("ImageUrl") String imageUrl) {
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null");
            }
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("name must not be null");
            }
            if (TextUtils.isEmpty(imageUrl)) {
                throw new IllegalArgumentException("imageUrl must not be null");
            }
            mId = id;
            mName = name;
            mIsFollow = isFollow;
            mImageUrl = imageUrl;
        }

        public String getId() {
            return mId;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getName() {
            return mName;
        }

        public boolean isFollow() {
            return mIsFollow;
        }
    }

    /**
     * Pairs the raw type string with the decoded content. When ResultJsonDeserializer builds it,
     * the content's class has already been chosen from that same string, so the two agree.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        private String mType;

        private FollowFeedContentsJson.ContentsJson mContent;

        @JsonCreator
        public ResultJson(@JsonProperty("Type") String type,
                          @JsonProperty("Content") FollowFeedContentsJson.ContentsJson content) {
            // Both checks run before any field is assigned, so an instance never holds an empty
            // type or a null content.
            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("type must not be null");
            }
            if (content == null) {
                throw new IllegalArgumentException("content must not be null");
            }
            mType = type;
            mContent = content;
        }

        public FollowFeedContentsJson.ContentsJson getContent() {
            return mContent;
        }

        public String getType() {
            return mType;
        }


    }

    /**
     * Has no validation, so the text and the provide site may both be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Description {

        private String mText;

        private SiteJson mProvideSite;

        public Description(@JsonProperty("Text") String text, @JsonProperty("ProvideSite") SiteJson provideSite) {
            mText = text;
            mProvideSite = provideSite;
        }

        public SiteJson getProvideSite() {
            return mProvideSite;
        }

        public String getText() {
            return mText;
        }
    }

    /**
     * Site name and link. Neither is validated, so either may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SiteJson {

        private String mName;

        private String mUrl;

        public SiteJson(@JsonProperty("Name") String name, @JsonProperty("Url") String url) {
            mName = name;
            mUrl = url;
        }

        public String getName() {
            return mName;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * An image reference. Only the URL is required to be non-empty, and both site references may
     * be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ImageJson {

        private String mUrl;

        private SiteJson mProvideSite;

        private SiteJson mOriginalSite;

        public ImageJson(@JsonProperty("Url") String url,
                         @JsonProperty("ProvideSite") SiteJson provideSite,
                         @JsonProperty("OriginalSite") SiteJson originalSite) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null");
            }
            mUrl = url;
            mProvideSite = provideSite;
            mOriginalSite = originalSite;
        }

        public SiteJson getOriginalSite() {
            return mOriginalSite;
        }

        public SiteJson getProvideSite() {
            return mProvideSite;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Detail of the theme itself. Id, name and url must be non-empty. Image, description and
     * updateTime are kept as given and may be null, and a missing FollowUserNum binds to 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ThemeDetailJson {

        private String mId;

        private String mName;

        private String mUrl;

        private ImageJson mImage;

        private Description mDescription;

        private boolean mIsFollow;

        private int mFollowUserNum;

        private String mUpdateTime;

        @JsonCreator
        public ThemeDetailJson(
                @JsonProperty("Id") String id,
                @JsonProperty("Name") String name,
                @JsonProperty("Url") String url,
                @JsonProperty("Image") ImageJson image,
                @JsonProperty("Description") Description description,
                @JsonProperty("IsFollow") boolean isFollow,
                @JsonProperty("FollowUserNum") int followUserNum,
                @JsonProperty("UpdateTime") String updateTime,
                @JsonProperty("TopicType") String topicType) {
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null");
            }
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("name must not be null");
            }
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null");
            }
            mId = id;
            mName = name;
            mIsFollow = isFollow;
            mUrl = url;
            mImage = image;
            mDescription = description;
            mFollowUserNum = followUserNum;
            mUpdateTime = updateTime;
            // A null or empty TopicType becomes "", so getTopicType never returns null and callers
            // can compare it without a null check.
            mTopicType = TextUtils.isEmpty(topicType) ? "" : topicType;
        }

        public Description getDescription() {
            return mDescription;
        }

        public int getFollowUserNum() {
            return mFollowUserNum;
        }

        public String getId() {
            return mId;
        }

        public ImageJson getImage() {
            return mImage;
        }

        public String getName() {
            return mName;
        }

        public String getTopicType() {
            return mTopicType;
        }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public String getUrl() {
            return mUrl;
        }

        public boolean isFollow() {
            return mIsFollow;
        }

        /**
         * This field is declared after the methods but is assigned in the constructor. Because it
         * is final, every constructor path has to assign it, and the line that normalizes
         * TopicType does so.
         */
        private final String mTopicType;
    }

}
