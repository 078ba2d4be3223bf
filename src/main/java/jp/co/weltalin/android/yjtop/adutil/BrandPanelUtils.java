package jp.co.weltalin.android.yjtop.adutil;

import jp.co.weltalin.android.yjtop.domain.model.AdData;

/** Whether an ad is the brand panel's (its image or video templates). */
public final class BrandPanelUtils {

    private BrandPanelUtils() {
    }

    public static boolean isBrandPanel(AdData adData) {
        return adData != null && (YdnAdUtils.isInfeedImage(adData.getData()) || YdnAdUtils.isInfeedVideo(adData.getData()));
    }
}
