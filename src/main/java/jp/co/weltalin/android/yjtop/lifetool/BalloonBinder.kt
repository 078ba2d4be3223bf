package jp.co.weltalin.android.yjtop.lifetool

import android.view.View
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.databinding.LifetoolBalloonBinding

/** The looks of the customize balloon ([LifetoolCustomizePromoBalloonView]): its colours, arrow, icon and lines. */
object BalloonBinder {

    fun setDefaultStyle(binding: LifetoolBalloonBinding) = setStyle(binding, R.color.lifetool_balloon_default, R.color.bg_white)

    fun setWhiteStyle(binding: LifetoolBalloonBinding) = setStyle(binding, R.color.lifetool_balloon_white, R.color.lifetool_notice_text)

    fun setBlueStyle(binding: LifetoolBalloonBinding) = setStyle(binding, R.color.lifetool_balloon_blue, R.color.bg_white)

    fun setArrowVisible(binding: LifetoolBalloonBinding, visible: Boolean) {
        binding.arrow.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** Shows the message unless [textVisible] is false, the icon only when [iconVisible]; [isAttached] keeps the balloon's content in its row. */
    fun setContentVisibility(
        binding: LifetoolBalloonBinding,
        isAttached: Boolean = false,
        textVisible: Boolean = true,
        iconVisible: Boolean = false
    ) {
        binding.messageText.visibility = if (textVisible) View.VISIBLE else View.GONE
        binding.icon.visibility = if (iconVisible) View.VISIBLE else View.GONE
        binding.arrow.visibility = if (isAttached) View.GONE else binding.arrow.visibility
    }

    fun setMaxLines(binding: LifetoolBalloonBinding, lines: Int) {
        binding.messageText.maxLines = lines
    }

    /** The arrow points at [arrowMidX] (less [offset]); without a point it stays at the start. */
    fun setArrowPosition(binding: LifetoolBalloonBinding, offset: Int, arrowMidX: Float?) {
        binding.arrow.translationX = arrowMidX?.let { it - offset - binding.arrow.width / 2f } ?: 0f
    }

    private fun setStyle(binding: LifetoolBalloonBinding, background: Int, text: Int) {
        val context = binding.root.context
        binding.content.setBackgroundColor(ContextCompat.getColor(context, background))
        binding.arrow.setBackgroundColor(ContextCompat.getColor(context, background))
        binding.messageText.setTextColor(ContextCompat.getColor(context, text))
        binding.button.setTextColor(ContextCompat.getColor(context, text))
    }
}
