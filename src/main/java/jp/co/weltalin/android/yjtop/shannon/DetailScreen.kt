package jp.co.weltalin.android.yjtop.shannon

import android.app.KeyguardManager
import android.content.Context
import androidx.core.os.bundleOf
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.bcookie.BcookieLoader
import jp.co.weltalin.android.yjtop.application.pacific.PacificService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.VideoPlayerType
import jp.co.weltalin.android.yjtop.pacific.ArticleDetailFragment
import jp.co.weltalin.android.yjtop.pacific.DetailFragmentBase
import jp.co.weltalin.android.yjtop.pacific.PacificServiceIds
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.pacific.VideoDetailFragment
import jp.co.weltalin.android.yjtop.pacific.VideoServiceIds
import jp.co.weltalin.android.yjtop.smartsensor.logger.EventLogger
import jp.co.weltalin.android.yjtop.smartsensor.screen.module.SmartSensorConfig

/** The host of an article's detail fragment: the article is shown (its logs), and the cookie its logs carry. */
interface DetailScreen {
    fun getBcookieForLog(): String?

    fun onArticleReady(article: PacificArticle)
}

/** What [ArticleDetailActivity] logs with and through; tests hand in their own. */
interface SmartSensorProvider {
    fun createEventLogger(): EventLogger<SmartSensorConfig>
    fun getPacificService(): PacificService
    fun getFinanceLogScheduler(): Scheduler
    fun getFinanceLogCallbackScheduler(): Scheduler
    fun createDisposable(): Disposable
    fun getKeyguardManager(context: Context): KeyguardManager
}

class DefaultSmartSensorProvider : SmartSensorProvider {
    override fun createEventLogger() =
        EventLogger(SmartSensorConfig(SmartSensorConfig.UserInfo(BcookieLoader(DomainRegistry.ensureInstance()).getBcookie())))
    override fun getPacificService() = PacificService(DomainRegistry.ensureInstance())
    override fun getFinanceLogScheduler(): Scheduler = AppSchedulers.subThread()
    override fun getFinanceLogCallbackScheduler(): Scheduler = AppSchedulers.mainThread()
    override fun createDisposable(): Disposable = Disposables.disposed()
    override fun getKeyguardManager(context: Context) = context.getSystemService(KeyguardManager::class.java)
}

/** The base of an article's page address in the logs ("" for a service whose articles the app does not show). */
object ArticleUrlHelper {
    @JvmStatic
    fun getUrlBase(serviceId: String?, isThemeModeOn: Boolean): String =
        if (PacificServiceIds.isPacificServiceId(serviceId)) "pacific/$serviceId/" + (if (isThemeModeOn) "theme/" else "") else ""
}

/** The base of a video's page address in the logs ("" for a service whose videos the app does not play). */
object ShannonVideoHelper {
    @JvmStatic
    fun getUrlBase(serviceId: String?, isThemeModeOn: Boolean): String =
        if (VideoServiceIds.isVideoServiceId(serviceId)) "video/$serviceId/" + (if (isThemeModeOn) "theme/" else "") else ""

    /** Whether the app plays a video of [serviceId] with [playerType] itself (its own player). */
    @JvmStatic
    fun isPlayable(serviceId: String?, playerType: VideoPlayerType?, isThemeModeOn: Boolean): Boolean =
        VideoServiceIds.isVideoServiceId(serviceId) && playerType == VideoPlayerType.YVP

    /** The log space of a service's video page: its page address base ("" for a service the app does not play). */
    @JvmStatic
    fun getVideoSpaceId(serviceId: String?, isThemeModeOn: Boolean): String = getUrlBase(serviceId, isThemeModeOn)

    /** The ad unit of a service's videos: none is set in the app ("" for a service it plays, null otherwise). */
    @JvmStatic
    fun getVideoAdUnitId(serviceId: String?, isThemeModeOn: Boolean): String? =
        if (VideoServiceIds.isVideoServiceId(serviceId)) "" else null
}

object ArticleDetailFragmentFactory {
    /** The article [contentId] of [serviceId]; [articleStartFrom] is where it was opened from (its staying-time log). */
    @JvmStatic
    fun create(contentId: String, serviceId: String, streamClickTime: Long, articleStartFrom: String?, clickedPosition: Int): DetailFragmentBase =
        ArticleDetailFragment().apply {
            arguments = bundleOf(
                "content_id" to contentId,
                "service_id" to serviceId,
                "stream_click_time" to streamClickTime,
                "start_from" to articleStartFrom,
                "clicked_position" to clickedPosition,
                "pacific_type" to StayingTimeLog.Origin.ARTICLE_PACIFIC.value,
            )
        }
}

/** A video article ([detailVideo]: the video the feed showed, or null to take it from the article) opens its video screen. */
object VideoDetailFragmentFactory {
    @JvmStatic
    fun create(contentId: String, serviceId: String, articleId: String?, streamClickTime: Long, articleStartFrom: String?, detailVideo: DetailVideo?): DetailFragmentBase =
        VideoDetailFragment.newInstance(contentId, serviceId, articleId.orEmpty(), streamClickTime, articleStartFrom.orEmpty(), detailVideo, null)
}
