/*
 * Wraps an already inflated fragment_browser tree and resolves ten of its views once, in
 * declaration order, when bind runs. There is no inflate here, so the view must come from
 * elsewhere, and each field keeps the view that was present at that moment. Several fields are
 * typed only as View or ViewGroup, so callers get no narrower type from this binding.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.CategoryView
import jp.co.weltalin.android.yjtop.common.ui.ErrorView

/** View binding of layout fragment_browser (the browser screen's page), written by hand. */
class BrowserBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The app bar, error, category and progress views are typed to their own classes, so the
     * layout must use those classes under these ids.
     */
    val browserAppbar: AppBarLayout = rootView.findViewById(R.id.browser_appbar_layout)
    val browserError: ErrorView = rootView.findViewById(R.id.browser_error)
    val searchCategory: CategoryView = rootView.findViewById(R.id.browser_category)
    /**
     * The field name differs from the id, waterproof_navibar; search by the id when changing the
     * layout.
     */
    val browserNavibarContainer: View = rootView.findViewById(R.id.waterproof_navibar)
    val browserProgress: ProgressBar = rootView.findViewById(R.id.browser_progress_bar)
    val browserRefresh: SwipeRefreshLayout = rootView.findViewById(R.id.browser_swipe_refresh)
    /**
     * The id ll_browser_toolbar is read as a plain View, so only View members are reachable
     * through this field.
     */
    val browserToolbarContainer: View = rootView.findViewById(R.id.ll_browser_toolbar)
    val browserFindContainer: ViewGroup = rootView.findViewById(R.id.browser_find_container)
    /**
     * Typed as ViewGroup, as are the find container's views, so children can be added to or
     * removed from these at run time.
     */
    val webviewContainer: ViewGroup = rootView.findViewById(R.id.fl_browser_container)
    val fullscreenCustomContent: FrameLayout = rootView.findViewById(R.id.fullscreen_custom_content)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Return type is inferred from the constructor call.
         */
        @JvmStatic
        fun bind(view: View) = BrowserBinding(view)
    }
}
