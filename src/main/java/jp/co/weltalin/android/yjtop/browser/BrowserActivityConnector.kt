package jp.co.weltalin.android.yjtop.browser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.LifecycleEvent

/**
 * The browser screen's activity as the fragments it holds see it: they attach only to an activity
 * that gives them its tabbed browser. The page ([BrowserFragment]) also closes the screen through it.
 * It is also the view its presenter ([BrowserActivityPresenter]) drives.
 */
interface BrowserActivityConnector {
    fun getBrowser(): WebBrowser

    /** The screen's content view, whose visible frame tells whether the keyboard is shown. */
    fun getRootViewGroup(): ViewGroup?

    /** Leaves the browser for the feed of [streamCategory] (the screen below it). */
    fun openStreamCategory(streamCategory: StreamCategory?)

    fun close()

    fun finishBrowser(isOnCurrentTab: Boolean)

    /** The start's first steps (terms, login, tutorials) run first, then this screen's link. */
    fun showTutorial()

    fun prepareView()

    fun showLaunchScreen()

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /** Opened from a notification: leaving goes to the home screen. */
    fun openFromExternalPush()

    /** Leaves with the home screen below. */
    fun finishWithBack()

    fun finish()

    /** Where the screen goes on leaving is done: it closes. */
    fun onHandled()

    fun showStreamCategory(streamCategory: StreamCategory)

    fun showVoiceState(voiceState: Bundle)

    fun hideVoiceState(voiceState: Bundle)

    fun onBrowserCreated()

    fun onBrowserReady()

    fun showLoadError()

    /** What the activity asks of its presenter ([BrowserActivityPresenter]). */
    interface Presenter {
        fun onSaveInstanceState(outState: Bundle)
        fun getBrowser(): WebBrowser?
        fun requireBrowser(): WebBrowser
        fun getLifecycleEvents(): ServiceLogger2<LifecycleEvent>
        fun initialize(state: Bundle?, intent: Intent, activity: Activity)
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
        fun handleFromExternal(toBackStackIfAppIndexing: Boolean, fromOrdinal: Int, isTaskRoot: Boolean)
        fun handleDataString(dataString: String?)
        fun handleStreamCategory(streamCategory: StreamCategory?, fromOrdinal: Int)
        fun onVoiceStateChanged(voiceState: Bundle, transition: Int)
        fun onDestroy()
        fun onPause()
        fun onResume()
        fun onWindowFocusChanged(hasFocus: Boolean)
    }
}
