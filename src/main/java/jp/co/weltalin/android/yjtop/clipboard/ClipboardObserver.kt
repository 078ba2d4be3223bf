/*
 * Watches the system clipboard and turns each new, non-blank copied text into a clipboard search.
 * Each change must pass the throttle and a length check, and its whitespace is normalised.
 * Depending on the active instant-search bucket, the query is either emitted on the companion's
 * shared flow or shown directly in the search view. startListening and stopListening register and
 * unregister the listener.
 */
package jp.co.weltalin.android.yjtop.clipboard

import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.android.yjtop.domain.bucket.NewInstantSearchBucket
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import jp.co.weltalin.android.yjtop.domain.search.UrlChecker
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.ClipboardSearchScreen
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class ClipboardObserver(
        context: Context,
        private val searchView: ClipboardSearchView,
        private val domainRegistry: DomainRegistry = DomainRegistry.ensureInstance()
) {
    companion object {
        /**
         * The flow has no replay, so a query emitted while nothing is collecting is lost.
         */
        private val eventFlow = MutableSharedFlow<String>()
        val mutableEventFlow: MutableSharedFlow<String> get() = eventFlow
        val sharedEventFlow: SharedFlow<String> get() = mutableEventFlow.asSharedFlow()
        suspend fun emitQuery(query: String) {
            mutableEventFlow.emit(query)
        }
    }

    private val clipboardListener = ClipboardManager.OnPrimaryClipChangedListener { onClipboardChanged() }
    private val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    private val searchPreferences = domainRegistry.preferenceRepositories.search()
    private var lastCheckTime: Long = 0

    var contentID: String = ""

    // Lets a change through only when at least 500 ms have passed since the previous one
    fun isThrottleElapsed(): Boolean {
        val time = System.currentTimeMillis()
        val previous = lastCheckTime
        lastCheckTime = time

        // Every call moves lastCheckTime, including rejected ones, so the gap is measured from the
        // previous change. For example, changes at 0, 300 and 900 ms give pass, reject (300 <
        // 500), pass (600).
        return (time - previous) >= 500
    }

    fun onClipboardChanged() {
        val data = clipboardManager.primaryClip ?: return
        if (data.itemCount == 0) return
        val text: String = data.getItemAt(0)?.text?.toString() ?: return
        if (text.isBlank()) return
        if (!isThrottleElapsed()) return

        // The copy event is logged before the length filter, so dropped long texts are still
        // counted.
        ServiceLogger2.send(ClipboardSearchScreen.Events.copyEvent())
        val isURL = UrlChecker.isUrl(text)

        if (!isURL && text.length > 42) return

        // Each whitespace character becomes one space without collapsing runs, so "a\n\tb" becomes
        // "a  b".
        val query = text.replace("\\s".toRegex(), " ")

        // The first active bucket in declaration order wins. If no bucket is active, or the active
        // one is CONTROL, the view is shown directly.
        val bucket = NewInstantSearchBucket.values().firstOrNull { domainRegistry.bucketService.isActive(it) }
        if (bucket != null && bucket != NewInstantSearchBucket.CONTROL) {
            // Without a lifecycle owner on the view, the query is silently not emitted.
            searchView.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                emitQuery(query)
            }
        } else {
            searchView.show(query, isURL, contentID)
        }
    }

    fun startListening() {
        // Registration depends on the preference at call time, while stopListening always
        // unregisters.
        if (searchPreferences.isClipboardEnabled()) {
            clipboardManager.addPrimaryClipChangedListener(clipboardListener)
        }
    }

    fun stopListening() {
        searchView.hideImmediately()
        clipboardManager.removePrimaryClipChangedListener(clipboardListener)
    }
}
