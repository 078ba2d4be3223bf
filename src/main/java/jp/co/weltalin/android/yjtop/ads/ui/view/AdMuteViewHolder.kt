/*
 * Binds a feed row that shows one line of ad-mute text and two dividers that can be hidden.
 * Instances come only from create; after that the caller sets the text, shows or hides each
 * divider, and adjusts the divider inset and text size through the margin and font-size callbacks.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.databinding.AdMuteBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.MarginAdjustable

class AdMuteViewHolder private constructor(private val binding: AdMuteBinding) : BaseFeedViewHolder(binding.root), MarginAdjustable, FontSizeChangeListener {

    /**
     * The base size is in pixels and is read once, on first use; every rescale starts from it, so
     * repeated font changes do not compound.
     */
    private val defaultTextSize by lazy {
        itemView.resources.getDimension(R.dimen.text_small)
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): AdMuteViewHolder {
            val binding = AdMuteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AdMuteViewHolder(binding)
        }
    }

    fun setText(text: String) {
        binding.text.text = text
    }

    fun setStreamBottomBorderVisible(visible: Boolean) {
        binding.streamBottomBorder.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        // For example, a 12px base with scale 1.25 gives 15px, set in pixel units so no further
        // density conversion happens.
        val newTextSize = defaultTextSize * type.getScale(isTablet)
        binding.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize)
    }

    fun setStreamBorderVisible(visible: Boolean) {
        binding.streamBorder.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only the start inset of the divider changes, and the cast needs its parent to supply margin
     * layout params.
     */
    override fun setBorderMargin(margin: Int) {
        (binding.streamBorder.layoutParams as ViewGroup.MarginLayoutParams).marginStart = margin
    }
}
