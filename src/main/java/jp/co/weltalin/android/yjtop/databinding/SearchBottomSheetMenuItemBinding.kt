/*
 * Wraps an already inflated menu item and resolves its empty-state image and text at construction.
 * There is no inflate here, so the caller inflates the layout.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout search_bottom_sheet_menu_item, written by hand. */
class SearchBottomSheetMenuItemBinding private constructor(private val rootView: View) : ViewBinding {

    val ivEmptyState: ImageView = rootView.findViewById(R.id.iv_empty_state)
    val tvEmptyState: TextView = rootView.findViewById(R.id.tv_empty_state)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): SearchBottomSheetMenuItemBinding = SearchBottomSheetMenuItemBinding(view)
    }
}
