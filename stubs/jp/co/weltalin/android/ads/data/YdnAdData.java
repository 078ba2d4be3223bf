// Stand-in for the ad SDK's display-ad data (not rebuilt): holds the ad a test or the ad client hands over
// (template, main image, info icon, PR tag bitmap, landing page, video and its alternate).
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
}
