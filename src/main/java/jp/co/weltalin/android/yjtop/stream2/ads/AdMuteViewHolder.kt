/*
 * View holder for an ad mute row, built only through create, that shows one line of text and an
 * indicator whose visibility can be toggled. Its text size follows the font-size setting by
 * scaling a base dimension.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import fm.BaseViewHolder
import hh.AdMuteBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.pacific.view.FontSizeAware
import kotlin.jvm.JvmStatic

class AdMuteViewHolder private constructor(
    private val binding: AdMuteBinding
) : BaseViewHolder(binding.root), FontSizeAware {

    /**
     * Resolved on the first setFontSize call and reused after that; getDimension returns pixels,
     * which is why the size below is set with COMPLEX_UNIT_PX.
     */
    private val defaultTextSize by lazy { itemView.resources.getDimension(R.dimen.font_size_muting_optout) }

    fun setText(text: String) {
        binding.text.text = text
    }

    fun setVisible(visible: Boolean) {
        binding.indicator.isVisible = visible
    }

    override fun setFontSize(type: FontSizeType, stream: Boolean) {
        // For example, a 14px base and a scale of 1.5 give 21px.
        val size = defaultTextSize * type.getScale(stream)
        binding.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): AdMuteViewHolder {
            return AdMuteViewHolder(
                AdMuteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }
}
