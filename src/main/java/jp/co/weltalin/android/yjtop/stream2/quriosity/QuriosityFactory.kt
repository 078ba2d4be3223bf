/*
 * Declares how a quriosity tab's page obtains its state holder, settings, network status, logger,
 * controller and adapter. A default implementation takes each of these from the process-wide
 * domain registry, and a page can be given another implementation instead. The controller built
 * here requires the page's context to be a stream fragment listener. The tab source is looked up
 * on that same context, so both depend on the hosting component.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.content.Context
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.stream.QuriosityService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder
import jp.co.weltalin.android.yjtop.home.StreamTabSource
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.video.VideoDecisionRepository

/** Makes what a quriosity tab's page ([QuriosityFragment]) works with. */
interface QuriosityFactory {
    fun getCategoryStore(): StreamStateHolder
    fun getSettingsSource(): DomainRegistry
    fun getNetworkStatus(fragment: Fragment): NetworkStatus
    fun getPresenterHolder(screenName: String): ServiceLogger2<ServiceScreen>
    fun createController(
        view: QuriosityView2, context: Context, trendPersonListener: TrendPersonListener, category: StreamCategory,
        sectionId: String, sourceName: String, loadEventType: LoadEvent.Type
    ): QuriosityController
    fun getTabSource(context: Context): StreamTabSource?
    fun createAdapter(
        context: Context, fragment: Fragment, tabName: String, layoutConfig: StreamAdapter.LayoutConfig, contentId: String,
        listener: StreamAdapter.AdapterListener, serviceLogger: ServiceLogger2<ServiceScreen>
    ): StreamAdapter
    fun getSettings(): SettingPreferenceRepository
}

/** The app's parts; Home (the context) hands the tab its second-level links. */
class DefaultQuriosityFactory : QuriosityFactory {
    /**
     * This is a getter, not a stored field. Each access calls ensureInstance, so every factory
     * method reads the registry as it is at that moment.
     */
    private val registry: DomainRegistry get() = DomainRegistry.ensureInstance()

    override fun getCategoryStore(): StreamStateHolder = registry.streamStateHolder

    override fun getSettingsSource(): DomainRegistry = registry

    /**
     * Returns a new status object on each call, tied to the given fragment.
     */
    override fun getNetworkStatus(fragment: Fragment) = NetworkStatus(fragment)

    /**
     * Each call creates a new logger for a screen of the given name; nothing is cached between
     * calls.
     */
    override fun getPresenterHolder(screenName: String): ServiceLogger2<ServiceScreen> = ServiceLoggerImpl(ServiceScreen(screenName))

    override fun createController(
        view: QuriosityView2, context: Context, trendPersonListener: TrendPersonListener, category: StreamCategory,
        sectionId: String, sourceName: String, loadEventType: LoadEvent.Type
    ): QuriosityController = QuriosityPresenter(
        view = view,
        streamCategory = category,
        quriosityQueryCategory = sectionId,
        adUnitId = sourceName,
        loadEventType = loadEventType,
        streamFragmentListener = context as StreamFragmentListener,
        quriosityService = QuriosityService(registry).apply { setEnabled(true) },
        trendPersonListener = trendPersonListener,
        bucketService = registry.bucketService,
        adRetriever = AdRetriever.instance,
        loginService = registry.loginService,
        videoDecisionRepository = VideoDecisionRepository(),
        context = context,
        streamPreferenceRepository = registry.preferenceRepositories.stream()
    )

    /**
     * Returns null instead of throwing when the context is not a StreamTabSource, so callers must
     * handle a missing tab source.
     */
    override fun getTabSource(context: Context): StreamTabSource? = context as? StreamTabSource

    override fun createAdapter(
        context: Context, fragment: Fragment, tabName: String, layoutConfig: StreamAdapter.LayoutConfig, contentId: String,
        listener: StreamAdapter.AdapterListener, serviceLogger: ServiceLogger2<ServiceScreen>
    ) = StreamAdapter(fragment, tabName, layoutConfig, listener, serviceLogger)

    /**
     * Like the other registry-backed members, this is read through the registry getter at call
     * time.
     */
    override fun getSettings(): SettingPreferenceRepository = registry.preferenceRepositories.setting()
}
