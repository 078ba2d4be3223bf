/*
 * Supplies the all tab's page with what it runs on: the login service, the host's tab source, the
 * stream state holder, a screen logger, URL handling, its presenter and the tab bar callback.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler
import jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder
import jp.co.weltalin.android.yjtop.home.StreamTabSource
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen

/** What the all tab's page is made with (the host's parts, its presenter and logger). */
interface AllFragmentModule {
    fun provideLoginService(): LoginService
    /**
     * The result may be null, so the page must also work without a host tab source.
     */
    fun provideHomeListener(context: Context): StreamTabSource?
    fun provideStreamStateHolder(): StreamStateHolder
    fun createScreenLogger(): ServiceLogger2<AllScreen>
    fun provideUrlHandler(context: Context): UrlHandler
    /**
     * The presenter is given the screen logger as an argument, so createScreenLogger runs first
     * and its logger is handed in here.
     */
    fun createPresenter(view: AllView, serviceLogger: ServiceLogger2<AllScreen>, context: Context): AllPresenterInterface
    fun provideFragmentCallback(context: Context): AllFragment.SwitchTabbarEventListener
}
