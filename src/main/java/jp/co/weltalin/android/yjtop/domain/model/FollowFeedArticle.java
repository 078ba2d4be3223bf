/*
 * Feed item that adds to the base contents a thumbnail, media, follow info, a background image, an
 * AdditionalUlt parameter map, a ShannonParam bundle and video data. The shorter constructor fills
 * the background image and the parameter map with shared empty instances and delegates to the
 * longer one. equals and hashCode cover the base fields plus every field here through each nested
 * type's value equality, so two items built from the same data compare equal.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class FollowFeedArticle extends FollowFeedContents {

    private static final long serialVersionUID = -4543183188848209408L;

    private final String mThumbnailUrl;
    private final Media mMedia;
    private final FollowInfo mFollowInfo;
    private final BgImage mBgImage;
    private final AdditionalUlt mAdditionalUlt;
    private final ShannonParam mShannonParam;
    private final Video mVideo;

    public FollowFeedArticle(
            FollowInfo followInfo,
            String id,
            String title,
            String url,
            Date updateTime,
            String provideSiteName,
            String thumbnailUrl,
            Media media,
            boolean isOptimized,
            String serviceId,
            String contentId,
            ShannonContentType contentType,
            Video video) {

        // Delegates with BgImage.EMPTY_INSTANCE and AdditionalUlt.EMPTY_INSTANCE, so on this path
        // those fields are never null and every such article shares the same two objects.
        this(followInfo, id, title, url, updateTime, provideSiteName, thumbnailUrl, media,
                BgImage.EMPTY_INSTANCE,
                AdditionalUlt.EMPTY_INSTANCE,
                isOptimized,
                serviceId,
                contentId,
                contentType,
                video);
    }

    public FollowFeedArticle(
            FollowInfo followInfo,
            String id,
            String title,
            String url,
            Date updateTime,
            String provideSiteName,
            String thumbnailUrl,
            Media media,
            BgImage bgImage,
            AdditionalUlt additionalUlt,
            boolean isOptimized,
            String serviceId,
            String contentId,
            ShannonContentType contentType,
            Video video) {

        super(id, title, url, updateTime, provideSiteName);

        mFollowInfo = followInfo;
        mThumbnailUrl = thumbnailUrl;
        mMedia = media;
        mBgImage = bgImage;
        mAdditionalUlt = additionalUlt;
        // Built here from four arguments rather than passed in, so the ShannonParam constructor
        // normalises the ids for every article.
        mShannonParam = new ShannonParam(
                isOptimized,
                serviceId,
                contentId,
                contentType);
        mVideo = video;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so only two FollowFeedArticle objects can be
        // equal; super.equals then compares the five base fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FollowFeedArticle that = (FollowFeedArticle) o;
        // Each field is dereferenced directly, so equals needs a non-null thumbnail URL, media,
        // follow info, background image, parameter map and video on this object.
        return mThumbnailUrl.equals(that.mThumbnailUrl) &&
                mMedia.equals(that.mMedia) &&
                mFollowInfo.equals(that.mFollowInfo) &&
                mBgImage.equals(that.mBgImage) &&
                mAdditionalUlt.equals(that.mAdditionalUlt) &&
                mShannonParam.equals(that.mShannonParam) &&
                mVideo.equals(that.mVideo);
    }

    public AdditionalUlt getAdditionalUlt() {
        return mAdditionalUlt;
    }

    public BgImage getBgImage() {
        return mBgImage;
    }
    public FollowInfo getFollowInfo() {
        return mFollowInfo;
    }

    public Media getMedia() {
        return mMedia;
    }

    public ShannonParam getShannonParam() {
        return mShannonParam;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public Video getVideo() {
        return mVideo;
    }

    public boolean hasVideo() {

        // True when the duration is non-zero or the player type is anything but UNKNOWN; a
        // duration of 0 with a known player type still counts as video.
        return mVideo.duration != 0 || mVideo.videoPlayerType != VideoPlayerType.UNKNOWN;
    }

    @Override
    public int hashCode() {
        // Hashes the fields that equals compares, plus the base hash, so equal articles get equal
        // hashes as hash-based collections require.
        return Objects.hash(
                super.hashCode(),
                mThumbnailUrl,
                mMedia,
                mFollowInfo,
                mBgImage,
                mAdditionalUlt,
                mShannonParam,
                mVideo);
    }

    public boolean isThumbnailUrlEmpty() {

        // True for both a null and an empty URL.
        return TextUtils.isEmpty(mThumbnailUrl);
    }

    /**
     * Wraps a string map that is compared by value.
     */
    public static class AdditionalUlt implements Serializable {

        private static final long serialVersionUID = 2716705523906458024L;

        /**
         * Shared by every article built with the shorter constructor, so its map must not be
         * changed through getParams.
         */
        public static final AdditionalUlt EMPTY_INSTANCE = new AdditionalUlt(new LinkedHashMap<String, String>());

        private final Map<String, String> mParams;

        public AdditionalUlt(Map<String, String> params) {

            // Stored as given, not copied.
            mParams = params;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AdditionalUlt that = (AdditionalUlt)o;
            // Map equality compares entries only, so a LinkedHashMap and a HashMap with the same
            // entries are equal whatever their order.
            return mParams.equals(that.mParams);
        }

        public Map<String, String> getParams() {

            // Returns the stored map itself, so writes through it change this object.
            return mParams;
        }

        @Override
        public int hashCode() {

            return Objects.hash(mParams);
        }
    }

    /**
     * Background image URL with its width and height, compared by value.
     */
    public static class BgImage implements Serializable {

        private static final long serialVersionUID = 2479128012133516363L;

        /**
         * Empty URL and zero size, so isUrlEmpty is true for it.
         */
        public static final BgImage EMPTY_INSTANCE = new BgImage("", 0, 0);

        private final String mUrl;
        private final int mWidth;
        private final int mHeight;

        public BgImage(String url, int width, int height) {

            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BgImage bgImage = (BgImage)o;
            // mUrl is dereferenced here, so it must be non-null on this object for equals to work.
            return mWidth == bgImage.mWidth &&
                    mHeight == bgImage.mHeight &&
                    mUrl.equals(bgImage.mUrl);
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

        @Override
        public int hashCode() {

            return Objects.hash(mUrl, mWidth, mHeight);
        }

        public boolean isUrlEmpty() {

            // TextUtils.isEmpty treats null and "" alike.
            return TextUtils.isEmpty(mUrl);
        }

    }

    public static class Media implements Serializable {

        private static final long serialVersionUID = 3962738258409143950L;

        public enum MediaType {

            UNKNOWN,
            ARTICLE,
            IMAGE,
            VIDEO;

            public static MediaType of(int mediaCode) {
                // 0 maps to ARTICLE, 1 to IMAGE and 2 to VIDEO; any other code, such as 3 or -1,
                // becomes UNKNOWN rather than failing.
                switch (mediaCode) {
                    case 0: return ARTICLE;
                    case 1: return IMAGE;
                    case 2: return VIDEO;
                    default: return UNKNOWN;
                }
            }
        }

        private final String mUrl;
        private final MediaType mMediaType;

        public Media(MediaType mediaType, String url) {
            mUrl = url;
            mMediaType = mediaType;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Media media = (Media)o;
            // Objects.equals lets the URL be null on either side.
            return Objects.equals(mUrl, media.mUrl) &&
                    mMediaType == media.mMediaType;
        }

        public MediaType getMediaType() {
            return mMediaType;
        }

        public String getUrl() {
            return mUrl;
        }

        @Override
        public int hashCode() {

            return Objects.hash(mUrl, mMediaType);
        }
    }

    /**
     * Bundle of an optimisation flag, a service id, a content id and a content type, with
     * isShannon derived from whether a content id is present.
     */
    public static class ShannonParam implements Serializable {

        private static final long serialVersionUID = -6276105354641305559L;

        public final boolean isShannon;
        public final boolean isOptimized;
        public final String serviceId;
        public final String contentId;
        public final ShannonContentType contentType;

        public ShannonParam(
                boolean isOptimized,
                String serviceId,
                String contentId,
                ShannonContentType contentType) {

            // Derived from the raw argument, so null and "" both give false, while a content id
            // such as "c1" gives true.
            isShannon = !TextUtils.isEmpty(contentId);
            this.isOptimized = isOptimized;
            // Null becomes "", so equals can call String.equals on both ids without a null check,
            // and a null id and an empty id compare equal.
            this.serviceId = TextUtils.isEmpty(serviceId) ? "" : serviceId;
            this.contentId = TextUtils.isEmpty(contentId) ? "" : contentId;
            this.contentType = contentType;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ShannonParam that = (ShannonParam)o;
            // isShannon follows from contentId, so comparing it adds no further condition.
            return isShannon == that.isShannon &&
                    isOptimized == that.isOptimized &&
                    serviceId.equals(that.serviceId) &&
                    contentId.equals(that.contentId) &&
                    contentType == that.contentType;
        }

        public String getContentId() {

            return contentId;
        }

        @Override
        public int hashCode() {

            return Objects.hash(isShannon, isOptimized, serviceId, contentId, contentType);
        }
    }

    public static class Video implements Serializable {

        private static final long serialVersionUID = -7621925953155513050L;

        /**
         * Zero duration, with the player type parsed from an empty string.
         */
        public static final Video EMPTY_INSTANCE = new Video(0, "");

        public final long duration;
        public final VideoPlayerType videoPlayerType;

        public Video(long duration, String videoPlayerType) {

            this.duration = duration;
            // Parsed once here, so equals and hasVideo compare enum values rather than strings.
            this.videoPlayerType = VideoPlayerType.of(videoPlayerType);
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Video video = (Video)o;
            // Compares the parsed type, so two strings that map to the same VideoPlayerType give
            // equal videos.
            return duration == video.duration &&
                    videoPlayerType == video.videoPlayerType;
        }

        @Override
        public int hashCode() {

            return Objects.hash(duration, videoPlayerType);
        }
    }
}
