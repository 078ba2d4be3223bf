/*
 * Builds the screen logger and the adapter for the page shown before a location is set. The
 * logger's screen id is "st_" plus the given id, for example "local" gives "st_local".
 */
package jp.co.weltalin.android.yjtop.stream2.local.nosetting

import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs.SettingTab
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen

/** Makes [NoSettingFragment]'s log and list. */
interface NoSettingPresenter {
    fun createServiceLogger(ultId: String): ServiceLogger2<ServiceScreen>

    fun createAdapter(
        fragment: Fragment,
        serviceLogger: ServiceLogger2<ServiceScreen>,
        settingTab: SettingTab,
        listener: NoSettingAdapter.Listener
    ): NoSettingAdapter
}

class NoSettingPresenterImpl : NoSettingPresenter {
    override fun createServiceLogger(ultId: String): ServiceLogger2<ServiceScreen> = ServiceLoggerImpl(ServiceScreen("st_$ultId"))

    /**
     * The adapter resumes and pauses this logger as the tab is shown or hidden, so pass the logger
     * made by createServiceLogger.
     */
    override fun createAdapter(
        fragment: Fragment,
        serviceLogger: ServiceLogger2<ServiceScreen>,
        settingTab: SettingTab,
        listener: NoSettingAdapter.Listener
    ) = NoSettingAdapter(fragment, serviceLogger, listener)
}
