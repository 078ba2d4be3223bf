package jp.co.weltalin.android.yjtop.ads

import android.content.Context
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.adutil.AdPlacementChecker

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

    /** The layouts an ad's template asks for (the ad server's template ids). */
    private const val TEMPLATE_VERTICAL = "vertical"
    private const val TEMPLATE_ROW = "row"
    private const val TEMPLATE_PANEL = "panel"
    private const val TEMPLATE_WIDE_PANEL = "wide_panel"
    private const val TEMPLATE_NATIVE = "native"
    private const val TEMPLATE_TOPICS = "topics"
    private const val TEMPLATE_TOPICS_BANNER = "topics_banner"

    /** A screen at least this wide (dp) has room for an ad's wide layout. */
    private const val WIDE_SCREEN_DP = 600

    @JvmStatic
    fun isVerticalAd(data: YdnAdData): Boolean = data.templateId == TEMPLATE_VERTICAL

    /** An app's ad carries its store rating. */
    @JvmStatic
    fun isAppAd(data: YdnAdData): Boolean = !data.rating.isNullOrEmpty()

    @JvmStatic
    fun isRowAd(data: YdnAdData): Boolean = data.templateId == TEMPLATE_ROW

    @JvmStatic
    fun isPanelAd(data: YdnAdData): Boolean = data.templateId == TEMPLATE_PANEL

    @JvmStatic
    fun isWidePanelAd(data: YdnAdData): Boolean = data.templateId == TEMPLATE_WIDE_PANEL

    @JvmStatic
    fun isCarouselAd(data: YdnAdData): Boolean = AdPlacementChecker.isCarouselAd(data)

    /** A carousel of the advertiser's items (its cards come with the ad). */
    @JvmStatic
    fun isDynamicCarouselAd(data: YdnAdData): Boolean = !data.carouselItems.isNullOrEmpty()

    @JvmStatic
    fun isNativeAd(data: YdnAdData): Boolean = data.templateId == TEMPLATE_NATIVE

    @JvmStatic
    fun isTopicsAd(data: YdnAdData): Boolean = data.templateId == TEMPLATE_TOPICS

    @JvmStatic
    fun isTopicsBannerAd(data: YdnAdData): Boolean = data.templateId == TEMPLATE_TOPICS_BANNER

    /** A landscape image on a wide screen takes the wide layout. */
    @JvmStatic
    fun isWideAvailable(data: YdnAdData, context: Context): Boolean =
        data.width > data.height && context.resources.configuration.screenWidthDp >= WIDE_SCREEN_DP
}
