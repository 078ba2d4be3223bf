/*
 * Maps a feed-style JSON reply of linked contents. It holds top-level metadata, paging counts
 * under "openSearch", a source descriptor and a list of entries. Each entry carries an author,
 * URLs, three kinds of image lists and several scoring fields. Jackson builds every level through
 * a constructor that only copies its arguments. No key is required and unknown keys are skipped,
 * so an absent object or string becomes null and an absent number becomes 0. Only getEntryJsons
 * replaces null and copies; every other getter returns the stored value as it is.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedContentsJson {
    private final String mUpdate;
    private final String mTitle;
    private final String mLink;
    private final String mAuthor;
    private final OpenSearchJson mOpenSearchJson;
    private final SourceJson mSourceJson;
    private final List<EntryJson> mEntryJsons;

    /**
     * Each key is passed by name and none is required. A reply of just {} builds an object whose
     * getters all return null, except getEntryJsons, which returns an empty list.
     */
    @JsonCreator
    public LinkedContentsJson(
            @JsonProperty("update") String update,
            @JsonProperty("title") String title,
            @JsonProperty("link") String link,
            @JsonProperty("author") String author,
            @JsonProperty(value = "openSearch") OpenSearchJson openSearchJson,
            @JsonProperty(value = "source") SourceJson sourceJson,
            @JsonProperty(value = "entry") List<EntryJson> entryJsons) {
        mUpdate = update;
        mTitle = title;
        mLink = link;
        mAuthor = author;
        mOpenSearchJson = openSearchJson;
        mSourceJson = sourceJson;
        // The list is stored as received; the copy is made on each read in getEntryJsons.
        mEntryJsons = entryJsons;
    }

    /**
     * Returns a new list, so changes by the caller do not reach this object. The constructor
     * stores whatever Jackson passed, so when "entry" is absent the field is null and an empty
     * list is returned.
     */
    public List<EntryJson> getEntryJsons() {
        return mEntryJsons == null ? new ArrayList<EntryJson>() : new ArrayList<>(mEntryJsons);
    }

    public String getLink() {
        return mLink;
    }

    /**
     * Returns null when "openSearch" is absent, so paging counts can only be read after a null
     * check.
     */
    public OpenSearchJson getOpenSearchJson() {
        return mOpenSearchJson;
    }

    public SourceJson getSourceJson() {
        return mSourceJson;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUpdate() {
        return mUpdate;
    }


    /**
     * Image geometry shared by CrImageJson and SlImageJson. Absent width, height and status come
     * in as 0, and an absent resize_ratio comes in as 0.0f. The value is stored as given and
     * nothing here applies it to the width or height.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ViewJson {
        private final String mUrl;
        private final int mWidth;
        private final int mHeight;
        private final int mStatus;
        private final float mResizeRatio;

        @JsonCreator
        public ViewJson(
                @JsonProperty(value = "url") String url,
                @JsonProperty(value = "width") int width,
                @JsonProperty(value = "height") int height,
                @JsonProperty(value = "status") int status,
                @JsonProperty(value = "resize_ratio") float resizeRatio) {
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
     * Wraps one ViewJson under "view" and has the same shape as CrImageJson. The two differ only
     * in the entry key they are read from: "sl_image" here, "cr_image" there.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SlImageJson {
        private final ViewJson mView;

        @JsonCreator
        public SlImageJson(@JsonProperty(value = "view") ViewJson viewJson) {
            mView = viewJson;
        }

        public ViewJson getView() {
            return mView;
        }
    }

    /**
     * Read from an entry's "cr_image" list; getView returns null when "view" is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CrImageJson {
        private final ViewJson mView;

        @JsonCreator
        public CrImageJson(@JsonProperty(value = "view") ViewJson viewJson){
            mView = viewJson;
        }

        public ViewJson getView() {
            return mView;
        }
    }

    /**
     * Unlike ViewJson, this view carries only url, width and height, with no status or resize
     * ratio.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ImageViewJson {
        private final String mUrl;
        private final int mWidth;
        private final int mHeight;

        @JsonCreator
        public ImageViewJson(@JsonProperty(value = "url") String url,
                @JsonProperty(value = "width") int width,
                @JsonProperty(value = "height") int height) {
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
     * Width and height appear both on this object and inside its view. The two pairs come from
     * different keys and are never checked against each other. For example,
     * {"width":100,"view":{"width":50}} gives getWidth 100 and getView().getWidth() 50.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ImageJson {
        private final ImageViewJson mView;
        private final int mWidth;
        private final int mHeight;

        @JsonCreator
        public ImageJson(@JsonProperty(value = "view") ImageViewJson imageViewJson,
                @JsonProperty(value = "width") int width,
                @JsonProperty(value = "height") int height) {
            mView = imageViewJson;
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
     * One link of an entry. The prop string is kept raw beside the url, with no mapping or
     * validation of its values.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UrlJson {
        private final String mProp;
        private final String mUrl;

        @JsonCreator
        public UrlJson(
                @JsonProperty(value = "prop") String prop,
                @JsonProperty(value = "url") String url) {
            mProp = prop;
            mUrl = url;
        }

        public String getProp() {
            return mProp;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * One item of the "entry" list. Its getters return lists and objects exactly as Jackson built
     * them, so an absent "urls", "image", "cr_image" or "sl_image" gives null rather than an empty
     * list, unlike the top-level getEntryJsons.
     */
    @JsonIgnoreProperties(ignoreUnknown =  true)
    public static class EntryJson {
        private final String mPublished;
        private final AuthorJson mAuthorJson;
        private final String mArticleID;
        private final String mArticleSource;
        private final String mTitle;
        private final List<UrlJson> mUrlJsons;
        private final List<ImageJson> mImageJsons;
        private final List<CrImageJson> mCrImageJsons;
        private final List<SlImageJson> mSlImageJsons;
        private final String mRctype;
        private final String mScore;
        private final String mInfo;
        private final int mIsPacific;
        private final String mPacificID;
        private final String mSource;
        private final String mCategoryId;

        @JsonCreator
        public EntryJson(
                @JsonProperty(value = "published") String published,
                @JsonProperty(value = "author") AuthorJson authorJson,
                @JsonProperty(value = "articleID") String articleID,
                @JsonProperty(value = "articleSource") String articleSource,
                @JsonProperty(value = "title") String title,
                @JsonProperty(value = "urls") List<UrlJson> urlJsons,
                @JsonProperty(value = "image") List<ImageJson> imageJsons,
                @JsonProperty(value = "cr_image") List<CrImageJson> crImageJsons,
                @JsonProperty(value = "sl_image") List<SlImageJson> slImageJsons,
                @JsonProperty(value = "rctype") String rctype,
                @JsonProperty(value = "score") String score,
                @JsonProperty(value = "info") String info,
                @JsonProperty(value = "isPacific") int isPacific,
                @JsonProperty(value = "pacificID") String pacificID,
                @JsonProperty(value = "source") String source,
                @JsonProperty(value = "qstycat") String categoryId) {
            mPublished = published;
            mAuthorJson = authorJson;
            mArticleID = articleID;
            mArticleSource = articleSource;
            mTitle = title;
            mUrlJsons = urlJsons;
            mImageJsons = imageJsons;
            mCrImageJsons = crImageJsons;
            mSlImageJsons = slImageJsons;
            mRctype = rctype;
            mScore = score;
            mInfo = info;
            // isPacific is kept as an int, not a boolean. An absent key gives 0, and getIsPacific
            // passes the value on unchanged.
            mIsPacific = isPacific;
            mPacificID = pacificID;
            mSource = source;
            // The JSON key "qstycat" is stored as categoryId and read back through getCategoryId,
            // so a search for the JSON name will not find the getter.
            mCategoryId = categoryId;
        }

        public String getArticleID() {
            return mArticleID;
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

        /**
         * Returns the stored list itself, possibly null, so changes made by a caller are seen by
         * this entry.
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

        public int getIsPacific() {
            return mIsPacific;
        }

        public String getPacificID() {
            return mPacificID;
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
    }

    /**
     * Describes the source of the whole feed, read from the top-level "source" key. All three
     * strings are optional and may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SourceJson {
        private final String mArticleID;
        private final String mContentID;
        private final String mInfo;

        @JsonCreator
        public SourceJson(
                @JsonProperty(value = "articleID") String articleID,
                @JsonProperty(value = "contentID") String contentID,
                @JsonProperty(value = "info") String info) {
            mArticleID = articleID;
            mContentID = contentID;
            mInfo = info;
        }

        public String getArticleID() {
            return mArticleID;
        }

        public String getContentID() {
            return mContentID;
        }

        public String getInfo() {
            return mInfo;
        }
    }

    /**
     * Paging counts are copied as they are from "openSearch", and none is derived from another.
     * For example, a reply with only "startIndex": 1 gives itemPerPage, totalResults and hasNext
     * all 0. hasNext is kept as an int, not a boolean.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OpenSearchJson {
        private final int mStartIndex;
        private final int mItemPerPage;
        private final int mTotalResults;
        private final int mHasNext;

        /**
         * The JSON key is "itemsPerPage", while the field and its getter use itemPerPage.
         */
        @JsonCreator
        public OpenSearchJson(
                @JsonProperty(value = "startIndex") int startIndex,
                @JsonProperty(value = "itemsPerPage") int itemPerPage,
                @JsonProperty(value = "totalResults") int totalResults,
                @JsonProperty(value = "hasNext") int hasNext) {
            mStartIndex = startIndex;
            mItemPerPage = itemPerPage;
            mTotalResults = totalResults;
            mHasNext = hasNext;
        }

        public int getHasNext() {
            return mHasNext;
        }

        public int getItemPerPage() {
            return mItemPerPage;
        }

        public int getStartIndex() {
            return mStartIndex;
        }

        public int getTotalResults() {
            return mTotalResults;
        }
    }

    /**
     * Read from an entry's "author" object; only "name" is kept, and it is null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AuthorJson {
        private final String mName;

        @JsonCreator
        public AuthorJson(@JsonProperty("name") String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
