/*
 * Wraps a WebView's text-selection action mode with a callback that adds a web-search item and its
 * own copy handling. If setup fails, it falls back to the original callback. createCallback first
 * pulls a view model and a logger from the hosting activity. It then hooks a pause/resume observer
 * and a selection-close collector onto the view's lifecycle owner. The returned callback decides
 * in onPrepareActionMode whether to show the custom menu, fills that menu asynchronously from the
 * selection text it finds, and removes its observer and close-event collector in
 * onDestroyActionMode. The companion functions turn a query, typed or taken from a web-search
 * intent, into a search URL.
 */
package jp.co.weltalin.android.yjtop.common.ui.actionmode

import android.app.Application
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.provider.Browser
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import java.util.Calendar
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.ui.YJWebView
import jp.co.weltalin.android.yjtop.domain.search.Category
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import jp.co.weltalin.android.commonbrowser.ActionModeCallbackFactory
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.domain.search.UrlChecker
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.ActionModeScreenModule

class YJActionModeCallbackFactory : ActionModeCallbackFactory {

    /**
     * This field and modeSession stay null until initialize sees a host that is both a
     * FragmentActivity and a ScreenProvider; while either is null, createCallback hands back the
     * original callback.
     */
    private var viewModel: YJActionModeViewModel? = null
    private var modeSession: ServiceLogger<ActionModeScreenModule>? = null
    /**
     * Holds the close-event collector started in onCreateActionMode; each new action mode replaces
     * it, and onDestroyActionMode cancels it.
     */
    var collectJob: Job? = null
    private var selectionCollectJob: Job? = null
    private var contextMenuClickListener: YJWebView.ContextMenuClickListener? = null

    fun setContextMenuClickListener(contextMenuClickListener: YJWebView.ContextMenuClickListener) {
        this.contextMenuClickListener = contextMenuClickListener
    }

    /**
     * Does nothing for any other kind of context, so values from an earlier call are kept. The
     * logger's parent screen comes from the activity's current screen.
     */
    private fun initialize(context: Context, yjActionModeModule: YJActionModeModule = YJActionModeModule()) {
        if (context is FragmentActivity && context is ScreenProvider<*>) {

            val appContext = context.applicationContext as Application
            yjActionModeModule.viewModel(appContext, context)

            val serviceLogger = yjActionModeModule.serviceLogger()
            serviceLogger.setParentScreen(context.getScreen())
            modeSession = serviceLogger
            val viewModelFactory = yjActionModeModule.viewModel(context.application, context)
            viewModel = viewModelFactory
        }
    }

    override fun createCallback(originalView: WebView, originalCallback: ActionMode.Callback2, type: Int): ActionMode.Callback2 {
        initialize(originalView.context)
        // If any of these three pieces is missing, the original callback is returned and the
        // WebView's own behaviour is left untouched.
        val logger = modeSession ?: return originalCallback
        val model = viewModel ?: return originalCallback
        val activityLifecycleOwner = originalView.findViewTreeLifecycleOwner() ?: return originalCallback

        // Registered once per created callback and removed only in onDestroyActionMode.
        val observer = PauseResumeObserver(model)
        activityLifecycleOwner.lifecycle.addObserver(observer)


        val selectionFlow = model.selectionTextEventFlow
        // Cancelling the previous job keeps one selection collector per factory. Each emission
        // sends a selection-close log, but only while the owner is at least started.
        selectionCollectJob?.cancel()
        selectionCollectJob = activityLifecycleOwner.lifecycleScope.launch {
            activityLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                selectionFlow.collect {
                    ServiceLogger2.send(ActionModeScreenModule.selectionClose())
                }
            }
        }

        return object : ActionMode.Callback2() {

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                // Web search and copy are handled here and end the mode. Every other item,
                // including system ones, goes to the original callback, and its return value is
                // passed back.
                when (item?.itemId) {
                    R.id.customactionmode_web_search -> {
                        startWebSearch(originalView.context, model.selectedText.value, contextMenuClickListener)
                        logger.logClick(logger.getModule().searchTap())
                        mode?.finish()
                    }
                    R.id.copy -> {
                        model.copyToClipboard()
                        mode?.finish()
                    }
                    else -> {
                        return originalCallback.onActionItemClicked(mode, item)
                    }
                }
                return true
            }

            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {

                // Without a lifecycle owner, no close-event collector is started and only the
                // original callback runs.
                val activityLifecycleOwner = originalView.findViewTreeLifecycleOwner() ?: return originalCallback.onCreateActionMode(mode, menu)

                val closeEventFlow = model.closeActionModeEventFlow
                collectJob = activityLifecycleOwner.lifecycleScope.launch {
                    activityLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        // Any close event from the view model finishes this mode, but only while
                        // the owner is started; collection restarts each time the owner returns to
                        // started.
                        closeEventFlow.collect { mode?.finish() }
                    }
                }

