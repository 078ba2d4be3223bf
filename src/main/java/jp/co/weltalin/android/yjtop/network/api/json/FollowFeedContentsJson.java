/*
 * Immutable-by-convention Jackson models for one feed payload, where each nested class is built
 * only through its @JsonCreator constructor, which maps capitalized JSON keys such as "Id" or
 * "UpdateTime" to parameters. Article, Score, Ranking and GameList share id, title and URL through
 * ContentsJson, and reference the smaller value types Theme, Team, TeamRank, Teams, Media,
 * BgImage, Video and AdditionalUlt. Constructors check required fields and throw
 * IllegalArgumentException, which Jackson reports as a deserialization failure. Because nested
 * objects are built first, one invalid nested value, such as a Theme without "ImageUrl", fails the
 * whole enclosing content object. None of the classes has setters, so values are fixed once
 * parsed.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries no state of its own and serves as the grouping type for the nested models below.
 */
public class FollowFeedContentsJson {

    @JsonCreator
    public FollowFeedContentsJson() {
    }

    /**
     * Common base for the content kinds; the package-private constructor means only subclasses in
     * this package can build one.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class ContentsJson {

        private final String mId;
        private final String mTitle;
        private final String mUrl;

        /**
         * These checks test only for null, so an empty string such as "Title": "" is accepted
         * here, unlike the TextUtils.isEmpty checks the subclasses apply to their own fields.
         */
        ContentsJson(String id, String title, String url) {
            if (id == null) {
                throw new IllegalArgumentException("id empty");
            }

            if (title == null) {
                throw new IllegalArgumentException("title empty");
            }

            if (url == null) {
                throw new IllegalArgumentException("url empty");
            }

            // Fields are assigned only after all three checks pass, so a constructed instance
            // never holds a null id, title or URL.
            mId = id;
            mTitle = title;
            mUrl = url;
        }

        /**
         * コンテンツのIDを返す。
         * @return コンテンツのID
         */
        public String getId() {
            return mId;
        }

        /**
         * コンテンツのタイトルを返す。
         * @return コンテンツのタイトル
         */
        public String getTitle() {
            return mTitle;
        }

        /**
         * コンテンツの詳細があるURLを取得する。
         * @return コンテンツの詳細があるURL
         */
        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Article content: required update time, site name and media, plus optional display data and
     * an optional block of optimized-content fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Article extends ContentsJson {
        private String mUpdateTime;
        private String mProvideSiteName;
        private String mThumbnailUrl;
        private Theme mTheme;
        private Media mMedia;
        private BgImage mBgImage;
        private AdditionalUlt mAdditionalUlt;

        // optimized content body
        private boolean mIsOptimizedContent;
        /**
         * The optimized-content strings and video are not validated and stay null when their keys
         * are absent.
         */
        private String mServiceId;
        private String mContentId;
        private String mContentType;
        private Video mVideo;

        @JsonCreator
        public Article(@JsonProperty("Id") String id,
                       @JsonProperty("Title") String title,
                       @JsonProperty("Url") String url,
                       @JsonProperty("UpdateTime") String updateTime,
                       @JsonProperty("ProvideSiteName") String provideSiteName,
                       @JsonProperty("ThumbnailUrl") String thumbnailUrl,
                       @JsonProperty("Theme") Theme theme,
                       @JsonProperty("Media") Media media,
                       @JsonProperty("BgImage") BgImage bgImage,
                       @JsonProperty("AdditionalUlt") AdditionalUlt additionalUlt,

                       @JsonProperty("IsOptimizedContent") boolean isOptimizedContent,
                       @JsonProperty("ServiceId") String serviceId,
                       @JsonProperty("ContentId") String contentId,
                       @JsonProperty("ContentType") String contentType,
                       @JsonProperty("Video") Video video
                       ) {
            // super runs first, so a missing id, title or URL is reported before any
            // Article-specific check; the first failing check decides which message the exception
            // carries.
            super(id, title, url);

            // TextUtils.isEmpty rejects both null and "", so an absent "UpdateTime" key and
            // "UpdateTime": "" both throw.
            if (TextUtils.isEmpty(updateTime)) {
                throw new IllegalArgumentException("updateTime must not be empty.");
            }

            if (TextUtils.isEmpty(provideSiteName)) {
                throw new IllegalArgumentException("provideSiteName must not be empty.");
            }

            // Media is only null-checked; its own constructor validates nothing, so {"Type": 0} is
            // enough to pass.
            if (media == null) {
                throw new IllegalArgumentException("media must not be null.");
            }

            mUpdateTime = updateTime;
            mProvideSiteName = provideSiteName;
            // Thumbnail URL, theme, background image and extra parameters are optional and stored
            // as given, so their getters may return null.
            mThumbnailUrl = thumbnailUrl;
            mTheme = theme;
            mMedia = media;
            mBgImage = bgImage;
            mAdditionalUlt = additionalUlt;

            // A primitive boolean creator parameter receives false when the key is absent, so
            // content without "IsOptimizedContent" reads as not optimized.
            mIsOptimizedContent = isOptimizedContent;
            mServiceId = serviceId;
            mContentId = contentId;
            mContentType = contentType;
            mVideo = video;
        }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public String getProvideSiteName() {
            return mProvideSiteName;
        }

        public String getThumbnailUrl() {
            return mThumbnailUrl;
        }

        public Theme getTheme() {
            return mTheme;
        }

        public Media getMedia() {
            return mMedia;
        }

        public BgImage getBgImage() {
            return mBgImage;
        }

        public AdditionalUlt getAdditionalUlt() {
            return mAdditionalUlt;
        }

        public boolean isOptimizedContent() {
            return mIsOptimizedContent;
        }

        public String getServiceId() {
            return mServiceId;
        }

        public String getContentId() {
            return mContentId;
        }

        public String getContentType() {
            return mContentType;
        }

        public Video getVideo() {
            return mVideo;
        }
    }

