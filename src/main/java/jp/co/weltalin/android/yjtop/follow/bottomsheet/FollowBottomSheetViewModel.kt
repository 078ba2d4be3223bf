/*
 * Drives a follow bottom sheet by keeping its state in a StateFlow and sending one-off UI commands
 * through a SharedFlow. expandBottomSheet stores the URL and theme, emits an expand event and asks
 * the view to load the results page. A change in the login cookie triggers the same reload through
 * updateNCookie. navigate decides how a tapped URL is opened: it tries the URL-scheme use case
 * first, then the login-URL check, then UrlClassifier, and finally plain http(s). ServiceLogger2
 * logs the launch source or section for each expand and each open-in-new-window tap.
 */
package jp.co.weltalin.android.yjtop.follow.bottomsheet

import jp.co.weltalin.android.yjtop.browser.BrowserNavigation
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.net.URISyntaxException
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import jp.co.weltalin.android.yjtop.common.ui.ConnectionState
import jp.co.weltalin.android.yjtop.common.ui.GetErrorUiStateUseCase
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.scheme.LaunchFrom
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowBottomSheetEvent.LaunchFrom as FollowLaunchFrom
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FollowBottomSheetViewModel(
    private val loginService: LoginService,
    private val getUrlSchemeEventUseCase: GetUrlSchemeEventUseCase,
    private val getErrorUiStateUseCase: GetErrorUiStateUseCase,
) : ViewModel() {
    /**
     * The initial state is built from loginService, so the first nCookie matches the login that
     * was active when the ViewModel was created.
     */
    val mutableState: MutableStateFlow<FollowBottomSheetState> = MutableStateFlow(
        FollowBottomSheetState.StateInitializer.initialState(
            loginService
        )
    )
    val state: StateFlow<FollowBottomSheetState> = mutableState.asStateFlow()

    /**
     * No replay and no buffer are configured, so an event emitted while nothing is collecting is
     * dropped and is not delivered later.
     */
    val mutableEvents: MutableSharedFlow<FollowBottomSheetEvent> = MutableSharedFlow()
    val events: SharedFlow<FollowBottomSheetEvent> = mutableEvents.asSharedFlow()

    class Factory(
        private val loginService: LoginService,
        private val getUrlSchemeEventUseCase: GetUrlSchemeEventUseCase,
        private val getErrorUiStateUseCase: GetErrorUiStateUseCase,
    ) : ViewModelProvider.Factory {
        // modelClass is ignored; this factory always builds a FollowBottomSheetViewModel and casts
        // it to T.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return FollowBottomSheetViewModel(loginService, getUrlSchemeEventUseCase, getErrorUiStateUseCase) as T
        }
    }

    // Clears the explicit component so that only browsable activities can handle the intent.
    private fun buildBrowsableIntent(result: UrlClassifier.Result): Intent? {
        // A classifier result with no intent yields null, and the LAUNCH_APP branch of navigate
        // then emits nothing.
        val intent = result.intent ?: return null
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // This assignment replaces every flag parsed from the URI, leaving only NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.component = null
        // The selector intent gets the same category and component clearing, so it cannot route
        // around the restriction.
        intent.selector?.apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            component = null
        }
        return intent
    }

    /**
     * Returns the browser_fallback_url extra of an intent: URI. A missing extra and an unparsable
     * URI both give an empty string, which isHttpUrl rejects.
     */
    fun getFallbackUrl(url: String): String {
        return try {
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.getStringExtra("browser_fallback_url") ?: ""
        } catch (e: URISyntaxException) {
            ""
        }
    }

    /**
     * Only FOLLOW keeps its meaning for the logger; null and every other source are logged as
     * OTHER.
     */
    private fun toEventLaunchFrom(launchFrom: LaunchFrom?): FollowLaunchFrom {
        return when (launchFrom) {
            LaunchFrom.FOLLOW -> FollowLaunchFrom.FOLLOW
            else -> FollowLaunchFrom.OTHER
        }
    }

    /**
     * getQueryParameter returns the decoded ".done" value. A missing or empty parameter falls back
     * to the fixed top-page URL.
     */
    private fun parseDoneUrl(url: String): String {
        val uri = Uri.parse(url)
        return uri.getQueryParameter(".done")
            ?.takeIf { it.isNotEmpty() }
            ?: "http://www.weltalin.co.jp/"
    }

    private fun isHttpUrl(url: String): Boolean {
        return url.startsWith("https://") || url.startsWith("http://")
    }

    private fun isAccountChanged(): Boolean {
        // Compares the cookie captured in state with the cookie manager's current one; either side
        // may be null.
        return state.value.nCookie != loginService.getCookieManager().cookie
    }

    private fun loadSerpIfNeed() {
        // The URL is read when the coroutine runs, so it reflects any state update made before
        // that point.
        if (!state.value.isExpanded) return
        viewModelScope.launch {
            mutableEvents.emit(FollowBottomSheetEvent.LoadSerp(state.value.url))
        }
    }

    /**
     * isExpanded is forced to true, so the following loadSerpIfNeed always emits LoadSerp, even
     * when the sheet had been reset.
     */
    fun updateNCookie() {
        mutableState.update {
            it.copy(
                isExpanded = true,
                errorUiState = null,
                nCookie = loginService.getCookieManager().cookie
            )
        }
        loadSerpIfNeed()
    }

    fun updateCookieIfChanged() {
        // The reload happens only on an actual cookie change, so repeated calls with the same
        // login emit nothing.
        if (isAccountChanged()) {
            updateNCookie()
        }
    }

    fun showError(isConnected: Boolean) {
        val connectionState = if (isConnected) ConnectionState.Connected else ConnectionState.Disconnected
        // State is updated before the launch, so ShowError carries the error state computed here.
        mutableState.update {
            it.copy(errorUiState = getErrorUiStateUseCase.execute(connectionState))
        }
        viewModelScope.launch {
            mutableEvents.emit(FollowBottomSheetEvent.ShowError(state.value.errorUiState))
        }
    }

    fun setExpandState(transaction: BottomSheetExpandState) {
        mutableState.update { it.copy(expandState = transaction) }
    }

    fun clear() {
        viewModelScope.launch {
            // The initial state is rebuilt rather than reused, so nCookie is read again from the
            // current login.
            mutableState.emit(FollowBottomSheetState.StateInitializer.initialState(loginService))
        }
    }

    fun expandBottomSheet(url: String, themeId: String, launchFrom: LaunchFrom?, sec: String? = null) {
        // The state is updated before loadSerpIfNeed, so LoadSerp carries this url and not the
        // previous one.
        mutableState.update {
            it.copy(
                url = url,
                themeId = themeId,
                isExpanded = true,
                errorUiState = null
            )
        }
        viewModelScope.launch {
            mutableEvents.emit(FollowBottomSheetEvent.ExpandStateChanged(BottomSheetExpandState.EXPANDED))
        }
        loadSerpIfNeed()
        // Exactly one log is sent per call: the section event when sec is given, otherwise the
        // launch-from event.
        if (sec != null) {
            ServiceLogger2.log(FollowScreenLogger.sectionEvent(themeId, sec))
        } else {
            ServiceLogger2.log(FollowScreenLogger.launchFromEvent(themeId, toEventLaunchFrom(launchFrom)))
        }
    }

    fun hideBottomSheet() {
        // Only the view is told to hide; isExpanded stays true until resetState is called.
        viewModelScope.launch {
            mutableEvents.emit(FollowBottomSheetEvent.ExpandStateChanged(BottomSheetExpandState.HIDE))
        }
    }

    fun resetState() {
        // After this, loadSerpIfNeed does nothing until expandBottomSheet or updateNCookie sets
        // isExpanded again.
        mutableState.update { it.copy(isExpanded = false) }
    }

    fun navigate(url: String, urlClassifier: UrlClassifier) {
        // The use case runs on the caller's thread; only the emissions happen in the coroutine.
        val urlSchemeEvent = getUrlSchemeEventUseCase.execute(url)
        viewModelScope.launch {
            // Checks run in a fixed order and each match returns early, so a URL gets at most one
            // event. A URL that matches nothing and is not http(s) produces no event.
            when (urlSchemeEvent) {
                is BrowserNavigation.UrlSchemeSuccess -> {
                    mutableEvents.emit(
                        FollowBottomSheetEvent.OpenWebPage(
                            urlSchemeEvent.contentId,
                            urlSchemeEvent.serviceId,
                            urlSchemeEvent.isVideo,
                            urlSchemeEvent.url
                        )
                    )
                    return@launch
                }
                is BrowserNavigation.UrlSchemeUnsupported -> {
                    mutableEvents.emit(FollowBottomSheetEvent.OpenUrl(urlSchemeEvent.url))
                    return@launch
                }
                else -> Unit
            }
            when {
                loginService.isLoginUrl(url) -> {
                    mutableEvents.emit(FollowBottomSheetEvent.OpenDoneUrl(parseDoneUrl(url)))
                    return@launch
                }
            }
            val result = urlClassifier.classify(url)
            when (result.type) {
                UrlClassifier.Type.LAUNCH_APP -> {
                    // A missing intent ends navigation silently; the http(s) check below is not
                    // reached.
                    val intent = buildBrowsableIntent(result) ?: return@launch
                    mutableEvents.emit(FollowBottomSheetEvent.LaunchApp(intent))
                    return@launch
                }
                UrlClassifier.Type.GOOGLE_PLAY_FOR_INSTALL -> {
                    // An http(s) browser_fallback_url takes priority over the store intent. If
                    // neither exists, control falls through to the http(s) check below.
                    val fallbackOrEmpty = getFallbackUrl(url)
                    if (isHttpUrl(fallbackOrEmpty)) {
                        mutableEvents.emit(FollowBottomSheetEvent.OpenUrl(fallbackOrEmpty))
                        return@launch
                    }
                    // With neither an http(s) fallback nor a store intent, control continues to
                    // the final http(s) check.
                    val intent = result.intent
                    if (intent != null) {
                        mutableEvents.emit(FollowBottomSheetEvent.LaunchApp(intent))
                        return@launch
                    }
                }
                else -> Unit
            }
            // Final fallback for URLs the classifier left unhandled.
            if (isHttpUrl(url)) {
                mutableEvents.emit(FollowBottomSheetEvent.OpenUrl(url))
            }
        }
    }

    fun onOpenNewWindowClick() {
        viewModelScope.launch {
            mutableEvents.emit(FollowBottomSheetEvent.OpenUrl(state.value.url))
        }
        // Logs the themeId current at call time, independent of when the coroutine emits.
        ServiceLogger2.log(FollowScreenLogger.openNewWindowEvent(state.value.themeId))
    }

    companion object
}
