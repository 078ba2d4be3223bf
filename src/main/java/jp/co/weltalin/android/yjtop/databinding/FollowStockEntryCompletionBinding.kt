package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout follow_stock_entry_completion (the card after an entity's last card), written by hand. */
class FollowStockEntryCompletionBinding private constructor(private val rootView: View) : ViewBinding {

    val followStockCompletionText: TextView = rootView.findViewById(R.id.follow_stock_completion_text)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FollowStockEntryCompletionBinding = FollowStockEntryCompletionBinding(view)
    }
}
