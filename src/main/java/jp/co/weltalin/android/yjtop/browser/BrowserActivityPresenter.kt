/*
 * Presents the browser screen. On startup it shows the tutorial, shows the launch screen, or
 * builds the WebBrowser on the io scheduler and delivers it on the main scheduler. It routes
 * external, push, app-indexing and stream-category entries to view actions, and forwards
 * lifecycle, voice and focus events to loggers. Shared state is the browser (null until creation
 * succeeds), the isChanged flag persisted across recreation, and focusStartTime. initialize must
 * run before requireBrowser. onDestroy destroys the browser and disposes the pending creation.
 */
package jp.co.weltalin.android.yjtop.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.browser.page.PageType
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder as ActionLogger
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.repository.preference2.IndexingPreference
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.splash.StartupState as AppSettings
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.LifecycleEvent
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2 as ServiceHolder
import io.reactivex.Scheduler as RxScheduler
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.splash.AppLaunchState

class BrowserActivityPresenter(private val context: Context,
                               private val view: BrowserActivityConnector,
                               private val module: BrowserPresenterModule = DefaultBrowserPresenterModule(),
                               private val ioScheduler: RxScheduler = AppSchedulers.subThread(),
                               private val mainScheduler: RxScheduler = AppSchedulers.mainThread()) : BrowserActivityConnector.Presenter {

    /**
     * Holds the first-launch result and is saved under "isChange". After recreation a saved false
     * makes initialize show the launch screen again.
     */
    private var isChanged: Boolean = false

    /**
     * Stays null until the creation subscription succeeds, and also if it emits null.
     */
    private var browser: WebBrowser? = null

    private val appSettings: AppSettings = module.createAppSettings(context)

    private val categoryPreference = module.createCategoryPreference()

    private val indexingPreference: IndexingPreference = module.createIndexingPreference()

    private val disposables: CompositeDisposable = module.createDisposables()

    private val lifecycleEvents: ServiceHolder<LifecycleEvent> = module.createLifecycleEvents()

    private val sessionTracker: UserActionLogger = module.createSessionTracker()

    private val userActionLogger: ActionLogger = module.createUserActionLogger()

    private val clock: Clock = module.createClock()

    /**
     * Zero means no focus period is open, so reportFocusTime sends nothing.
     */
    private var focusStartTime: Long = 0L

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("isChange", isChanged)
    }

    override fun getBrowser(): WebBrowser? {
        return browser
    }

    fun setBrowser(browser: WebBrowser?) {
        this.browser = browser
    }

    override fun requireBrowser(): WebBrowser {
        // Throws instead of returning null, for callers that run only after onBrowserCreated.
        return browser ?: throw IllegalStateException("getBrowser() was executed when yjCommonBrowser == null")
    }

    override fun getLifecycleEvents(): ServiceHolder<LifecycleEvent> {
        return lifecycleEvents
    }

    override fun initialize(state: Bundle?, intent: Intent, activity: Activity) {
        // Returns before prepareView, so the tutorial path binds no lifecycle events and creates
        // no browser.
        if (appSettings.shouldShowTutorial()) {
            view.showTutorial()
            return
        }

        view.prepareView()
        (context as? ScreenProvider<*>)?.let(lifecycleEvents::bind)

        // On first launch the browser is not created here at all. Only the launch screen is shown.
        isChanged = AppLaunchState.isFirstLaunch()
        if (isChanged) {
            view.showLaunchScreen()
            return
        }

        NotificationHelper.handlePushIntent(context, intent)

        // A saved bundle with "isChange"=false gives reload=true. A saved true, or a null state
        // from a fresh start, gives false.
        val reload = state?.getBoolean("isChange", false)?.not() ?: false
        if (reload) {
            view.showLaunchScreen()
        }

        markExternalBrowserIntent(activity)

        // Runs after markExternalBrowserIntent so the new-tab extra is already on the activity
        // intent.
        createBrowser(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 is forwarded. Other results are ignored.
        if (requestCode == 1) {
            view.handleActivityResult(requestCode, resultCode, data)
        }
    }

    override fun handleFromExternal(toBackStackIfAppIndexing: Boolean, fromOrdinal: Int, isTaskRoot: Boolean) {
        // EXTERNAL is passed to From.of as the second argument. Only EXTERNAL_PUSH and
        // APP_INDEXING get special handling, and anything else finishes only when this activity is
        // the task root.
        val from = BrowserConsts.From.of(fromOrdinal, BrowserConsts.From.EXTERNAL)
        when (from) {
            BrowserConsts.From.EXTERNAL_PUSH -> view.openFromExternalPush()
            BrowserConsts.From.APP_INDEXING -> if (toBackStackIfAppIndexing) {
                view.finishWithBack()
            } else {
                view.finish()
            }
            else -> if (isTaskRoot) {
                view.finish()
            }
        }
        // Called on every branch, including when no finish happens.
        view.onHandled()
    }

    override fun handleDataString(dataString: String?) {
        // Acts only while the pending flag is set. Clearing it means a later known-category URL
        // does not toggle indexing again.
        if (categoryPreference.isPending && Category.fromUrl(dataString) != Category.UNKNOWN) {
            categoryPreference.isPending = false
            indexingPreference.isEnabled = true
        }
    }

    override fun handleStreamCategory(streamCategory: StreamCategory?, fromOrdinal: Int) {
        val from = BrowserConsts.From.of(fromOrdinal)
        // A push origin opens the push flow even when a stream category is supplied.
        when (from) {
            BrowserConsts.From.EXTERNAL_PUSH -> view.openFromExternalPush()
            else -> if (streamCategory == null) {
                view.finish()
            } else {
                view.showStreamCategory(streamCategory)
            }
        }
        view.onHandled()
    }

    override fun onVoiceStateChanged(voiceState: Bundle, transition: Int) {
        // Only transition 1 shows the voice state. Every other value hides it.
        if (transition == 1) {
            view.showVoiceState(voiceState)
        } else {
            view.hideVoiceState(voiceState)
        }
    }

    override fun onDestroy() {
        browser?.destroy()
        // Disposing cancels an unfinished browser creation so its callbacks cannot reach a
        // destroyed view.
        disposables.dispose()
    }

    override fun onPause() {
        reportFocusTime()
        lifecycleEvents.pause()
    }

    override fun onResume() {
        lifecycleEvents.resume()

        // A screen event is sent on each resume, not only the first.
        val event = userActionLogger.screen("browser")
                .build()
        sessionTracker.send(event)
    }

    private fun reportFocusTime() {
        if (focusStartTime == 0L) return

        val now = clock.now()
        ServiceHolder.send(LifecycleEvent.createFocusTime(focusStartTime, now))
        // Resetting prevents a double report when focus loss and onPause both follow one focus
        // period.
        focusStartTime = 0L
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            // Opens a focus period. A second gain without a loss overwrites the earlier start.
            focusStartTime = clock.now()
        } else {
            reportFocusTime()
        }
    }

    private fun createBrowser(activity: Activity) {
        val flowable = module
                .createBrowserFlowable(activity)
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
        val onSuccess: (WebBrowser?) -> Unit = {
            setBrowser(it)
            it?.let { browser ->
                module.bindBrowser(browser).attach()
            }

            view.onBrowserCreated()

            view.onBrowserReady()
        }
        val onError: (Throwable) -> Unit = {
            view.showLoadError()
        }
        val subscription = flowable.subscribe({ onSuccess(it) }, { onError(it) })
        // Kept so onDestroy can dispose it.
        disposables.add(subscription)
    }

    // 外部ブラウザ指定のクエリ、または外部URLの場合は新しいタブで開くよう指定する
    private fun markExternalBrowserIntent(activity: Activity) {
        val intent = activity.intent
        val data = intent.data
        when {
            // No data means nothing to mark. url below is then null, so the external check is
            // skipped too.
            data == null -> Unit
            // Opaque URIs cannot be queried, so the external URL check is also skipped.
            !data.isHierarchical -> return
            data.getQueryParameter("YJapptoExternalBrowser")== "1" -> {
                intent.putExtra("EXTRA_FORCE_NEW_TAB", true)
            }
        }

        val url = data?.toString()
        // Either the query flag or an external URL alone sets the same extra. Setting it twice is
        // harmless.
        if (url != null && PageType.isExternalUrl(url)) {
            intent.putExtra("EXTRA_FORCE_NEW_TAB", true)
        }
    }

    companion object
}
