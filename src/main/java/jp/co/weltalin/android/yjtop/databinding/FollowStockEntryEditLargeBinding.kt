package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import com.google.android.material.imageview.ShapeableImageView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout follow_stock_entry_edit_large (an editorial card of the all tab's follow module), written by hand. */
class FollowStockEntryEditLargeBinding private constructor(private val rootView: View) : ViewBinding {

    val border: View = rootView.findViewById(R.id.border)
    val thumbnail: ShapeableImageView = rootView.findViewById(R.id.thumbnail)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FollowStockEntryEditLargeBinding = FollowStockEntryEditLargeBinding(view)
    }
}
