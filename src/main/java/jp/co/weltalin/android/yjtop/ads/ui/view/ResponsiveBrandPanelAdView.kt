/*
 * Compose-backed view that draws a responsive brand panel ad from a single observable uiState.
 * bindAd checks the ad type and rebuilds that state from the ad data and login status, except for
 * a cached bind while the view is visible. Callbacks a, b and c forward to the in-banner listener.
 * c also records the shown feedback view in state, and onCanceled clears it, which is what
 * isShowingFeedback reports. Opt-out URLs from f and taps from Content go to the click listener.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view

import adview.AdViewable
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.testTag
import androidx.core.view.isVisible
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.ads.YJFeedbackInbannerView
import jp.co.weltalin.android.yjtop.ads.AdUtils
import jp.co.weltalin.android.yjtop.ads.ui.compose.AdComposables
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.common.ui.compose.ComposeAdWrapper
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener2
import jp.co.weltalin.android.yjtop.stream2.ads.InBannerClickListener
import n7.K_2
import n7.w_2

class ResponsiveBrandPanelAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle), AdViewable, K_2, w_2 {

    /**
     * Writes through the delegated uiState go into this MutableState, so Content recomposes with
     * the new value.
     */
    private val uiStateHolder: MutableState<ResponsiveBrandPanelUiState> = mutableStateOf(ResponsiveBrandPanelUiState())

    var uiState: ResponsiveBrandPanelUiState by uiStateHolder

    private var inBannerClickListener: InBannerClickListener? = null

    private var ydnClickListener: AdClickListener2? = null

    @Composable
    override fun Content() {
        AppSurface {
            ComposeAdWrapper {
                // The view itself serves as both the opt-out and the feedback listener, receiving
                // the a, b, c and f callbacks.
                AdComposables.ResponsiveBrandPanelAd(
                    modifier = Modifier.testTag("ResponsiveBrandPanelAdScreen"),
                    uiState = uiState,
                    optOutListener = this,
                    adFeedbackListener = this,
                    onClick = ydnClickListener?.let { it::onClick } ?: {}
                )
            }
        }
    }

    override fun getAdView(): View = this

    override fun a(url: String?) { inBannerClickListener?.onUrlClick(url) }

    override fun b() { inBannerClickListener?.onCompleted() }

    override fun c(view: YJFeedbackInbannerView) {
        // copy keeps data and isLogin and replaces only feedbackView.
        uiState = uiState.copy(feedbackView = view)
        inBannerClickListener?.onFeedbackViewShown(view)
    }

    override fun f(optoutUrl: String?) {
        // Null or blank opt-out URLs are dropped.
        if (!optoutUrl.isNullOrBlank()) ydnClickListener?.onOptOutClick(optoutUrl)
    }

    override fun bindAd(adData: AdData, isCache: Boolean): Boolean {
        if (!AdUtils.isResponsiveAd(adData.data)) return false
        // A cached bind while visible keeps the current state, including any feedback view. Any
        // other bind replaces the whole state, so fields other than data and isLogin take their
        // constructor defaults.
        if (!isCache || !isVisible) {
            uiState = ResponsiveBrandPanelUiState(
                data = adData.data,
                isLogin = DomainRegistry.getInstance().loginService().isLoggedIn()
            )
        }
        return true
    }

    /**
     * This is true from a call to c until onCanceled or a rebuilding bindAd.
     */
    override fun isShowingFeedback(): Boolean = uiState.feedbackView != null

    override fun onCanceled() {
        uiState = uiState.copy(feedbackView = null)
    }

    fun setInBannerClickListener(inBannerClickListener: InBannerClickListener) {
        this.inBannerClickListener = inBannerClickListener
    }

    fun setYdnClickListener(clickListener: AdClickListener2) {
        this.ydnClickListener = clickListener
    }
}
