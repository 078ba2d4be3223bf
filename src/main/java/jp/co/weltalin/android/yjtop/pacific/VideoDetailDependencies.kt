/*
 * Gathers the collaborators that the article and video detail screens build, so a screen asks one
 * object for its services, presenters, loggers and scroll listeners. In the default
 * implementation, methods that wrap a class construct a new instance on each call. Methods that
 * read registry fields return what the registry holds. KisekaeSettings and EventBus come from
 * their shared instances. The one value this object keeps itself is viewTracker, made once with
 * it.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Scheduler
import jp.co.weltalin.android.ads.viewability.ViewableMonitor
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.ads.GoogleAdService
import jp.co.weltalin.android.yjtop.application.ads.GoogleAdUnitIdService
import jp.co.weltalin.android.yjtop.application.pacific.PacificService
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.repository.GoogleAdRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.pacific.view.PacificDetailAdapter
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.LogModule
import jp.co.weltalin.android.yjtop.video.AutoPlayAdVideoPlayableManager
import jp.co.weltalin.android.yjtop.voice.VoiceSearch
import org.greenrobot.eventbus.EventBus

/** What the article detail screen ([DetailFragmentBase]) is made of; tests hand in their own. */
interface VideoDetailDependencies {
    fun pacificService(): PacificService
    fun settingPreferenceRepository(): SettingPreferenceRepository
    fun loginService(): LoginService
    fun videoNavigator(): VideoNavigator
    fun screenSizeService(): ScreenSizeService
    fun bucketService(): BucketService
    fun kisekaeSettings(): KisekaeSettings
    fun serviceLogger(): ServiceLogger<LogModule>
    fun eventLogger(): DetailEventLogger
    fun videoScreenLogger(): DetailEventLogger
    fun workScheduler(): Scheduler
    fun userActionLogBuilder(contentType: ShannonContentType?): UserActionLogBuilder
    fun createAdapter(fragment: DetailFragmentBase, listener: PacificDetailAdapter.Listener, sessionId: String, isLightTheme: Boolean): PacificDetailAdapter
    fun createCustomViewHandler(activity: Activity): CustomViewHandler
    fun searchUrlBuilder(useSync: Boolean): SearchUrlBuilder
    fun searchService(): SearchService
    fun now(): DateRequest
    fun createPresenter(
        context: Context,
        view: FragmentConnector,
        serviceLogger: ServiceLogger<LogModule>,
        serviceId: String,
        serviceKey: String,
        sectionName: String?,
        isVideo: Boolean,
        isTopics: Boolean,
        quriosityBucketList: Array<String>?,
    ): DetailPresenter
    fun eventBus(): EventBus

    /** The video screen's presenter and its video's place above the list. */
    fun createPresenter(view: DetailView, contentId: String?): VideoDetailPresenter
    fun createVideoScroller(activity: Activity, videoView: View, background: View, list: RecyclerView, orientation: Int): VideoScrollController
    val viewTracker: ViewableMonitor
    fun createFooterHidingScrollListener(footer: View, scrollTop: View, animationViewContainer: View, obstructionView: View): FooterHidingScrollListener
    fun createScrollTopButtonListener(scrollTop: View): RecyclerView.OnScrollListener
    fun createPagingScrollListener(onEnd: () -> Unit): RecyclerView.OnScrollListener
    fun createVoiceSearch(activity: Activity, callback: VoiceSearch.VoiceSearchCallback): VoiceSearch
    fun createAutoPlayAdVideoPlayableManager(
        activity: Activity,
        fragment: DetailFragmentBase,
        recyclerView: RecyclerView,
        animationViewContainer: ViewGroup,
        followLinkListContainer: View,
        footer: View,
        sessionId: String,
    ): AutoPlayAdVideoPlayableManager
}

class DefaultVideoDetailDependencies : VideoDetailDependencies {
    /**
     * A getter rather than a stored field, so every use calls DomainRegistry.ensureInstance again
     * instead of holding the first result.
     */
    private val registry: DomainRegistry get() = DomainRegistry.ensureInstance()

    /**
     * A new PacificService over the registry on every call.
     */
    override fun pacificService() = PacificService(registry)
    override fun settingPreferenceRepository() = registry.preferenceRepositories.setting()
    override fun loginService() = registry.loginService
    override fun videoNavigator() = VideoNavigator()
    override fun screenSizeService() = registry.screenSizeService
    override fun bucketService() = registry.bucketService
    /**
     * Returns the shared settings instance rather than a new one, as eventBus does with
     * EventBus.getDefault.
     */
    override fun kisekaeSettings() = KisekaeSettings.getInstance()
    override fun serviceLogger() = ServiceLogger(LogModule())
    /**
     * eventLogger and videoScreenLogger each return a fresh DetailEventLogger. Stopping one sets
     * only its own stopped flag, so the other keeps sending, and every new logger starts
     * unstopped.
     */
    override fun eventLogger() = DetailEventLogger()
    override fun videoScreenLogger() = DetailEventLogger()
    override fun workScheduler(): Scheduler = AppSchedulers.subThread()
    /**
     * A null content type passes null to contentType.
     */
    override fun userActionLogBuilder(contentType: ShannonContentType?) = UserActionLogBuilder(registry).contentType(contentType?.value)
    override fun createAdapter(fragment: DetailFragmentBase, listener: PacificDetailAdapter.Listener, sessionId: String, isLightTheme: Boolean) =
        PacificDetailAdapter(listener, sessionId, isLightTheme)
    override fun createCustomViewHandler(activity: Activity) = CustomViewHandler(activity)
    override fun searchUrlBuilder(useSync: Boolean) = SearchUrlBuilder(useSync)
    override fun searchService() = SearchService(registry)
    /**
     * Stamps the wall-clock time in milliseconds at the moment of the call, so each call gives a
     * new instant.
     */
    override fun now() = DateRequest(System.currentTimeMillis())

