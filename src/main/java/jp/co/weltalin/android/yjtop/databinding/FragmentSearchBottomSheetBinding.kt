/*
 * Binds the search bottom sheet, whose root must be a MotionBottomSheetContainerView. bind casts
 * the given view to that type. Fields are resolved once from the root. The two menu rows,
 * newWindowItem and closeItem, are each passed to SearchBottomSheetMenuItemBinding.bind, so they
 * get their own nested bindings instead of plain view fields.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.ErrorView
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.InsideScrollableBottomSheetMotionLayout
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.MotionBottomSheetContainerView

/** View binding of layout fragment_search_bottom_sheet, written by hand. */
class FragmentSearchBottomSheetBinding private constructor(private val rootView: MotionBottomSheetContainerView) : ViewBinding {

    /**
     * This is an alias for the root under a descriptive name.
     */
    val bottomSheetContainer: MotionBottomSheetContainerView = rootView
    val motionLayout: InsideScrollableBottomSheetMotionLayout = rootView.findViewById(R.id.motion_layout)
    val bottomSheetBackground: View = rootView.findViewById(R.id.bottom_sheet_background)
    val sheetContents: View = rootView.findViewById(R.id.sheet_contents)
    val iconView: ImageView = rootView.findViewById(R.id.icon_view)
    val startTextIfClipboard: TextView = rootView.findViewById(R.id.start_text_if_clipboard)
    val inputTextView: TextView = rootView.findViewById(R.id.input_text_view)
    val hideButton: View = rootView.findViewById(R.id.hide_button)
    val searchBottomSheetList: RecyclerView = rootView.findViewById(R.id.search_bottom_sheet_list)
    /**
     * findViewById here returns the row view itself, so each row gets a separate
     * SearchBottomSheetMenuItemBinding. A missing row id passes null on to that bind.
     */
    val newWindowItem: SearchBottomSheetMenuItemBinding = SearchBottomSheetMenuItemBinding.bind(rootView.findViewById(R.id.new_window_item))
    val closeItem: SearchBottomSheetMenuItemBinding = SearchBottomSheetMenuItemBinding.bind(rootView.findViewById(R.id.close_item))
    val searchBottomSheetWebView: WebView = rootView.findViewById(R.id.search_bottom_sheet_web_view)
    val skeletonScreen: View = rootView.findViewById(R.id.skeleton_screen)
    val searchBottomSheetError: ErrorView = rootView.findViewById(R.id.search_bottom_sheet_error)

    override fun getRoot(): MotionBottomSheetContainerView = rootView

    companion object {
        /**
         * A view of another class throws ClassCastException before any lookup runs.
         */
        @JvmStatic
        fun bind(view: View): FragmentSearchBottomSheetBinding = FragmentSearchBottomSheetBinding(view as MotionBottomSheetContainerView)
    }
}