    /**
     * Score content: a match result with two required teams and required identifiers and status.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Score extends ContentsJson {
        private String mUpdateTime;
        private String mProvideSiteName;
        private String mThumbnailUrl;
        /**
         * Only originalId and sportsType are final; the other fields are not final but still have
         * no setters.
         */
        private final String mOriginalId;
        private final String mSportsType;
        private String mGameStatus;

        private Team mTeam1;
        private Team mTeam2;
        private Theme mTheme;

        @JsonCreator
        public Score(@JsonProperty("Id") String id,
                     @JsonProperty("Title") String title,
                     @JsonProperty("Url") String url,
                     @JsonProperty("UpdateTime") String updateTime,
                     @JsonProperty("ProvideSiteName") String provideSiteName,
                     @JsonProperty("ThumbnailUrl") String thumbnailUrl,
                     @JsonProperty("OriginalId") String originalId,
                     @JsonProperty("SportsType") String sportsType,
                     @JsonProperty("GameStatus") String gameStatus,
                     @JsonProperty("Team1") Team team1,
                     @JsonProperty("Team2") Team team2,
                     @JsonProperty("Theme") Theme theme) {
            // Base-class null checks on id, title and URL run before the Score-specific checks
            // below.
            super(id, title, url);

            if (TextUtils.isEmpty(updateTime)) {
                throw new IllegalArgumentException("updateTime must not be empty.");
            }

            if (TextUtils.isEmpty(provideSiteName)) {
                throw new IllegalArgumentException("provideSiteName must not be empty.");
            }

            // originalId, sportsType and gameStatus must be non-empty strings; null and "" both
            // throw.
            if (TextUtils.isEmpty(originalId)) {
                throw new IllegalArgumentException("originalId must not be empty.");
            }

            if (TextUtils.isEmpty(sportsType)) {
                throw new IllegalArgumentException("sportsType must not be empty.");
            }

            if (TextUtils.isEmpty(gameStatus)) {
                throw new IllegalArgumentException("gameStatus must not be empty.");
            }

            // Both teams are required; each Team has already passed its own name and score checks
            // during parsing.
            if (team1 == null) {
                throw new IllegalArgumentException("team1 must not be empty.");
            }

            if (team2 == null) {
                throw new IllegalArgumentException("team2 must not be empty.");
            }


            mUpdateTime = updateTime;
            mProvideSiteName = provideSiteName;
            // Thumbnail URL and theme are optional and may be null.
            mThumbnailUrl = thumbnailUrl;
            mOriginalId = originalId;
            mSportsType = sportsType;
            mGameStatus = gameStatus;
            mTeam1 = team1;
            mTeam2 = team2;
            mTheme = theme;
        }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public String getProvideSiteName() {
            return mProvideSiteName;
        }