                return originalCallback.onCreateActionMode(mode, menu)
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                activityLifecycleOwner.lifecycle.removeObserver(observer)
                originalCallback.onDestroyActionMode(mode)
                collectJob?.cancel()
                // Clears the stored selection text with an empty string once the mode has ended.
                model.onChangeSelectionText("")
            }

            override fun onGetContentRect(mode: ActionMode?, view: View?, outRect: Rect?) {
                originalCallback.onGetContentRect(mode, view, outRect)
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                if (mode == null || menu == null) {
                    return false
                }

                // The decision uses the page's original URL and the titles of the menu as the
                // original callback built it.
                val shouldShowActionMode = model.shouldShowActionMode(originalView.originalUrl, getMenuItemTitles(menu))
                if (shouldShowActionMode.not()) {
                    return originalCallback.onPrepareActionMode(mode, menu)
                }

                // The menu is filled asynchronously, so true is returned before the custom items
                // exist. A blank selection falls back to the original menu, and an
                // IllegalStateException there ends the coroutine without refreshing the content
                // rect.
                model.viewModelScope.launch {
                    val selectedText = model.findSelectionText(originalView)
                    if (selectedText.isBlank().not()) {
                        mode.menuInflater?.inflate(R.menu.customactionmode, menu)
                        mode.invalidateContentRect()
                        model.onChangeSelectionText(selectedText)
                    } else {
                        try {
                            originalCallback.onPrepareActionMode(mode, menu)
                        } catch (e: IllegalStateException) {
                            return@launch
                        }
                        mode.invalidateContentRect()
                    }

                }
                // Logged whenever the custom path is taken, whether or not the selection later
                // turns out blank.
                logger.logView(logger.getModule().showTap())

                return true
            }
        }
    }

    /**
     * Titles come back in index order; for example, a menu holding Copy then Share gives [Copy,
     * Share].
     */
    fun getMenuItemTitles(menu: Menu): List<String> {
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    companion object {

        /**
         * Returns true only when the intent carries a non-empty query, has action
         * ACTION_WEB_SEARCH and names this app's package as its application ID. A null intent, or
         * any other case, returns false without searching.
         */
        fun handleWebSearchIntent(context: Context, optionalIntent: Intent?, contextMenuClickListener: YJWebView.ContextMenuClickListener?): Boolean {
            val intent = optionalIntent ?: return false

            val query = intent.getStringExtra(SearchManager.QUERY) ?: ""

            return if (query.isNotEmpty() &&
                intent.action == Intent.ACTION_WEB_SEARCH &&
                intent.getStringExtra(Browser.EXTRA_APPLICATION_ID) == context.packageName
            ) {
                YJActionModeCallbackFactory.startWebSearch(context, query, contextMenuClickListener)
                true
            } else false
        }

        /**
         * Queries that look like URLs are searched but not added to history. The history write
         * runs on the io scheduler, and its result is ignored.
         */
        fun startWebSearch(context: Context, query: String, contextMenuClickListener: YJWebView.ContextMenuClickListener?) {

            if (UrlChecker.isUrl(query).not()) {
                val appContainer = DomainRegistry.ensureInstance()
                SearchService(appContainer)
                    .addHistory(query, DateRequest(Calendar.getInstance().time))
                    .subscribeOn(AppSchedulers.io())
                    .subscribe()
            }

            val url = SearchUrlBuilder(false)
                .baseUrl(Category.WEB.url)
                .param(SearchFr(DomainRegistry.ensureInstance()).menuParam)
                .query(query)
                .build()
            // When a listener is given, it receives the URL instead of a new browser activity
            // being started.
            if (contextMenuClickListener != null) {
                contextMenuClickListener.onUrlSelected(url)
            } else {
                context.startActivity(BrowserIntents.createIntent(context, url))
            }
        }
    }

}
