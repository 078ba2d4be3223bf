/*
 * Binds the article screen's content view and resolves each of its views once, at construction:
 * the list, the skeleton placeholder, the containers, the scroll-to-top button, the browser footer
 * and the obstruction view. bind only wraps the given view, and inflating and attaching stay with
 * the caller.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.SkeletonView

/** View binding of layout fragment_pacific_detail (the article screen's content), written by hand. */
class FragmentPacificDetailBinding private constructor(private val rootView: View) : ViewBinding {

    val pacificContents: RecyclerView = rootView.findViewById(R.id.pacific_contents)
    /**
     * skeletonScreen must be a FrameLayout and skeletonImage the app's SkeletonView. Each cast is
     * checked when the binding is built.
     */
    val skeletonScreen: FrameLayout = rootView.findViewById(R.id.skeleton_screen)
    val skeletonImage: SkeletonView = rootView.findViewById(R.id.skeleton_image)
    val animationViewContainer: FrameLayout = rootView.findViewById(R.id.animation_view_container)
    val followLinkListContainer: FrameLayout = rootView.findViewById(R.id.follow_link_list_container)
    val homeScrollTop: ImageView = rootView.findViewById(R.id.home_scroll_top)
    /**
     * The footer layout and its buttons are looked up from the root, not from browserFooterLayout.
     * Each id must therefore be unique in the whole tree, or the first match found is used.
     */
    val browserFooterLayout: View = rootView.findViewById(R.id.browser_footer_layout)
    val browserFooterDivider: View = rootView.findViewById(R.id.browser_footer_divider)
    val browserFooterBack: ImageView = rootView.findViewById(R.id.browser_footer_back)
    val browserFooterForward: ImageView = rootView.findViewById(R.id.browser_footer_forward)
    val browserFooterReload: ImageView = rootView.findViewById(R.id.browser_footer_reload)
    val browserFooterHome: ImageView = rootView.findViewById(R.id.browser_footer_home)
    val browserFooterMenu: ImageView = rootView.findViewById(R.id.browser_footer_menu)
    val browserFooterClose: ImageView = rootView.findViewById(R.id.browser_footer_close)
    val obstructionView: View = rootView.findViewById(R.id.obstruction_view)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The return type is inferred as FragmentPacificDetailBinding. It is not written out here.
         */
        @JvmStatic
        fun bind(view: View) = FragmentPacificDetailBinding(view)
    }
}
