package jp.co.weltalin.android.yjtop.follow.bottomsheet

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.browser.BrowserNavigation
import jp.co.weltalin.android.yjtop.common.ui.GetErrorUiStateUseCase
import jp.co.weltalin.android.yjtop.common.ui.ResourceText
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService

/** The follow sheet: the theme page it shows, whether it is open, its error and the login cookie it was loaded with. */
data class FollowBottomSheetState(
    val url: String,
    val themeId: String,
    val isExpanded: Boolean,
    val errorUiState: ResourceText?,
    val nCookie: String,
    val expandState: BottomSheetExpandState,
) {
    /** The close log's values: the theme shown. */
    val serviceLogParams: Map<String, String> get() = mapOf("id" to themeId)

    object StateInitializer {
        fun initialState(loginService: LoginService) =
            FollowBottomSheetState("", "", false, null, loginService.getCookieManager().cookie, BottomSheetExpandState.HIDE)
    }
}

/** What the follow sheet asks its screen to do. */
sealed class FollowBottomSheetEvent {
    data class ExpandStateChanged(val state: BottomSheetExpandState) : FollowBottomSheetEvent()
    data class LoadSerp(val url: String) : FollowBottomSheetEvent()
    data class ShowError(val errorUiState: ResourceText?) : FollowBottomSheetEvent()
    data class OpenUrl(val url: String) : FollowBottomSheetEvent()
    data class OpenWebPage(val contentId: String, val serviceId: String, val isVideo: Boolean, val url: String) : FollowBottomSheetEvent()
    data class OpenDoneUrl(val url: String) : FollowBottomSheetEvent()
    data class LaunchApp(val intent: Intent) : FollowBottomSheetEvent()
}

/** The app's own links in the sheet: an article link opens the article, any other app link the browser screen. */
class GetUrlSchemeEventUseCase {
    fun execute(url: String): BrowserNavigation? {
        val uri = Uri.parse(url)
        if (uri.scheme != "yjtopapp") return null
        val contentId = uri.getQueryParameter("contentId")
        return if (uri.host == "detail" && contentId != null) {
            BrowserNavigation.UrlSchemeSuccess(contentId, uri.getQueryParameter("serviceId").orEmpty(), uri.getBooleanQueryParameter("isVideo", false), url)
        } else {
            BrowserNavigation.UrlSchemeUnsupported(url)
        }
    }
}

/** Hands out the follow sheet's view model, one per activity. */
class FollowBottomSheetViewModelFactory {
    fun create(activity: FragmentActivity?): FollowBottomSheetViewModel = ViewModelProvider(
        activity!!,
        FollowBottomSheetViewModel.Factory(DomainRegistry.getInstance().loginService, GetUrlSchemeEventUseCase(), GetErrorUiStateUseCase()),
    )[FollowBottomSheetViewModel::class.java]
}
