/*
 * Maps a JSON response with a required "linkedContents" object and an optional "extraContents"
 * object into immutable classes bound by Jackson. Each class is built only through its
 * @JsonCreator constructor. Those constructors check required fields and throw
 * IllegalArgumentException, so one bad required field in any nested entry makes the enclosing
 * document fail to deserialize. Every model class skips unknown properties. Optional lists either
 * get an empty default or stay null, depending on the field, and "extraContents" passes through a
 * custom deserializer that turns a JSON array into null.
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
 * Root of the response: "linkedContents" must be present, while "extraContents" may be null after
 * deserialization.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class LinkedContentsInfoJson {

    private final LinkedContentsJson mLinkedContents;
    /**
     * Null when "extraContents" is missing, is JSON null (Jackson does not call the custom
     * deserializer for a null token), or is any JSON array, so callers must check it before use.
     */
    private final ExtraContentsJson mExtraContents;

    /**
     * Jackson passes each named property here, or null when the key is absent. The "extraContents"
     * argument is produced by ExtraContentsJsonDeserializer instead of the default bean binding.
     */
    @JsonCreator
    public LinkedContentsInfoJson( @JsonProperty( "linkedContents" ) LinkedContentsJson linkedContents,
                                   @JsonProperty( "extraContents" ) @JsonDeserialize( using = ExtraContentsJsonDeserializer.class ) ExtraContentsJson extraContents ) {

        // Only linkedContents is validated; a null extraContents is stored as is.
        if ( linkedContents == null ) {
            throw new IllegalArgumentException( "linkedContents must not be null" );
        }

        mLinkedContents = linkedContents;
        mExtraContents = extraContents;
    }

    /**
     * Can return null; see mExtraContents.
     */
    public ExtraContentsJson getExtraContents() {
        return mExtraContents;
    }

    public LinkedContentsJson getLinkedContents() {
        return mLinkedContents;
    }

    /**
     * Title and link must be non-empty, and source and entry must be non-null; the checks run in
     * that order and the first failure throws before any field is set.
     */
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class LinkedContentsJson {

        private final String mTitle;
        private final String mLink;
        private final SourceJson mSourceJson;

        /**
         * Holds the list Jackson built, as passed in; only getEntryJsons hands out a copy.
         */
        private final List<EntryJson> mEntryJsons;

        @JsonCreator
        public LinkedContentsJson( @JsonProperty( "title" ) String title,
                                   @JsonProperty( "link" ) String link,
                                   @JsonProperty( "source" ) SourceJson sourceJson,
                                   @JsonProperty( "entry" ) List<EntryJson> entry ) {

            if ( TextUtils.isEmpty( title ) ) {
                throw new IllegalArgumentException( "title must not be null or empty" );
            }

            if ( TextUtils.isEmpty( link ) ) {
                throw new IllegalArgumentException( "link must not be null or empty" );
            }

            if ( sourceJson == null ) {
                throw new IllegalArgumentException( "source must not be null" );
            }

            // An empty "entry" array passes this check and yields a list of size zero.
            if ( entry == null ) {
                throw new IllegalArgumentException( "entry must not be null" );
            }

            mTitle = title;
            mLink = link;
            mSourceJson = sourceJson;
            mEntryJsons = entry;
        }

        /**
         * @return copied list of EntryJson
         */
        public List<EntryJson> getEntryJsons() {
            // Copying keeps callers' adds and removes out of mEntryJsons, but the EntryJson
            // objects are shared with the stored list. Each call allocates a new list.
            return new ArrayList<EntryJson>( mEntryJsons );
        }


        public String getLink() {
            return mLink;
        }

        public SourceJson getSourceJson() {
            return mSourceJson;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * Neither field is validated, so getContentId and getInfo return null when "contentID" or
         * "info" is missing.
         */
        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class SourceJson {

            private final String mContentId;
            private final String mInfo;

            @JsonCreator
            public SourceJson( @JsonProperty( "contentID" ) String contentId,
                               @JsonProperty( "info" ) String info ) {
                mContentId = contentId;
                mInfo = info;
            }

            public String getContentId() {
                return mContentId;
            }

            public String getInfo() {
                return mInfo;
            }
        }

        // ==== JSONクラス ====

        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class EntryJson {

            /**
             * mPublished keeps the raw "published" string; no date parsing or format check happens
             * in this class.
             */
            private final String mPublished;
            private final AuthorJson mAuthorJson;
            private final String mArticleId;
            private final String mArticleSource;
            private final String mTitle;
            private final List<UrlJson> mUrlJsons;

            /**
             * These three image lists are never null after construction, because the constructor
             * replaces a missing array with an empty list.
             */
            private final List<ImageJson> mImageJsons;
            private final List<CrImageJson> mCrImageJsons;
            private final List<SlImageJson> mSlImageJsons;

            private final String mRctype;
            private final String mScore;
            private final String mInfo;
            private final String mMitInfo;
            /**
             * mIsPacific and mIsOptimizedContent are primitive ints, so a missing "isPacific" or
             * "isOptimizedContent" key reaches the constructor as 0 under Jackson's default
             * settings and looks the same as an explicit 0.
             */
            private final int mIsPacific;
            private final String mPacificId;
            private final String mSource;
            /**
             * Filled from the JSON key "qstycat".
             */
            private final String mCategoryId;
            /**
             * contentID, serviceID and contentType are not validated, so these three fields and
             * their getters can be null.
             */
            private final String mContentId;
            private final String mServiceId;
            private final int mIsOptimizedContent;
            private final String mContentType;
            /**
             * Bound from the JSON key "movie". It has no empty-list default, unlike the image
             * lists.
             */
            private final List<VideoJson> mVideo;

            /**
             * The required keys are published, author, articleID, articleSource, title, urls,
             * rctype, score, info, mitInfo, pacificID, source and qstycat. They are checked in
             * this order, and the first failing one throws.
             */
            @JsonCreator
            public EntryJson( @JsonProperty( "published" ) String published,
                              @JsonProperty( "author" ) AuthorJson author,
                              @JsonProperty( "articleID" ) String articleID,
                              @JsonProperty( "articleSource" ) String articleSource,
                              @JsonProperty( "title" ) String title,
                              @JsonProperty( "urls" ) List<UrlJson> urlJsons,
                              @JsonProperty( "image" ) List<ImageJson> images,
                              @JsonProperty( "cr_image" ) List<CrImageJson> crImages,
                              @JsonProperty( "sl_image" ) List<SlImageJson> slImages,
                              @JsonProperty( "rctype" ) String rctype,
                              @JsonProperty( "score" ) String score,
                              @JsonProperty( "info" ) String info,
                              @JsonProperty( "mitInfo" ) String mit,
                              @JsonProperty( "isPacific" ) int isPacific,
                              @JsonProperty( "pacificID" ) String pacificID,
                              @JsonProperty( "source" ) String source,
                              @JsonProperty( "qstycat" ) String qstycat,
                              @JsonProperty( "contentID" ) String contentID,
                              @JsonProperty( "serviceID" ) String serviceID,
                              @JsonProperty( "isOptimizedContent" ) int isOptimizedContent,
                              @JsonProperty( "contentType" ) String contentType,
                              @JsonProperty( "movie" ) List<VideoJson> video) {

                if ( TextUtils.isEmpty( published ) ) {
                    throw new IllegalArgumentException( "published must not be null or empty" );
                }

                if ( author == null ) {
                    throw new IllegalArgumentException( "author must not be null" );
                }

                if ( TextUtils.isEmpty( articleID ) ) {
                    throw new IllegalArgumentException( "articleID must not be null or empty" );
                }

                if ( TextUtils.isEmpty( articleSource ) ) {
                    throw new IllegalArgumentException( "articleSource must not be null or empty" );
                }

                if ( TextUtils.isEmpty( title ) ) {
                    throw new IllegalArgumentException( "title must not be null or empty" );
                }

                // Only presence is checked, so "urls": [] is accepted. Each UrlJson element still
                // rejects an empty url on its own.
                if ( urlJsons == null ) {
                    throw new IllegalArgumentException( "name must not be null" );
                }

                if ( TextUtils.isEmpty( rctype ) ) {
                    throw new IllegalArgumentException( "rctype must not be null or empty" );
                }

                // Score stays a string with no numeric check; any non-empty text such as "abc"
                // passes.
                if ( TextUtils.isEmpty( score ) ) {
                    throw new IllegalArgumentException( "score must not be null or empty" );
                }

                if ( TextUtils.isEmpty( info ) ) {
                    throw new IllegalArgumentException( "info must not be null or empty" );
                }

                // Unlike the other required strings, mitInfo only has to be non-null. "mitInfo":
                // "" is accepted, while a missing key throws.
                if ( mit == null ) {
                    throw new IllegalArgumentException( "mitinfo must not be null" );
                }

                if ( TextUtils.isEmpty( pacificID ) ) {
                    throw new IllegalArgumentException( "pacificID must not be null or empty" );
                }

                if ( TextUtils.isEmpty( source ) ) {
                    throw new IllegalArgumentException( "source must not be null or empty" );
                }

                if ( TextUtils.isEmpty( qstycat ) ) {
                    throw new IllegalArgumentException( "categoryId must not be null or empty" );
                }

                mPublished = published;
                mAuthorJson = author;
                mArticleId = articleID;
                mArticleSource = articleSource;
                mTitle = title;
                mUrlJsons = urlJsons;

                // A missing array becomes Collections.emptyList(), which is immutable. Callers can
                // iterate without null checks, but adding to the returned list throws
                // UnsupportedOperationException.
                mImageJsons = ( images == null ) ? Collections.<ImageJson>emptyList() : images;
                mCrImageJsons = ( crImages == null ) ? Collections.<CrImageJson>emptyList() : crImages ;
                mSlImageJsons = ( slImages == null ) ? Collections.<SlImageJson>emptyList() : slImages;

                mRctype = rctype;
                mScore = score;
                mInfo = info;
                mMitInfo = mit;
                mIsPacific = isPacific;
                mPacificId = pacificID;
                mSource = source;
                mCategoryId = qstycat;
                mContentId = contentID;
                mServiceId = serviceID;
                mIsOptimizedContent = isOptimizedContent;
                mContentType = contentType;
                // The video list is stored without a default, so it stays null when "movie" is
                // absent.
                mVideo = video;
            }

            public String getArticleId() {
                return mArticleId;
            }

            public String getArticleSource() {
                return mArticleSource;
            }

            public AuthorJson getAuthorJson() {
                return mAuthorJson;
            }

            public String getCategoryId() {
                return mCategoryId;
            }

            public String getContentId() {
                return mContentId;
            }

            public String getContentType() {
                return mContentType;
            }

            /**
             * Returns the stored list itself. That is either the immutable empty default or the
             * list Jackson built, and changes to the latter show up in this entry.
             */
            public List<CrImageJson> getCrImage() {
                return mCrImageJsons;
            }

            public List<ImageJson> getImageJson() {
                return mImageJsons;
            }

            public String getInfo() {
                return mInfo;
            }

            public int getIsOptimizedContent() {
                return mIsOptimizedContent;
            }

            public int getIsPacific() {
                return mIsPacific;
            }

            public String getMitInfo() {
                return mMitInfo;
            }

            public String getPacificId() {
                return mPacificId;
            }

            public String getPublished() {
                return mPublished;
            }

            public String getRctype() {
                return mRctype;
            }

            public String getScore() {
                return mScore;
            }

            public String getServiceId() {
                return mServiceId;
            }

            public List<SlImageJson> getSlImage() {
                return mSlImageJsons;
            }

            public String getSource() {
                return mSource;
            }

            public String getTitle() {
                return mTitle;
            }

            public List<UrlJson> getUrlsJson() {
                return mUrlJsons;
            }

            /**
             * Can return null when "movie" was absent, unlike getImageJson, getCrImage and
             * getSlImage.
             */
            public List<VideoJson> getVideo() {
                return mVideo;
            }
        }

        /**
         * Rejects a null or empty name, so an entry with "author": {} makes the whole entry, and
         * the document, fail.
         */
        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class AuthorJson {

            private final String mName;

            @JsonCreator
            public AuthorJson( @JsonProperty( "name" ) String name ) {
                if ( TextUtils.isEmpty( name ) ) {
                    throw new IllegalArgumentException( "name must not be null or empty" );
                }

                mName = name;
            }

            public String getName() {
                return mName;
            }
        }

        /**
         * The view is not validated and may be null. Width and height read as 0 when missing. When
         * "view" is present, ImageViewJson still requires its own url.
         */
        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class ImageJson {

            private final ImageViewJson mView;
            private final int mWidth;
            private final int mHeight;

            @JsonCreator
            public ImageJson( @JsonProperty( "view" ) ImageViewJson viewJson,
                              @JsonProperty( "width" ) int width,
                              @JsonProperty( "height" ) int height ) {
                mView = viewJson;
                mWidth = width;
                mHeight = height;
            }

            public int getHeight() {
                return mHeight;
            }

            public ImageViewJson getView() {
                return mView;
            }

            public int getWidth() {
                return mWidth;
            }
        }

        /**
         * Has its own width and height, separate from those of the enclosing ImageJson; only the
         * url is required.
         */
        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class ImageViewJson {

            private final String mUrl;
            private final int mWidth;
            private final int mHeight;

            @JsonCreator
            public ImageViewJson( @JsonProperty( "url" ) String url,
                                  @JsonProperty( "width" ) int width,
                                  @JsonProperty( "height" ) int height ) {

                if ( TextUtils.isEmpty( url ) ) {
                    throw new IllegalArgumentException( "url must not be null or empty" );
                }

                mUrl = url;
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
         * Element type of "urls". One element with a missing or empty "url" fails its entry and so
         * the whole document.
         */
        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class UrlJson {

            private final String mUrl;

            @JsonCreator
            public UrlJson( @JsonProperty( "url" ) String url ) {

                if ( TextUtils.isEmpty( url ) ) {
                    throw new IllegalArgumentException( "url must not be null or empty" );
                }

                mUrl = url;
            }

            public String getUrl() {
                return mUrl;
            }
        }

        /**
         * Element of "cr_image". It wraps a ViewJson that may be null, because "view" is not
         * checked.
         */
        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class CrImageJson {

            private final ViewJson mView;

            @JsonCreator
            public CrImageJson( @JsonProperty( "view" ) ViewJson viewJson ) {
                mView = viewJson;
            }

            public ViewJson getView() {
                return mView;
            }
        }

        /**
         * Nothing is validated here. The url may be null, and width, height and status read as 0
         * and resize_ratio as 0.0f when missing. This differs from ImageViewJson, which rejects an
         * empty url.
         */
        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class ViewJson {

            private final String mUrl;
            private final int mWidth;
            private final int mHeight;
            private final int mStatus;
            private final float mResizeRatio;

            @JsonCreator
            public ViewJson( @JsonProperty( "url" ) String url,
                             @JsonProperty( "width" ) int width,
                             @JsonProperty( "height" ) int height,
                             @JsonProperty( "status" ) int status,
                             @JsonProperty( "resize_ratio" ) float resizeRatio ) {

                mUrl = url;
                mWidth = width;
                mHeight = height;
                mStatus = status;
                mResizeRatio = resizeRatio;
            }

            public int getHeight() {
                return mHeight;
            }

            public float getResizeRatio() {
                return mResizeRatio;
            }

            public int getStatus() {
                return mStatus;
            }

            public String getUrl() {
                return mUrl;
            }

            public int getWidth() {
                return mWidth;
            }
        }

        /**
         * Same shape as CrImageJson, but bound from "sl_image" elements.
         */
        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class SlImageJson {

            private final ViewJson mView;

            @JsonCreator
            public SlImageJson( @JsonProperty( "view" ) ViewJson viewJson ) {
                mView = viewJson;
            }

            public ViewJson getView() {
                return mView;
            }
        }
    }

    // ===== extra contents ====

    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class ExtraContentsJson {

        /**
         * EntryJson here resolves to ExtraContentsJson.EntryJson (name, index, data), not
         * LinkedContentsJson.EntryJson. The nested class of the same name is the one in scope.
         */
        private final List<EntryJson> mEntries;

        @JsonCreator
        public ExtraContentsJson( @JsonProperty( "entry" ) List<EntryJson> entries ) {
            // A missing or null "entry" becomes an immutable empty list. For example,
            // "extraContents": {} yields getEntries() of size zero rather than null.
            mEntries = entries == null ? Collections.<EntryJson>emptyList() : entries;
        }

        public List<EntryJson> getEntries() {
            return mEntries;
        }

        /**
         * Name must be non-empty and data non-null. A missing "index" reaches the constructor as
         * 0, because it is a primitive int.
         */
        @JsonIgnoreProperties( ignoreUnknown = true )
        public static class EntryJson {

            private final String mName;
            /**
             * Stored as given; nothing in this file sorts entries by index or checks it for range
             * or duplicates.
             */
            private final int mIndex;
            private final DataJson mData;

            @JsonCreator
            public EntryJson( @JsonProperty( "name" ) String name,
                              @JsonProperty( "index" ) int index,
                              @JsonProperty( "data" ) DataJson dataJson ) {

                if ( TextUtils.isEmpty( name ) ) {
                    throw new IllegalArgumentException( "name must not be null or empty" );
                }

                if ( dataJson == null ) {
                    throw new IllegalArgumentException( "data must not be null" );
                }

                mName = name;
                mIndex = index;
                mData = dataJson;
            }

            public DataJson getData() {
                return mData;
            }

            public int getIndex() {
                return mIndex;
            }

            public String getName() {
                return mName;
            }

            /**
             * None of the four properties is validated, so every getter here can return null.
             */
            @JsonIgnoreProperties( ignoreUnknown = true )
            public static class DataJson {

                private final String mApplicationId;
                /**
                 * These UrlJson fields use DataJson.UrlJson (uri, imageUrl), a different type from
                 * LinkedContentsJson.UrlJson, which has a required url.
                 */
                private final UrlJson mInstalledJson;
                private final UrlJson mNotInstalledJson;
                private final UrlJson mPromotionJson;

                @JsonCreator
                public DataJson( @JsonProperty( "applicationId" ) String appId,
                                 @JsonProperty( "installed" ) UrlJson installed,
                                 @JsonProperty( "notInstalled" ) UrlJson notInstalled,
                                 @JsonProperty( "promotion" ) UrlJson promotion ) {
                    mApplicationId = appId;
                    mInstalledJson = installed;
                    mNotInstalledJson = notInstalled;
                    mPromotionJson = promotion;
                }

                public String getApplicationId() {
                    return mApplicationId;
                }

                public UrlJson getInstalledJson() {
                    return mInstalledJson;
                }

                public UrlJson getNotInstalledJson() {
                    return mNotInstalledJson;
                }

                public UrlJson getPromotionJson() {
                    return mPromotionJson;
                }

                /**
                 * Neither "uri" nor "imageUrl" is checked, so both getters can return null.
                 */
                @JsonIgnoreProperties( ignoreUnknown = true )
                public static class UrlJson {

                    private final String mUri;
                    private final String mImageUrl;

                    @JsonCreator
                    public UrlJson( @JsonProperty( "uri" ) String uri,
                                    @JsonProperty( "imageUrl" ) String imageUrl ) {
                        mUri = uri;
                        mImageUrl = imageUrl;
                    }

                    public String getImageUrl() {
                        return mImageUrl;
                    }

                    public String getUri() {
                        return mUri;
                    }
                }
            }
        }
    }

    /**
     * Treats an array value of "extraContents" as absent (null).
     */
    private static class ExtraContentsJsonDeserializer extends JsonDeserializer<ExtraContentsJson> {

        /**
         * Reads the whole value into a tree first, so its node type can be checked before binding.
         * For example, "extraContents": [] or [1, 2] returns null, and {"entry": [...]} is bound
         * through treeToValue into ExtraContentsJson.
         */
        @Override
        public ExtraContentsJson deserialize( JsonParser jp, DeserializationContext ctxt ) throws IOException {

            // A new ObjectMapper with default configuration is created on each call. Settings of
            // the mapper that started this deserialization do not apply while ExtraContentsJson
            // and its nested types are bound here.
            final ObjectMapper mapper = new ObjectMapper();

            final JsonNode root = mapper.readTree( jp );
            // Any array, empty or not, counts as absent. Other node types go on to treeToValue.
            if ( root.getNodeType() == JsonNodeType.ARRAY ) {
                return null;
            }

            return mapper.treeToValue( root, ExtraContentsJson.class );
        }
    }

    /**
     * Element type of the "movie" array read by LinkedContentsJson.EntryJson.
     */
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class VideoJson {

        private final String mTime;
        private final String mPlayerType;

        @JsonCreator
        public VideoJson( @JsonProperty( "time" ) String time,  @JsonProperty( "playerType" ) String playerType){

            // A missing "time" becomes the empty string, so getTime never returns null. playerType
            // gets no such default and may be null.
            mTime = time == null ? "" : time;
            mPlayerType = playerType;
        }

        public String getPlayerType() {
            return mPlayerType;
        }

        public String getTime() {
            return mTime;
        }
    }
}
