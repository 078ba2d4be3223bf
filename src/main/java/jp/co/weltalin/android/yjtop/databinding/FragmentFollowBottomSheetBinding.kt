/*
 * Wraps an existing fragment_follow_bottom_sheet tree whose root must be a
 * MotionBottomSheetContainerView, and resolves its motion layout, close area, background,
 * transition image, web view, skeleton and error views once at bind time. Two of the fields are
 * themselves bindings: the views under open_new_window_button and close_button are each wrapped
 * with SearchBottomSheetMenuItemBinding.bind, so their inner views are reached through those
 * nested bindings.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.SkeletonView
import jp.co.weltalin.android.yjtop.common.ui.compose.ErrorComposeView
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.InsideScrollableBottomSheetMotionLayout
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.MotionBottomSheetContainerView

/** View binding of layout fragment_follow_bottom_sheet, written by hand. */
class FragmentFollowBottomSheetBinding private constructor(private val rootView: MotionBottomSheetContainerView) : ViewBinding {

    /**
     * Same object as the root, exposed under a second name.
     */
    val bottomSheetContainer: MotionBottomSheetContainerView = rootView
    val motionLayout: InsideScrollableBottomSheetMotionLayout = rootView.findViewById(R.id.motion_layout)
    val closeArea: View = rootView.findViewById(R.id.close_area)
    val bottomSheetBackground: View = rootView.findViewById(R.id.bottom_sheet_background)
    val transitionImage: SkeletonView = rootView.findViewById(R.id.transition_image)
    /**
     * Each nested binding is built during this constructor, in declaration order, from the view
     * found under its id.
     */
    val openNewWindowButton: SearchBottomSheetMenuItemBinding = SearchBottomSheetMenuItemBinding.bind(rootView.findViewById(R.id.open_new_window_button))
    val closeButton: SearchBottomSheetMenuItemBinding = SearchBottomSheetMenuItemBinding.bind(rootView.findViewById(R.id.close_button))
    val followBottomSheetWebView: WebView = rootView.findViewById(R.id.follow_bottom_sheet_web_view)
    val skeletonScreen: View = rootView.findViewById(R.id.skeleton_screen)
    val followBottomSheetError: ErrorComposeView = rootView.findViewById(R.id.follow_bottom_sheet_error)

    /**
     * The narrower return type spares callers a cast.
     */
    override fun getRoot(): MotionBottomSheetContainerView = rootView

    companion object {
        /**
         * The cast runs before any lookup, so a root of another class throws ClassCastException
         * and no binding is created.
         */
        @JvmStatic
        fun bind(view: View): FragmentFollowBottomSheetBinding = FragmentFollowBottomSheetBinding(view as MotionBottomSheetContainerView)
    }
}
