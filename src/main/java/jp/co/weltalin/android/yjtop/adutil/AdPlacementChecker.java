/*
 * Each check compares the template id of the ad's data with one fixed string, so a template
 * matches exactly one check and null data matches none. Callers combine checks; the brand panel
 * image, for example, takes both premium templates.
 */
package jp.co.weltalin.android.yjtop.adutil;

import jp.co.weltalin.android.ads.data.YdnAdData;

/**
 * Tells which slot an ad is made for, by the template the ad server gave it.
 */
public final class AdPlacementChecker {

    /**
     * Matching is exact and case-sensitive, and it calls equals on the constant, so a null
     * template id gives false instead of throwing.
     */
    static final String TEMPLATE_PREMIUM = "premium";
    static final String TEMPLATE_PREMIUM_VARIANT = "premium_variant";
    static final String TEMPLATE_INBANNER_SURVEY = "inbanner_survey";
    static final String TEMPLATE_CAROUSEL = "carousel";
    static final String TEMPLATE_VIDEO = "premium_video";
    static final String TEMPLATE_ALTERNATE_VIDEO = "premium_video_alternate";

    private AdPlacementChecker() {
    }

    public static boolean isPremiumAd(YdnAdData data) {
        return data != null && TEMPLATE_PREMIUM.equals(data.getTemplateId());
    }

    public static boolean isPremiumAdVariant(YdnAdData data) {
        return data != null && TEMPLATE_PREMIUM_VARIANT.equals(data.getTemplateId());
    }

    public static boolean isInBannerSurveyAd(YdnAdData data) {
        return data != null && TEMPLATE_INBANNER_SURVEY.equals(data.getTemplateId());
    }

    public static boolean isCarouselAd(YdnAdData data) {
        return data != null && TEMPLATE_CAROUSEL.equals(data.getTemplateId());
    }

    /**
     * This matches only the plain video template; the alternate one has its own check below.
     */
    public static boolean isVideoAd(YdnAdData data) {
        return data != null && TEMPLATE_VIDEO.equals(data.getTemplateId());
    }

    /** A video ad that plays its alternate video. */
    public static boolean isAlternateVideoAd(YdnAdData data) {
        return data != null && TEMPLATE_ALTERNATE_VIDEO.equals(data.getTemplateId());
    }
}
