/*
 * Decides whether a custom text action mode should open for a WebView page, reads the selection
 * from the page and its iframes through injected JavaScript, and publishes normalized text through
 * flows. Text given to onChangeSelectionText lands in selectedTextState, which copyToClipboard
 * reads; blank text also fires a close event. Once registerClipListener attaches the listener
 * (only when the clipboard setting is on), new clipboard text is sent to selectionTextEvents until
 * unregisterClipListener detaches it. findSelectionText keeps in selectedIndex which frame it last
 * used, so a later call with several selections skips and clears that frame.
 */
package jp.co.weltalin.android.yjtop.common.ui.actionmode

import android.annotation.SuppressLint
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.common.url.UrlBuilder
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.apache.commons.lang3.StringUtils

class YJActionModeViewModel(application: Application, domainRegistry: DomainRegistry) : AndroidViewModel(application) {
    companion object {
        @JvmStatic
        private fun YJActionModeViewModel.onPrimaryClipChanged() {
            clipboardManager.run {
                val clip = primaryClip ?: return
                if (clip.itemCount == 0) return
                val selectedText = normalizeSelectedText(clip.getItemAt(0)?.text?.toString()).takeIf { it.isNotBlank() } ?: return
                viewModelScope.launch {
                    selectionTextEvents.emit(selectedText)
                }
            }
        }
    }

    private val searchSettings = domainRegistry.preferenceRepositories.search()
    private val clipboardManager = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Starts as an empty string. Each flow is exposed twice: a mutable form for emitting and a
     * read-only view for collectors.
     */
    val selectedTextState = MutableStateFlow("")
    val selectedText = selectedTextState.asStateFlow()

    val selectionTextEvents = MutableSharedFlow<String>()
    val selectionTextEventFlow = selectionTextEvents.asSharedFlow()

    val closeActionModeEvents = MutableSharedFlow<Unit>()
    val closeActionModeEventFlow = closeActionModeEvents.asSharedFlow()

    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener { onPrimaryClipChanged() }
    /**
     * Index into the array built by evaluateSelectionScript: 0 is the main window and n is iframe
     * n-1. It survives between findSelectionText calls.
     */
    private var selectedIndex = 0

