package jp.co.weltalin.android.yjtop.domain.model;

import jp.co.weltalin.android.ads.addata.YJNativeAdData;
import jp.co.weltalin.android.ads.data.YdnAdData;

/**
 * An ad handed to an ad slot: the ad SDK's data of one display ad.
 */
public class AdData {

    private final YdnAdData data;

    public AdData(YdnAdData data) {
        this.data = data;
    }

    /** The ad the ad client loaded: its template, image, information (feedback) link, landing page, video, title, text, sponsor and feedback data. */
    public AdData(YJNativeAdData ad) {
        this(new YdnAdData(ad.getTemplateId(), ad.getImageUrl(), ad.getFeedbackUrl(), null, null).setLandingPageUrl(ad.getLpUrl()).setVideoUrl(ad.getVideoUrl())
                .setText(ad.getTitle(), ad.getText(), ad.getPrincipal()).setFeedbackData(ad.getFeedbackData()));
    }

    public YdnAdData getData() {
        return data;
    }
}
