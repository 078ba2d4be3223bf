package jp.co.weltalin.android.yjtop.ads

import jp.co.weltalin.android.ads.data.YdnAdData

/** What an ad slot reads from an ad's data: whether it is measured for viewable impressions and logged further. */
object AdDataHelper {

    /** A served ad (one with an id) is measured on the slot that shows it. */
    @JvmStatic
    fun isImageViewableTarget(data: YdnAdData): Boolean = !data.adId.isNullOrEmpty()

    @JvmStatic
    fun isMovieViewableTarget(data: YdnAdData): Boolean = !data.adId.isNullOrEmpty() && !data.videoUrl.isNullOrEmpty()

    /** A served ad that no slot shows is still measured, on the fallback view. */
    @JvmStatic
    fun isHiddenViewableTarget(data: YdnAdData): Boolean = !data.adId.isNullOrEmpty()

    /** An ad with in-banner feedback is also logged as such. */
    @JvmStatic
    fun needsAdditionalLog(data: YdnAdData): Boolean = data.feedbackData != null
}