    /**
     * Ignores modelClass and always builds this view model, so the unchecked cast only holds when
     * this class is requested.
     */
    class Factory(private val application: Application, private val domainRegistry: DomainRegistry) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return YJActionModeViewModel(application, domainRegistry) as T
        }
    }

    /**
     * Returns false for a null url, when the menu already shows cut, paste or autofill, or when
     * UrlBuilder excludes the url.
     */
    fun shouldShowActionMode(url: String?, menuTitleList: List<String>): Boolean {
        url ?: return false
        if (containsEditMenuItems(menuTitleList)) return false
        if (UrlBuilder.isExcludedUrl(url)) return false
        return true
    }

    @SuppressLint("InlinedApi")
    private fun containsEditMenuItems(menuTitleList: List<String>): Boolean {
        with(getApplication<Application>()) {
            return (menuTitleList.contains(getString(android.R.string.cut))
                || menuTitleList.contains(getString(android.R.string.paste))
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && menuTitleList.contains(getString(android.R.string.autofill))))
        }
    }

    /**
     * evaluateJavascript hands back the script's string as a JSON literal. "\"[\\\"a\\\"]\""
     * becomes ["a"]. The literal is decoded as JSON, so all of its escapes are undone.
     */
    fun unwrapJsonString(javascriptJsonString: String) = Gson().fromJson(javascriptJsonString, String::class.java) ?: ""

    /**
     * Parses the JSON array of selection strings. Gson builds an ArrayList, so findSelectionText
     * can blank entries in place.
     */
    fun parseMenuTitles(jsonString: String): MutableList<String> = Gson().fromJson(jsonString, ListTypeToken().type)

    suspend fun findSelectionText(webView: WebView): String {
        val selectionJson = evaluateSelectionScript(webView)
        try {
            // A null result, a parse failure or an index outside the list all end in the catch,
            // which resets selectedIndex to 0 and returns an empty string.
            val menuTitles = parseMenuTitles(unwrapJsonString(selectionJson!!))
            val nonBlankTitles = menuTitles.filter { it.isNotBlank() }
            if (nonBlankTitles.isEmpty()) {
                return ""
            }
            // Example: titles ["abc", "", "def"] with selectedIndex 0 blank entry 0 and clear the
            // main window, so "def" is returned and selectedIndex becomes 2. The same titles next
            // time return "abc", so repeated calls alternate.
            if (nonBlankTitles.size >= 2) {
                // Several frames hold a selection: drop the one picked last time and clear it in the page
                menuTitles[selectedIndex] = ""
                clearSelectionInFrames(webView, selectedIndex)
            }
            // Never -1 here: one non-blank entry is left untouched, and with two or more, blanking
            // one still leaves another.
            val currentIndex = menuTitles.indexOfFirst { it.isNotBlank() }

            return menuTitles[currentIndex].also { selectedIndex = currentIndex }
        } catch (e: Exception) {
            selectedIndex = 0
            return ""
        }
    }

    suspend fun evaluateSelectionScript(webView: WebView): String? {
        // Suspends until the WebView hands the script result to JavascriptCallback. The array
        // holds the main window first, then at most 99 iframes. A frame whose selection throws,
        // such as a cross-origin one, adds "". The result arrives JSON-encoded a second time,
        // which unwrapJsonString undoes.
        return suspendCoroutine {
            val script = """
(function() {
    var selectedTexts = [];
    var selectedText = window.getSelection().toString().replace(/\s+/g,' ');
    selectedTexts.push(selectedText.trim());

    var iframes = document.getElementsByTagName('iframe');
    var iframeCount = Math.min(iframes.length, 99);
    for (var i = 0; i < iframeCount; i++) {
        try {
            var iframeSelection = iframes[i].contentWindow.getSelection().toString().replace(/\s+/g,' ');
            selectedTexts.push(iframeSelection.trim());
        } catch(e) {
            selectedTexts.push("");
        }
    }
    return JSON.stringify(selectedTexts);
})();""".trimIndent()
            webView.evaluateJavascript(script, JavascriptCallback(it))
        }
    }

    fun registerClipListener() {
        // Adds the listener only when the setting is on; unregisterClipListener removes it either
        // way.
        when (searchSettings.isClipboardEnabled()) {
            true -> clipboardManager.addPrimaryClipChangedListener(clipChangedListener)
            else -> return
        }
    }

    /**
     * For blank text the close event is emitted before the state is set to the empty string.
     */
    fun onChangeSelectionText(text: String) {
        val normalizeSelectedText = normalizeSelectedText(text)
        viewModelScope.launch {
            if (normalizeSelectedText.isBlank()) {
                closeActionModeEvents.emit(Unit)
            }
            selectedTextState.emit(normalizeSelectedText)
        }
    }

    fun normalizeSelectedText(selectedText: String?): String {
        if (selectedText.isNullOrEmpty()) {
            return ""
        }

        // Drops one surrounding quote pair, as left on JSON-encoded results. Example: a quoted "
        // a \n b " becomes "a b" once normalizeSpace collapses whitespace runs and trims.
        var cleanText = selectedText.removePrefix("\"").removeSuffix("\"")

        if (cleanText == "null") {
            return ""
        }

        cleanText = StringUtils.normalizeSpace(cleanText)
        return cleanText.trim()
    }

    fun copyToClipboard() {
        // Copies the latest selectedTextState value under an empty label.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", selectedText.value))
    }

    /**
     * Uses the same frame numbering as selectedIndex. Errors in the page are swallowed, and no
     * result is awaited.
     */
    fun clearSelectionInFrames(webView: WebView, clearFrameNumber: Int) {
        val script = """
        (function() {
            var targetWindow = $clearFrameNumber == 0 ? window : document.getElementsByTagName('iframe')[$clearFrameNumber - 1].contentWindow;
            if (targetWindow) {
                try {
                    if (targetWindow.getSelection) {
                        targetWindow.getSelection().removeAllRanges();
                    }
                } catch (error) {
                }                    
            }
        })();
        """.trimIndent()

        webView.evaluateJavascript(script, null)
    }

    fun requireCloseActionMode() {
        viewModelScope.launch {
            closeActionModeEvents.emit(Unit)
        }
    }

    fun unregisterClipListener() {
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener)
    }

    private class JavascriptCallback(private val continuation: Continuation<String?>) : ValueCallback<String> {
        override fun onReceiveValue(value: String?) = continuation.resume(value)
    }

    /**
     * Keeps the generic List<String> type for Gson, which erasure would otherwise lose.
     */
    private class ListTypeToken : TypeToken<List<String>>()
}
