// Stand-in for the ad SDK's display-ad data (not rebuilt): holds the ad a test or the ad client hands over
// (template, main image, info icon, PR tag bitmap, landing page, video and its alternate, carousel items; the in-feed row's
// ad and creative ids, image size, video length, title, text, sponsor, feedback data; rating and badge, which the ad client's data does not carry).
package jp.co.weltalin.android.ads.data;

import android.graphics.Bitmap;

public class YdnAdData {

    private final String templateId;
    private final String imageUrl;
    private final String iIconUrl;
    private final Bitmap iIconImage;
    private final Bitmap prImageBitmap;
    private String landingPageUrl;
    private String videoUrl;
    private String alternateVideoUrl;
    private String adId;
    private String creativeId;
    private int videoDurationMillis;
    private int width;
    private int height;
    private String title;
    private String details;
    private String caption;
    private String rating;
    private String ratingText;
    private String dynamicBadgeText;
    private String dynamicBadgeType;
    private FeedbackData feedbackData;
    private java.util.List<String> carouselItems;

    public YdnAdData(String templateId, String imageUrl, String iIconUrl, Bitmap iIconImage, Bitmap prImageBitmap) {
        this.templateId = templateId;
        this.imageUrl = imageUrl;
        this.iIconUrl = iIconUrl == null ? "" : iIconUrl;
        this.iIconImage = iIconImage;
        this.prImageBitmap = prImageBitmap;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIIconUrl() {
        return iIconUrl;
    }

    public Bitmap getIIconImage() {
        return iIconImage;
    }

    public Bitmap getPrImageBitmap() {
        return prImageBitmap;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public YdnAdData setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
        return this;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public YdnAdData setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    public String getAlternateVideoUrl() {
        return alternateVideoUrl;
    }

    public YdnAdData setAlternateVideoUrl(String alternateVideoUrl) {
        this.alternateVideoUrl = alternateVideoUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getCaption() {
        return caption;
    }

    public String getRating() {
        return rating;
    }

    public String getRatingText() {
        return ratingText;
    }

    public String getDynamicBadgeText() {
        return dynamicBadgeText;
    }

    public String getDynamicBadgeType() {
        return dynamicBadgeType;
    }

    /** The landing pages of a carousel ad's items. */
    public java.util.List<String> getCarouselItems() {
        return carouselItems;
    }

    public YdnAdData setCarouselItems(java.util.List<String> carouselItems) {
        this.carouselItems = carouselItems;
        return this;
    }

    public FeedbackData getFeedbackData() {
        return feedbackData;
    }

    public YdnAdData setText(String title, String details, String caption) {
        this.title = title;
        this.details = details;
        this.caption = caption;
        return this;
    }

    public YdnAdData setRating(String rating, String ratingText) {
        this.rating = rating;
        this.ratingText = ratingText;
        return this;
    }

    public YdnAdData setDynamicBadge(String text, String type) {
        this.dynamicBadgeText = text;
        this.dynamicBadgeType = type;
        return this;
    }

    public YdnAdData setFeedbackData(FeedbackData feedbackData) {
        this.feedbackData = feedbackData;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public int getVideoDurationMillis() {
        return videoDurationMillis;
    }

    public YdnAdData setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public YdnAdData setCreativeId(String creativeId) {
        this.creativeId = creativeId;
        return this;
    }

    public YdnAdData setVideoDurationMillis(int videoDurationMillis) {
        this.videoDurationMillis = videoDurationMillis;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public YdnAdData setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