    /** The service's ad unit ([serviceKey]) fills the ads of the list; no Google ad unit is set for articles. */
    override fun createPresenter(
        context: Context,
        view: FragmentConnector,
        serviceLogger: ServiceLogger<LogModule>,
        serviceId: String,
        serviceKey: String,
        sectionName: String?,
        isVideo: Boolean,
        isTopics: Boolean,
        quriosityBucketList: Array<String>?,
    ): DetailPresenter = DetailFragmentBasePresenter(
        contextWrapper = context,
        view = view,
        serviceLogger = serviceLogger,
        domainRegistry = registry,
        screenSizeService = registry.screenSizeService,
        quriosityBucketList = quriosityBucketList,
        serviceId = serviceId,
        adUnitId = serviceKey.ifEmpty { null },
        mmonAdUnitId = null,
        isTopics = isTopics,
        isVideo = isVideo,
        googleAdService = GoogleAdService(NO_GOOGLE_AD_UNIT, GoogleAdRepository(context)),
    )

    override fun eventBus(): EventBus = EventBus.getDefault()
    /**
     * Each call builds its own PacificService and video-screen DetailEventLogger, and hands over
     * the background and main-thread schedulers in that order.
     */
    override fun createPresenter(view: DetailView, contentId: String?) =
        VideoDetailPresenter(view, contentId, pacificService(), videoScreenLogger(), AppSchedulers.subThread(), AppSchedulers.mainThread())
    override fun createVideoScroller(activity: Activity, videoView: View, background: View, list: RecyclerView, orientation: Int) =
        VideoScrollController(videoView, background, list)
    /**
     * Created once with this object and returned on every read, unlike the values the methods
     * build per call.
     */
    override val viewTracker = ViewableMonitor()
    /**
     * The listener hides the footer when dy is above 0 and shows it when dy is below 0. A dy of 0,
     * as on a layout pass, leaves it as it is.
     */
    override fun createFooterHidingScrollListener(footer: View, scrollTop: View, animationViewContainer: View, obstructionView: View) =
        FooterHidingScrollListener(footer, scrollTop)
    override fun createScrollTopButtonListener(scrollTop: View) = object : RecyclerView.OnScrollListener() {
        // The button shows once the list has left its top.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // canScrollVertically(-1) is true while content lies above the viewport, for example
            // after scrolling 1 px down. At the very top the button is GONE. The button only
            // updates when onScrolled runs.
            scrollTop.visibility = if (recyclerView.canScrollVertically(-1)) View.VISIBLE else View.GONE
        }
    }
    override fun createPagingScrollListener(onEnd: () -> Unit) = object : RecyclerView.OnScrollListener() {
        // The end is reached when the last row is shown.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // With no layout manager, or one that is not a LinearLayoutManager, the listener does
            // nothing.
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            // Fires only on downward scrolls while the last row is visible. With 20 rows,
            // findLastVisibleItemPosition 19 equals itemCount - 1, so onEnd runs. It runs again on
            // each further downward scroll event while that holds, so onEnd can be called
            // repeatedly.
            if (dy > 0 && layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1) onEnd()
        }
    }
    override fun createVoiceSearch(activity: Activity, callback: VoiceSearch.VoiceSearchCallback) = VoiceSearch(activity, callback)
    /**
     * The default manager is built from the recycler view alone.
     */
    override fun createAutoPlayAdVideoPlayableManager(
        activity: Activity,
        fragment: DetailFragmentBase,
        recyclerView: RecyclerView,
        animationViewContainer: ViewGroup,
        followLinkListContainer: View,
        footer: View,
        sessionId: String,
    ) = AutoPlayAdVideoPlayableManager(recyclerView)

    /**
     * An ad unit source that answers null for both unit ids and an empty map, so the
     * GoogleAdService in createPresenter is given no Google unit id.
     */
    private object NO_GOOGLE_AD_UNIT : GoogleAdUnitIdService {
        override fun adUnitId(): String? = null
        override fun alternateAdUnitId(): String? = null
        override fun adUnitIdMap(): Map<String, Int> = emptyMap()
    }
}
