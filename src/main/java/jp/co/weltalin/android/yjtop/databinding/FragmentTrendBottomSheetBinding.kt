/*
 * Binds the trend bottom sheet view and resolves each of its views by id once, at construction:
 * the MotionLayout, the list and footer ComposeViews, the Lottie animation views, the WebView and
 * the error view. bind wraps the view it is given without inflating or attaching it.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.ErrorView
import jp.co.weltalin.android.yjtop.trend.bottomsheet.TrendBottomSheetWebView

/** View binding of layout fragment_trend_bottom_sheet, written by hand. */
class FragmentTrendBottomSheetBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Every field is searched from the root. So each view only has to be somewhere in its subtree,
     * however deeply nested.
     */
    val trendBottomSheetMotionLayout: MotionLayout = rootView.findViewById(R.id.trend_bottom_sheet_motion_layout)
    val trendBottomSheetCloseButton: View = rootView.findViewById(R.id.trend_bottom_sheet_close_button)
    val trendBottomSheetListComposeView: ComposeView = rootView.findViewById(R.id.trend_bottom_sheet_list_compose_view)
    val trendBottomSheetScrollLayout: ConstraintLayout = rootView.findViewById(R.id.trend_bottom_sheet_scroll_layout)
    val trendLottieContainer: View = rootView.findViewById(R.id.trend_lottie_container)
    val trendLottieView: LottieAnimationView = rootView.findViewById(R.id.trend_lottie_view)
    /**
     * The Lottie area and the web view each have their own loading background and indicator, held
     * here as four separate fields.
     */
    val lottieLoadingBackground: View = rootView.findViewById(R.id.lottie_loading_background)
    val lottieLoadingIndicator: View = rootView.findViewById(R.id.lottie_loading_indicator)
    val trendLottieHeader: View = rootView.findViewById(R.id.trend_lottie_header)
    val trendFooterComposeView: ComposeView = rootView.findViewById(R.id.trend_footer_compose_view)
    /**
     * TrendBottomSheetWebView is the app's class, so a plain WebView at this id fails the cast.
     */
    val trendBottomSheetWebView: TrendBottomSheetWebView = rootView.findViewById(R.id.trend_bottom_sheet_web_view)
    val trendBottomSheetRefreshComposeView: ComposeView = rootView.findViewById(R.id.trend_bottom_sheet_refresh_compose_view)
    val webViewLoadingBackground: View = rootView.findViewById(R.id.web_view_loading_background)
    val webViewLoadingIndicator: View = rootView.findViewById(R.id.web_view_loading_indicator)
    val trendBottomSheetError: ErrorView = rootView.findViewById(R.id.trend_bottom_sheet_error)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Any missing id throws during construction, so bind either returns a fully resolved
         * binding or fails.
         */
        @JvmStatic
        fun bind(view: View): FragmentTrendBottomSheetBinding = FragmentTrendBottomSheetBinding(view)
    }
}
