/*
 * Video article row that gives StreamEntryView its source, title, border and image views from a
 * view binding. Every override reads the lateinit binding, so none may be accessed before
 * onFinishInflate has run.
 */
package jp.co.weltalin.android.yjtop.stream2.all.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import jp.co.weltalin.android.yjtop.databinding.FollowStockEntryVideoArticleBinding
import jp.co.weltalin.android.stream.common.ui.VisitedTextView

class FollowStockEntryVideoArticleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : StreamEntryView(context, attrs, defStyleAttr) {

    override val streamCp: VisitedTextView
        get() = binding.streamCp
    override val streamTitle: VisitedTextView
        get() = binding.streamTitle
    override val streamBorder: View
        get() = binding.streamBorder
    override val streamImage: ImageView
        get() = binding.streamImage
    private lateinit var binding: FollowStockEntryVideoArticleBinding


    override fun onFinishInflate() {
        super.onFinishInflate()

        // Until this assignment runs, reading any of the overridden view properties throws, since
        // each getter goes through binding.
        binding = FollowStockEntryVideoArticleBinding.bind(this)
    }

}
