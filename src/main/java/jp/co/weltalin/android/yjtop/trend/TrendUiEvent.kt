/*
 * Defines a closed set of event values: actions without input are singleton data objects, and
 * actions needing input carry it as data class properties, so two events compare equal when their
 * payloads match.
 */
package jp.co.weltalin.android.yjtop.trend

import android.content.Intent
import jp.co.weltalin.android.yjtop.common.navigation.Navigator

sealed class TrendUiEvent {
    data object Load : TrendUiEvent()
    data object Reload : TrendUiEvent()
    data object ClothTheme : TrendUiEvent()
    /**
     * Equality of two NavigateToHome events depends on how Navigator implements equals.
     */
    data class NavigateToHome(val navigator: Navigator) : TrendUiEvent()
    data class NavigateToBrowser(val url: String) : TrendUiEvent()
    data class NavigateBrowserWithOpenNewWindow(val url: String) : TrendUiEvent()
    data class NavigateLaunchApp(val intent: Intent) : TrendUiEvent()
    data class NavigateLaunchGooglePlay(val intent: Intent) : TrendUiEvent()
    data class StartLogin(val doneUrl: String) : TrendUiEvent()
    data class NavigateToShannonArticleDetail(
        val serviceId: String,
        val contentId: String,
        val from: From
    ) : TrendUiEvent() {
        /**
         * Records which of two sources requested the article detail.
         */
        enum class From { LIVE, RANKING }
    }

    data object ResetTravelLog : TrendUiEvent()
    data object ScrollToTop : TrendUiEvent()
    data object CloseBottomSheet : TrendUiEvent()

    // Search
    data class NavigateToSearchResult(val isFromTrendLive: Boolean, val rank: Int?) : TrendUiEvent()
    data object NavigateToSearch : TrendUiEvent()
}
