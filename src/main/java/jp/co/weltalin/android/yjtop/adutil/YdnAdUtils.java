package jp.co.weltalin.android.yjtop.adutil;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.yjtop.ads.AdDataHelper;

/** The row an in-feed ad takes, by its template, video and image. */
public final class YdnAdUtils {

    private YdnAdUtils() {
    }

    /** A stream video ad: one with a video that is not the brand panel's. */
    public static boolean isVideo(YdnAdData ad) {
        return !TextUtils.isEmpty(ad.getVideoUrl()) && !isInfeedVideo(ad);
    }

    public static boolean isSquareVideo(YdnAdData ad) {
        return isVideo(ad) && ad.getWidth() == ad.getHeight();
    }

    /** A row ad (a small image beside its text). */
    public static boolean isSmallImage(YdnAdData ad) {
        return AdDataHelper.INSTANCE.isRowAd(ad);
    }

    /** The ad's image is centred where the screen leaves no room for its wide form. */
    public static boolean isCenterLayout(YdnAdData ad, Context context) {
        return !AdDataHelper.INSTANCE.isWideAvailable(ad, context);
    }

    /** The brand panel's image ad in the stream. */
    public static boolean isInfeedImage(YdnAdData ad) {
        return AdPlacementChecker.isPremiumAd(ad) || AdPlacementChecker.isPremiumAdVariant(ad);
    }

    /** The brand panel's video ad in the stream. */
    public static boolean isInfeedVideo(YdnAdData ad) {
        return AdPlacementChecker.isVideoAd(ad) || AdPlacementChecker.isAlternateVideoAd(ad);
    }
}
