package jp.co.weltalin.android.yjtop.domain.model;

import jp.co.weltalin.android.ads.data.YdnAdData;

/**
 * An ad handed to an ad slot: the ad SDK's data of one display ad.
 */
public class AdData {

    private final YdnAdData data;

    public AdData(YdnAdData data) {
        this.data = data;
    }

    public YdnAdData getData() {
        return data;
    }
}
