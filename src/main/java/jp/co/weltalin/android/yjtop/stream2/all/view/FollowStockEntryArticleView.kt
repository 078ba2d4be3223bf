package jp.co.weltalin.android.yjtop.stream2.all.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView

import databinding.FollowStockEntryArticleBinding

class FollowStockEntryArticleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : StreamEntryView(context, attrs, defStyleAttr) {

    private lateinit var binding: FollowStockEntryArticleBinding

    /**
     * Each getter gives StreamEntryView the matching view from this layout's binding.
     */
    override fun getStreamBorder(): View {
        return binding.streamBorder
    }

    override fun getStreamCp(): VisitedTextView {
        return binding.streamCp
    }

    override fun getStreamImage(): ImageView {
        return binding.streamImage
    }

    override fun getStreamTitle(): VisitedTextView {
        return binding.streamTitle
    }

    /**
     * The getters read binding, which is only assigned here. They can only be used after inflation
     * finishes.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = FollowStockEntryArticleBinding.bind(this)
    }
}
