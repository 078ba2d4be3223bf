/*
 * Wraps an existing follow_stock_entry_article item and resolves its border, image and two
 * VisitedTextView labels once, when bind runs.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.ImageView
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout follow_stock_entry_article (an article card of the all tab's follow module), written by hand. */
class FollowStockEntryArticleBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The border is a plain View, so only View members such as visibility are reachable.
     */
    val streamBorder: View = rootView.findViewById(R.id.stream_border)
    val streamImage: ImageView = rootView.findViewById(R.id.stream_image)
    val streamTitle: VisitedTextView = rootView.findViewById(R.id.stream_title)
    val streamCp: VisitedTextView = rootView.findViewById(R.id.stream_cp)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * No inflate is offered; the item view must already be inflated.
         */
        @JvmStatic
        fun bind(view: View): FollowStockEntryArticleBinding = FollowStockEntryArticleBinding(view)
    }
}
