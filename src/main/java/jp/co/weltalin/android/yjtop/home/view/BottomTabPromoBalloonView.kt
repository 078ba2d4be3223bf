/*
 * Shows a promotional speech bubble for the bottom tab bar. The view inflates its layout into
 * itself and sends taps on the whole view and on the close button to one stored
 * BalloonClickListener. Until that listener is set, taps do nothing. showBalloon picks a colour
 * scheme, fills in the icon and text, and places the arrow before making the view visible. hide
 * only sets the view to GONE.
 */
package jp.co.weltalin.android.yjtop.home.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.databinding.PromoBalloonBinding

class BottomTabPromoBalloonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = PromoBalloonBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Arrow width in pixels. It is halved so the arrow can be centred on the x position passed to
     * showBalloon.
     */
    private val arrowWidth = context.resources.getDimensionPixelSize(R.dimen.promotion_balloon_arrow_width)
    private val imageLoader: PicassoModule = DefaultPicassoModule()
    private var listener: BalloonClickListener? = null

    init {
        // These function references become View.OnClickListener instances. Both forward to
        // whatever listener is stored at tap time, so setting the listener later still works.
        setOnClickListener(::notifyBodyClicked)
        binding.homeBottomTabPromoBalloonClose.setOnClickListener(::notifyCloseClicked)
    }

    private fun notifyBodyClicked(view: View) {
        listener?.onBodyClick()
    }

    private fun notifyCloseClicked(view: View) {
        listener?.onCloseClick()
    }

    fun hide() {
        visibility = View.GONE
    }

    fun showBalloon(iconUrl: String?, message: String, colorType: Int, arrowMidX: Float) {
        // Only the value 1 selects the black bubble with white text and a white close icon. Every
        // other value falls back to the white bubble.
        if (colorType == 1) { // Black
            binding.homeBottomTabPromoBalloonBody.setBackgroundResource(R.drawable.img_speech_bubble_black)
            binding.homeBottomTabPromoBalloonArrow.setImageResource(R.drawable.img_speech_bubble_arrow_black)

            binding.homeBottomTabPromoBalloonText.setTextColor(ContextCompat.getColor(binding.root.context, R.color.gm_white))
            binding.homeBottomTabPromoBalloonClose.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(binding.root.context, R.color.gm_white))
        } else {
            binding.homeBottomTabPromoBalloonBody.setBackgroundResource(R.drawable.img_speech_bubble_white)
            binding.homeBottomTabPromoBalloonArrow.setImageResource(R.drawable.img_speech_bubble_arrow_white)

            binding.homeBottomTabPromoBalloonText.setTextColor(ContextCompat.getColor(binding.root.context, R.color.gm_boulder))
            binding.homeBottomTabPromoBalloonClose.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(binding.root.context, R.color.gmy_coffee))
        }

        // A null or empty URL hides the icon slot. Otherwise the icon is shown and its image is
        // requested from the loader.
        if (iconUrl.isNullOrEmpty()) {
            binding.homeBottomTabPromoBalloonIcon.visibility = View.GONE
        } else {
            binding.homeBottomTabPromoBalloonIcon.visibility = View.VISIBLE
            imageLoader.loadImage(iconUrl, binding.homeBottomTabPromoBalloonIcon)
        }

        binding.homeBottomTabPromoBalloonText.text = message

        val arrow = binding.homeBottomTabPromoBalloonArrow
        if (arrowMidX < 0f) { // if a arrow position is not available, not display an arrow.
            arrow.visibility = View.GONE
        } else {
            arrow.visibility = View.VISIBLE
            // This offsets the arrow from its layout position so its centre lands on arrowMidX.
            // For example, arrowMidX 200 with arrowWidth 24 gives translationX 188.
            arrow.translationX = arrowMidX - arrowWidth / 2f
        }

        visibility = View.VISIBLE
    }

    /**
     * Overloads View.setOnClickListener with a BalloonClickListener. Calling it again replaces the
     * earlier listener.
     */
    fun setOnClickListener(listener: BalloonClickListener) {
        this.listener = listener
    }

    interface BalloonClickListener {
        fun onBodyClick()
        fun onCloseClick()
    }
}
