/*
 * Gives the extension fragment its network status, presenter, service logger and adapter from one
 * place. The default implementation builds each part from the DomainRegistry singleton.
 * createPresenter takes a NetworkStatus, so the caller gets one from createNetworkStatus first and
 * passes the same object in.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import android.content.Context
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.stream.ComicService
import jp.co.weltalin.android.yjtop.application.stream.QuriosityService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.NetworkStatus
import jp.co.weltalin.android.yjtop.video.VideoDecisionRepository

/** Makes the extension tab's parts for [ExtensionFragment]. */
internal interface PresenterFactory {
    fun createNetworkStatus(fragment: Fragment): NetworkStatus

    fun createPresenter(view: ExtensionView, context: Context, tab: StreamTabs.SettingTab, networkStatus: NetworkStatus): ExtensionPresenter

    fun createServiceLogger(screenId: String): ServiceLogger2<ServiceScreen>

    fun createAdapter(
        fragment: Fragment,
        serviceLogger: ServiceLogger2<ServiceScreen>,
        listener: ExtensionAdapter.ExtensionEventListener,
        callback: ExtensionAdapter.VisibilityCallback,
        tab: StreamTabs.SettingTab
    ): ExtensionAdapter
}

/** The parts over the registry's services; Home (the fragment's activity) hands the second-level links. */
internal class DefaultPresenterFactory : PresenterFactory {
    /**
     * A getter rather than a stored field, so each use reads whatever getInstance returns at that
     * moment.
     */
    private val registry: DomainRegistry get() = DomainRegistry.getInstance()

    override fun createNetworkStatus(fragment: Fragment) = NetworkStatus(fragment)

    override fun createPresenter(view: ExtensionView, context: Context, tab: StreamTabs.SettingTab, networkStatus: NetworkStatus) =
        ExtensionPresenter(
            view = view,
            context = context,
            settingTab = tab,
            streamFragmentListener = context as StreamFragmentListener,
            quriosityService = QuriosityService(registry).apply { setEnabled(true) },
            bucketService = registry.bucketService,
            adRetriever = AdRetriever.instance,
            loginService = registry.loginService,
            comicService = ComicService(registry),
            videoDecisionRepository = VideoDecisionRepository(),
            streamRequestCheckWrapper = networkStatus,
            streamStateHolder = registry.streamStateHolder,
            streamPreferenceRepository = registry.preferenceRepositories.stream(),
            settingPreferenceRepository = registry.preferenceRepositories.setting(),
            screenSizeService = registry.screenSizeService
        )

    /**
     * A new logger is created for the given screen id on each call.
     */
    override fun createServiceLogger(screenId: String): ServiceLogger2<ServiceScreen> = ServiceLoggerImpl(ServiceScreen(screenId))

    override fun createAdapter(
        fragment: Fragment,
        serviceLogger: ServiceLogger2<ServiceScreen>,
        listener: ExtensionAdapter.ExtensionEventListener,
        callback: ExtensionAdapter.VisibilityCallback,
        tab: StreamTabs.SettingTab
    ) = ExtensionAdapter(settingTab = tab, fragment = fragment, serviceLogger = serviceLogger, eventListener = listener, callback = callback)
}
