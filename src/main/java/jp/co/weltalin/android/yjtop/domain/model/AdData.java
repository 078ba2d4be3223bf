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

    /** The ad the ad client loaded: its template, image, information (feedback) link, landing page and video. */
    public AdData(YJNativeAdData ad) {
        this(new YdnAdData(ad.getTemplateId(), ad.getImageUrl(), ad.getFeedbackUrl(), null, null).setLandingPageUrl(ad.getLpUrl()).setVideoUrl(ad.getVideoUrl()));
    }

    public YdnAdData getData() {
        return data;
    }
}
