/*
 * Shows the dislike confirmation row in one of two bound layouts and sizes its texts to the user's
 * font setting. The views are looked up by id in the binding's root, so both layouts must hold
 * sdl_text, sdl_cancel_button and sdl_container, while the bottom border is optional. Container
 * visibility is split between two setters, and each acts only for one container height mode.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import androidx.viewbinding.ViewBinding
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.databinding.MiddleDislikeBinding
import jp.co.weltalin.android.yjtop.databinding.NormalDislikeBinding
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener

class QuriosityDislikeViewHolder(binding: ViewBinding) : BaseFeedViewHolder(binding.root), FontSizeChangeListener {

    enum class LayoutType {
        NORMAL,
        MIDDLE
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup, type: LayoutType): QuriosityDislikeViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return QuriosityDislikeViewHolder(
                    when (type) {
                        LayoutType.NORMAL -> NormalDislikeBinding.inflate(inflater, parent, false)
                        LayoutType.MIDDLE -> MiddleDislikeBinding.inflate(inflater, parent, false)
                    }
            )
        }
    }

    private val primaryText: TextView = binding.root.findViewById(R.id.sdl_text)
    private val cancelButton: TextView = binding.root.findViewById(R.id.sdl_cancel_button)
    private val container: View = binding.root.findViewById(R.id.sdl_container)
    /**
     * Nullable because a layout may omit this border; setBorderVisibility then does nothing.
     */
    private val border: View? = binding.root.findViewById(R.id.stream_tab_scroll_only_board_border_item_bottom)

    private fun isMatchParentHeight(): Boolean {
        return container.layoutParams.height == MATCH_PARENT
    }

    private fun applyTextSize(view: TextView, sizeId: Int, fontSizeType: FontSizeType, isTablet: Boolean) {
        // The base dimension in pixels is multiplied by the font scale and set in px so it is not
        // scaled again. For example, a 15 px dimension at scale 1.2 gives 18 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(sizeId) * fontSizeType.getScale(isTablet))
    }

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        // The message and the cancel button both use the same primary size.
        applyTextSize(primaryText, R.dimen.stream_primary_text_size, type, isTablet)
        applyTextSize(cancelButton, R.dimen.stream_primary_text_size, type, isTablet)
    }

    fun setBorderVisibility(visibility: Boolean) {
        border?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setFullHeightContainerVisibility(visibility: Boolean) {
        // Only a MATCH_PARENT-height container responds here, and only a container of any other
        // height responds to setWrapContainerVisibility. A caller can therefore call both, and
        // exactly one takes effect.
        if (isMatchParentHeight()) {
            container.visibility = if (visibility) View.VISIBLE else View.GONE
        }
    }

    fun setOnCancelClickListener(onCancelClick: () -> Unit) {
        cancelButton.setOnClickListener { onCancelClick() }
    }

    fun setWrapContainerVisibility(visibility: Boolean) {
        if (!isMatchParentHeight()) {
            container.visibility = if (visibility) View.VISIBLE else View.GONE
        }
    }
}
