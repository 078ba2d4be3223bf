/*
 * Builds the screen logger and the one-row adapter of an unsupported tab behind an interface, so a
 * test can hand in its own; the default builds the real ones.
 */
package jp.co.weltalin.android.yjtop.stream2.unsupported

import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen

/** Makes [UnsupportedFragment]'s log and list. */
interface AdapterFactory {
    fun createServiceLogger(ultId: String): ServiceLogger2<ServiceScreen>

    fun createAdapter(fragment: Fragment, serviceLogger: ServiceLogger2<ServiceScreen>, settingTab: StreamTabs.SettingTab): UnsupportedAdapter
}

class DefaultAdapterFactory : AdapterFactory {
    /**
     * The screen id is the tab's ultId after "st_": for example, "news" gives "st_news".
     */
    override fun createServiceLogger(ultId: String): ServiceLogger2<ServiceScreen> = ServiceLoggerImpl(ServiceScreen("st_$ultId"))

    override fun createAdapter(fragment: Fragment, serviceLogger: ServiceLogger2<ServiceScreen>, settingTab: StreamTabs.SettingTab) =
        UnsupportedAdapter(fragment, serviceLogger, settingTab)
}
