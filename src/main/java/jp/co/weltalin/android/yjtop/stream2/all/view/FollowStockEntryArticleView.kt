/*
 * Supplies the base StreamEntryView with its border, CP, image and title views, all taken from a
 * view binding. Each getter reads through the binding on every call, so none of them may be read
 * before onFinishInflate has created it.
 */
package jp.co.weltalin.android.yjtop.stream2.all.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import jp.co.weltalin.android.stream.common.ui.VisitedTextView

import jp.co.weltalin.android.yjtop.databinding.FollowStockEntryArticleBinding

class FollowStockEntryArticleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : StreamEntryView(context, attrs, defStyleAttr) {

    private lateinit var binding: FollowStockEntryArticleBinding

    override val streamBorder: View
        get() = binding.streamBorder

    override val streamCp: VisitedTextView
        get() = binding.streamCp

    override val streamImage: ImageView
        get() = binding.streamImage

    override val streamTitle: VisitedTextView
        get() = binding.streamTitle

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Binding to this view works only after inflation has attached the children.
        binding = FollowStockEntryArticleBinding.bind(this)
    }
}