        public String getThumbnailUrl() {
            return mThumbnailUrl;
        }

        public String getOriginalId() {
            return mOriginalId;
        }

        public String getSportsType() {
            return mSportsType;
        }

        public String getGameStatus() {
            return mGameStatus;
        }

        public Team getTeam1() {
            return mTeam1;
        }

        public Team getTeam2() {
            return mTeam2;
        }

        public Theme getTheme() {
            return mTheme;
        }
    }

    public static class Team {

        private String mId;
        private String mName;
        private String mImage;
        /**
         * The score is kept as a String and is never parsed as a number.
         */
        private String mScore;
        private String mSubScore;

        @JsonCreator
        public Team(@JsonProperty("Id") String id,
                    @JsonProperty("Name") String name,
                    @JsonProperty("Image") String image,
                    @JsonProperty("Score") String score,
                    @JsonProperty("SubScore") String subScore) {
            // Only name and score are required; id, image and subScore may be null.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("name must not be empty.");
            }

            if (TextUtils.isEmpty(score)) {
                throw new IllegalArgumentException("score must not be empty.");
            }

            mId = id;
            mName = name;
            mImage = image;
            mScore = score;
            mSubScore = subScore;

        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getImage() {
            return mImage;
        }

        public String getScore() {
            return mScore;
        }

        public String getSubScore() {
            return mSubScore;
        }
    }

    /**
     * Ranking content: a single team's standing with required update text and time, site name,
     * original id and sports type. Its constructor is package-private, which Jackson can still
     * call under its default access settings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Ranking extends ContentsJson {
        private final String mUpdateText;
        private String mUpdateTime;
        private String mProvideSiteName;
        private String mThumbnailUrl;
        private final String mOriginalId;
        private final String mSportsType;
        /**
         * Bound from the JSON key "Team", not "TeamRank", and not null-checked, so getTeamRank may
         * return null.
         */
        private TeamRank mTeamRank;
        private Theme mTheme;

        @JsonCreator
        Ranking(@JsonProperty("Id") String id,
                @JsonProperty("Title") String title,
                @JsonProperty("Url") String url,
                @JsonProperty("UpdateText") String updateText,
                @JsonProperty("UpdateTime") String updateTime,
                @JsonProperty("ProvideSiteName") String provideSiteName,
                @JsonProperty("ThumbnailUrl") String thumbnailUrl,
                @JsonProperty("OriginalId") String originalId,
                @JsonProperty("SportsType") String sportsType,
                @JsonProperty("Team") TeamRank teamRank,
                @JsonProperty("Theme") Theme theme) {
            super(id, title, url);

            // updateTime is checked before updateText, so when both are missing the exception
            // names updateTime.
            if (TextUtils.isEmpty(updateTime)) {
                throw new IllegalArgumentException("updateTime must not empty.");
            }

            if (TextUtils.isEmpty(updateText)) {
                throw new IllegalArgumentException("updateText must not empty.");
            }

            if (TextUtils.isEmpty(provideSiteName)) {
                throw new IllegalArgumentException("provideSiteName must not empty.");
            }

            if (TextUtils.isEmpty(originalId)) {
                throw new IllegalArgumentException("originalId must not empty.");
            }

            if (TextUtils.isEmpty(sportsType)) {
                throw new IllegalArgumentException("sportsType must not empty.");
            }

            mUpdateText = updateText;
            mUpdateTime = updateTime;
            mProvideSiteName = provideSiteName;
            mThumbnailUrl = thumbnailUrl;
            mOriginalId = originalId;
            mSportsType = sportsType;
            mTeamRank = teamRank;
            mTheme = theme;
        }

        public String getUpdateText() { return mUpdateText; }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public String getProvideSiteName() {
            return mProvideSiteName;
        }

        public String getThumbnailUrl() {
            return mThumbnailUrl;
        }

        public String getOriginalId() {
            return mOriginalId;
        }

        public String getSportsType() {
            return mSportsType;
        }

        public TeamRank getTeamRank() {
            return mTeamRank;
        }

        public Theme getTheme() {
            return mTheme;
        }
    }

    /**
     * A team's position in a ranking; unlike Team it carries an int rank and requires an id.
     */
    public static class TeamRank {

        private String mId;
        private String mName;
        private String mImage;
        /**
         * A primitive int, so an absent "Rank" key yields 0.
         */
        private int mRank;
        private String mRankStatusImage;


        @JsonCreator
        TeamRank(@JsonProperty("Id") String id,
                 @JsonProperty("Name") String name,
                 @JsonProperty("Image") String image,
                 @JsonProperty("Rank") int rank,
                 @JsonProperty("RankStatusImage") String rankStatusImage) {
            // Both id and name must be non-empty; image and rankStatusImage may be null.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be empty.");
            }

            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("name must not be empty.");
            }

            mId = id;
            mName = name;
            mImage = image;
            mRank = rank;
            mRankStatusImage = rankStatusImage;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getImage() {
            return mImage;
        }

        public int getRank() {
            return mRank;
        }

        public String getRankStatusImage() {
            return mRankStatusImage;
        }
    }

    /**
     * GameList content: several match pickups plus a required text, with required update time,
     * original id and sports type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GameList extends ContentsJson {
        private String mUpdateTime;
        private String mProvideSiteName;
        private String mThumbnailUrl;
        private final String mOriginalId;
        private final String mSportsType;
        private List<Teams> mPickups;
        private final String mText;
        private Theme mTheme;

        @JsonCreator
        GameList(@JsonProperty("Id") String id,
                 @JsonProperty("Title") String title,
                 @JsonProperty("Url") String url,
                 @JsonProperty("UpdateTime") String updateTime,
                 @JsonProperty("ProvideSiteName") String provideSiteSlug,
                 @JsonProperty("ThumbnailUrl") String thumbnailUrl,
                 @JsonProperty("OriginalId") String originalId,
                 @JsonProperty("SportsType") String sportsType,
                 @JsonProperty("Pickups") List<Teams> pickups,
                 @JsonProperty("Theme") Theme theme,
                 @JsonProperty("Text") String text
                 ) {
            super(id, title, url);

            if (TextUtils.isEmpty(updateTime)) {
                throw new IllegalArgumentException("updateTime must not be empty.");
            }

            if (TextUtils.isEmpty(originalId)) {
                throw new IllegalArgumentException("originalId must not be empty.");
            }

            if (TextUtils.isEmpty(sportsType)) {
                throw new IllegalArgumentException("sportsType must not be empty");
            }

            // Only null is rejected: an empty array [] passes. Each element is built through the
            // Teams constructor, so one invalid element fails the whole GameList.
            if (pickups == null) {
                throw new IllegalArgumentException("pickups must not be empty");
            }

            if (TextUtils.isEmpty(text)) {
                throw new IllegalArgumentException("text must not be empty");
            }

            mUpdateTime = updateTime;
            mProvideSiteName = provideSiteSlug;
            mThumbnailUrl = thumbnailUrl;
            mOriginalId = originalId;
            mSportsType = sportsType;
            // The list is stored as received, and getPickUps returns this same reference rather
            // than a copy.
            mPickups = pickups;
            mText = text;
            mTheme = theme;
        }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public String getProvideSiteName() {
            return mProvideSiteName;
        }

        public String getThumbnailUrl() {
            return mThumbnailUrl;
        }

        public String getOriginalId() {
            return mOriginalId;
        }

        public String getSportsType() {
            return mSportsType;
        }

        public List<Teams> getPickUps() {
            return mPickups;
        }

        public String getText() {
            return mText;
        }

        public Theme getTheme() {
            return mTheme;
        }
    }

    /**
     * One match entry inside a GameList: a status and two teams, all required.
     */
    public static class Teams {

        private String mGameStatus;
        private Team mTeam1;
        private Team mTeam2;

        @JsonCreator
        Teams(@JsonProperty("GameStatus") String gameStatus,
              @JsonProperty("Team1") Team team1,
              @JsonProperty("Team2") Team team2) {
            // gameStatus must be non-empty; team1 and team2 only need to be non-null, since each
            // Team has validated itself.
            if (TextUtils.isEmpty(gameStatus)) {
                throw new IllegalArgumentException("gameStatus must not be empty.");
            }

            if (team1 == null) {
                throw new IllegalArgumentException("team1 must not be null.");
            }

            if (team2 == null) {
                throw new IllegalArgumentException("team2 must not be null.");
            }

            mGameStatus = gameStatus;
            mTeam1 = team1;
            mTeam2 = team2;
        }

        public String getGameStatus() {
            return mGameStatus;
        }

        public Team getTeam1() {
            return mTeam1;
        }

        public Team getTeam2() {
            return mTeam2;
        }
    }

    /**
     * Theme attached to content. All four strings are required, so a "Theme" object missing any of
     * them fails the content that contains it.
     */
    public static class Theme {

        private String mId;
        private String mName;
        /**
         * Defaults to false when "IsFollow" is absent, because the parameter is a primitive
         * boolean.
         */
        private boolean mIsFollow;
        private String mUrl;
        private String mImageUrl;

        @JsonCreator
        public Theme(@JsonProperty("Id") String id,
                     @JsonProperty("Name") String name,
                     @JsonProperty("IsFollow") boolean isFollow,
                     @JsonProperty("Url") String url,
                     @JsonProperty("ImageUrl") String imageUrl) {
            // TextUtils.isEmpty throws for both null and "", for id, name, url and imageUrl alike.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null.");
            }

            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("name must not be null.");
            }

            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null.");
            }

            if (TextUtils.isEmpty(imageUrl)) {
                throw new IllegalArgumentException("imageUrl must not be null.");
            }

            mId = id;
            mName = name;
            mIsFollow = isFollow;
            mUrl = url;
            mImageUrl = imageUrl;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public boolean isFollow() {
            return mIsFollow;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getImageUrl() {
            return mImageUrl;
        }
    }

    public static class Media {

        private int mType;
        private String mUrl;

        @JsonCreator
        public Media(@JsonProperty("Type") int type,
                     @JsonProperty("Url") String url) {
            mType = type;
            mUrl = url;
        }

        public int getType() {
            return mType;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Background image description whose URL is normalized so it is never null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BgImage {
        private String mUrl;
        private int mWidth;
        private int mHeight;

        @JsonCreator
        BgImage(@JsonProperty("Url") String url,
                @JsonProperty("Width") int width,
                @JsonProperty("Height") int height) {
            // A null or empty URL becomes "", so a missing "Url" key gives getUrl() == "" and
            // callers can test emptiness without a null check.
            mUrl = TextUtils.isEmpty(url) ? "" : url;
            // Width and height are primitives and become 0 when their keys are absent; they are
            // not range-checked.
            mWidth = width;
            mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }
    }

    /**
     * Video metadata with a duration and a platform that is normalized so it is never null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Video {
        /**
         * A primitive long, so an absent "Duration" key yields 0.
         */
        private long mDuration;
        private String mPlatform;

        @JsonCreator
        Video(@JsonProperty("Duration") long duration,
              @JsonProperty("Platform") String platform) {
            mDuration = duration;
            // Null or "" becomes "", so getPlatform never returns null.
            mPlatform = TextUtils.isEmpty(platform) ? "" : platform;
        }

        public long getDuration() {
            return mDuration;
        }

        public String getPlatform() {
            return mPlatform;
        }
    }

    /**
     * Extra string parameters carried with an Article.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdditionalUlt {
        private Map<String, String> mParams;

        @JsonCreator
        AdditionalUlt(@JsonProperty("Params") Map<String, String> params) {
            // A missing or null "Params" becomes an empty LinkedHashMap, so getParams never has a
            // null map to wrap.
            mParams = (params == null) ? new LinkedHashMap<String, String>() : params;
        }

        public Map<String, String> getParams() {
            // Each call returns a new read-only view of the stored map; calling put on the view
            // throws UnsupportedOperationException.
            return Collections.unmodifiableMap(mParams);
        }
    }
}
