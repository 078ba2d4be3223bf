/*
 * Shows a dismissible balloon card: the first bind inflates the layout into this FrameLayout and
 * wires its taps, and every bind re-shows the card and fills image, title and colors from a
 * Skin.Balloon. Card taps and secondary-button taps go to the registered listener with the last
 * bound balloon's url, isExpire and id. hide and isVisible check binding first, so they work
 * before any bind.
 */
package jp.co.weltalin.android.yjtop.kisekae

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.databinding.KisekaeBalloonBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.Skin

class KisekaeBalloonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced on every bind. The notify methods read it, so if a listener is set they throw when
     * called before the first bind.
     */
    private lateinit var balloon: Skin.Balloon

    private val picassoModule: PicassoModule = DefaultPicassoModule()

    private val defaultTextColor = ContextCompat.getColor(context, R.color.skin_ballon_text)
    private val defaultBackgroundColor = ContextCompat.getColor(context, R.color.skin_ballon_bg)

    /**
     * Null until the first bind; requireBinding throws before then.
     */
    private var binding: KisekaeBalloonBinding? = null
    private val requireBinding get() = binding!!

    private var balloonClickListener: OnBalloonClickListener? = null

    fun hide() {
        if (isVisible()) requireBinding.card.visibility = View.GONE
    }

    fun isVisible() = binding != null && requireBinding.card.visibility == View.VISIBLE

    fun notifyBalloonClick() {
        // Returns before balloon is read when no listener is registered.
        balloonClickListener ?: return
        balloonClickListener?.onBalloonClick(balloon.url, balloon.isExpire, balloon.id)
    }

    fun notifyBalloonClose() {
        balloonClickListener ?: return
        balloonClickListener?.onBalloonClose(balloon.isExpire, balloon.id)
    }

    @JvmOverloads
    fun bind(balloon: Skin.Balloon, picassoModule: PicassoModule = this.picassoModule) {

        // Inflates and attaches the layout only once. The click lambdas read the balloon field
        // when tapped, so they report whichever balloon was bound last.
        if (binding == null) {
            binding = KisekaeBalloonBinding.inflate(LayoutInflater.from(context), this, true)
            requireBinding.card.setOnClickListener { notifyBalloonClick() }
            requireBinding.secondaryButton.setOnClickListener { notifyBalloonClose() }
        }

        requireBinding.card.visibility = View.VISIBLE

        this.balloon = balloon

        when {
            // A null or empty imageUrl hides the image view, so an image from an earlier bind does
            // not stay visible.
            balloon.imageUrl.isNullOrEmpty().not() -> {
                requireBinding.homeBalloonImage.visibility = View.VISIBLE
                requireBinding.homeBalloonImage.let { picassoModule.loadImage(balloon.imageUrl, it) }
            }
            else -> requireBinding.homeBalloonImage.visibility = View.GONE
        }

        requireBinding.title.text = balloon.title
        // A null text or background color on the balloon falls back to the resource colors read at
        // construction.
        requireBinding.title.setTextColor(balloon.textColor ?: defaultTextColor)
        requireBinding.card.setCardBackgroundColor(balloon.backgroundColor ?: defaultBackgroundColor)
    }

    fun setOnBalloonClickListener(listener: OnBalloonClickListener?) {
        balloonClickListener = listener
    }

    interface OnBalloonClickListener {
        fun onBalloonClick(url: String, isExpire: Boolean, balloonId: String)
        fun onBalloonClose(isExpire: Boolean, balloonId: String)
    }
}
