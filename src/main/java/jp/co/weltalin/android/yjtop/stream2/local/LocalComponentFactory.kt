/*
 * Builds the local tab's parts for its fragment: the network check, the presenter, the screen
 * logger and the list adapter. The default takes the presenter's services and preference
 * repositories from the DomainRegistry singleton, and makes a new LocalService, QuriosityService
 * and VideoDecisionRepository for each presenter. The NetworkStatus that createNetworkStatus makes
 * is meant to be passed back into createPresenter, which uses it as the presenter's stream request
 * check. The same area code goes to the presenter's LocalService and to the adapter.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import android.content.Context
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.stream.LocalService
import jp.co.weltalin.android.yjtop.application.stream.QuriosityService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.NetworkStatus
import jp.co.weltalin.android.yjtop.video.VideoDecisionRepository

/** Makes the local tab's parts for [LocalFragment]. */
interface LocalComponentFactory {
    fun createNetworkStatus(fragment: Fragment): NetworkStatus

    /**
     * The network status given here becomes the presenter's stream request check, and jis is the
     * area code that LocalService loads.
     */
    fun createPresenter(view: LocalView, context: Context, settingTab: StreamTabs.SettingTab, networkStatus: NetworkStatus, jis: String): LocalPresenter

    fun createServiceLogger(screenId: String): ServiceLogger2<ServiceScreen>

    fun createAdapter(fragment: Fragment, serviceLogger: ServiceLogger2<ServiceScreen>, listener: LocalAdapter.EventListener, jis: String): LocalAdapter
}

/** The parts over the registry's services; Home (the fragment's activity) hands the second-level links. */
class DefaultComponentFactory : LocalComponentFactory {
    /**
     * This is a getter, so each use calls DomainRegistry.getInstance() again instead of keeping an
     * instance from construction time.
     */
    private val registry: DomainRegistry get() = DomainRegistry.getInstance()

    override fun createNetworkStatus(fragment: Fragment) = NetworkStatus(fragment)

    /**
     * The context is cast to StreamFragmentListener, so it must be the hosting activity that
     * implements it; any other context throws ClassCastException here. The QuriosityService is
     * enabled before the presenter receives it.
     */
    override fun createPresenter(view: LocalView, context: Context, settingTab: StreamTabs.SettingTab, networkStatus: NetworkStatus, jis: String) =
        LocalPresenter(
            view = view,
            context = context,
            settingTab = settingTab,
            streamFragmentListener = context as StreamFragmentListener,
            localService = LocalService(jis),
            quriosityService = QuriosityService(registry).apply { setEnabled(true) },
            bucketService = registry.bucketService,
            adRetriever = AdRetriever.instance,
            loginService = registry.loginService,
            videoDecisionRepository = VideoDecisionRepository(),
            streamRequestCheckWrapper = networkStatus,
            streamStateHolder = registry.streamStateHolder,
            streamPreferenceRepository = registry.preferenceRepositories.stream(),
            settingPreferenceRepository = registry.preferenceRepositories.setting(),
            screenSizeService = registry.screenSizeService
        )

    /**
     * The screen id is wrapped as given, while NoSettingPresenterImpl adds the "st_" prefix to its
     * id.
     */
    override fun createServiceLogger(screenId: String): ServiceLogger2<ServiceScreen> = ServiceLoggerImpl(ServiceScreen(screenId))

    /**
     * The listener receives the adapter's events, and jis is the same area code that the presenter
     * was given.
     */
    override fun createAdapter(fragment: Fragment, serviceLogger: ServiceLogger2<ServiceScreen>, listener: LocalAdapter.EventListener, jis: String) =
        LocalAdapter(fragment = fragment, serviceLogger = serviceLogger, eventListener = listener, jis = jis)
}
