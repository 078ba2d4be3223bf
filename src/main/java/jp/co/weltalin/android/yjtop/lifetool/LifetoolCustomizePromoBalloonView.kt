/*
 * A FrameLayout that shows a balloon in one of four states (default, hidden, promotion, tool edit)
 * and sends clicks on the whole view or its button to a BalloonListener. A caller picks a state
 * with a show method. That method assigns balloonType, and the observable delegate then calls that
 * state's bind to restyle the inflated views through BalloonBinder. Only showPromotion stores the
 * balloon model that the click handlers pass on; the other show methods keep whatever model was
 * stored before.
 */
package jp.co.weltalin.android.yjtop.lifetool

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.yjtop.databinding.LifetoolBalloonBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import kotlin.properties.Delegates

class LifetoolCustomizePromoBalloonView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Passing this as the parent attaches the inflated layout directly to this view, so there is
     * no separate addView call.
     */
    private val binding: LifetoolBalloonBinding = LifetoolBalloonBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Set only by showPromotion and never cleared, so a later showToolEdit still reports the last
     * promotion balloon on click.
     */
    private var balloon: LifetoolCustomizeBalloon? = null

    /**
     * Stays null until setOnClickListener(BalloonListener) is called; until then every click is a
     * no-op.
     */
    private var listener: BalloonListener? = null

    // Rebinds the views whenever a new balloon type is set.
    private var balloonType: BalloonType? by Delegates.observable<BalloonType?>(null) { _, _, new -> new?.bind(binding) }

    init {
        // Root clicks do nothing if no balloon is stored; DefaultType and HiddenType root clicks
        // fall to the empty else.
        setOnClickListener {
            val balloon = this.balloon ?: return@setOnClickListener
            when (balloonType) {
                is BalloonType.Promotion -> listener?.onPromotionRootClick(balloon)
                is BalloonType.ToolEdit -> listener?.onToolEditRootClick(balloon)
                else -> {}
            }
        }
        binding.button.setOnClickListener {
            // Promotion and ToolEdit button clicks are dropped while no balloon is stored;
            // DefaultType's button click needs no balloon.
            val balloon = this.balloon
            when (balloonType) {
                is BalloonType.Promotion -> balloon?.let { listener?.onPromotionButtonClick(it) }
                is BalloonType.ToolEdit -> balloon?.let { listener?.onToolEditButtonClick(it) }
                // HiddenType has no branch here because its bind hides the button.
                BalloonType.DefaultType -> listener?.onDefaultButtonClick()
                else -> {}
            }
        }
    }

    fun showDefault() {
        balloonType = BalloonType.DefaultType
    }

    fun showHidden() {
        balloonType = BalloonType.HiddenType
    }

    fun showPromotion(balloon: LifetoolCustomizeBalloon) {
        this.balloon = balloon
        // The balloon is stored before the colour check. An unknown colorType (for example 2)
        // therefore leaves the current balloonType shown but changes the model that the next click
        // reports.
        val color = BalloonType.Color.fromValue(balloon.colorType) ?: return
        balloonType = BalloonType.Promotion(balloon.iconUrl, balloon.message, color)
    }

    /**
     * arrowMidX, including null, is passed unchanged to setArrowPosition.
     */
    fun showToolEdit(arrowMidX: Float?) {
        balloonType = BalloonType.ToolEdit(arrowMidX)
    }

    /**
     * This overload takes a BalloonListener and is separate from the View.OnClickListener set in
     * init.
     */
    fun setOnClickListener(listener: BalloonListener) {
        this.listener = listener
    }

    /**
     * Delegates.observable runs bind on every assignment, even one equal to the current value.
     * Calling a show method again with the same data therefore rebinds the views.
     */
    private sealed class BalloonType {

        enum class Color(val value: Int) {
            White(0),
            Blue(1),
            ;

            @DrawableRes
            fun getPlaceholderResId(): Int {
                return when (this) {
                    Blue -> R.drawable.global_nav_lifetool_balloon_logo_blue
                    White -> R.drawable.global_nav_lifetool_balloon_logo_white
                }
            }

            companion object {
                /**
                 * Linear search over the two entries; any value other than 0 or 1 returns null,
                 * which makes showPromotion skip the rebind.
                 */
                fun fromValue(value: Int): Color? {
                    return values().find { it.value == value }
                }
            }
        }

        abstract fun bind(binding: LifetoolBalloonBinding)

        object DefaultType : BalloonType() {

            // The only state that calls setDefaultStyle; it shows a fixed string resource instead
            // of a model message.
            override fun bind(binding: LifetoolBalloonBinding) {
                BalloonBinder.setDefaultStyle(binding)
                BalloonBinder.setArrowVisible(binding, false)
                BalloonBinder.setContentVisibility(binding, isAttached = true)
                BalloonBinder.setMaxLines(binding, 1)
                binding.messageText.text = binding.root.context.getString(R.string.balloon_default_message)
                binding.button.visibility = View.VISIBLE
            }
        }

        object HiddenType : BalloonType() {

            /**
             * Uses the white style with the button gone, so only a root click could react, and the
             * root handler ignores this state.
             */
            override fun bind(binding: LifetoolBalloonBinding) {
                BalloonBinder.setWhiteStyle(binding)
                BalloonBinder.setArrowVisible(binding, false)
                BalloonBinder.setContentVisibility(binding, textVisible = true)
                BalloonBinder.setMaxLines(binding, 1)
                binding.messageText.text = binding.root.context.getString(R.string.balloon_hidden_message)
                binding.button.visibility = View.GONE
            }
        }

        data class Promotion(
                private val iconUrl: String?,
                private val message: String,
                private val color: Color
        ) : BalloonType() {

            override fun bind(binding: LifetoolBalloonBinding) {
                val iconUrl = iconUrl
                when (color) {
                    Color.White -> BalloonBinder.setWhiteStyle(binding)
                    Color.Blue -> BalloonBinder.setBlueStyle(binding)
                }
                BalloonBinder.setArrowVisible(binding, true)
                // A null or empty URL hides the icon and starts no Picasso request.
                if (iconUrl.isNullOrEmpty()) {
                    BalloonBinder.setContentVisibility(binding, iconVisible = false)
                } else {
                    BalloonBinder.setContentVisibility(binding, iconVisible = true)
                    // The placeholder matches the balloon colour and stays visible while the image
                    // loads or if loading fails.
                    Picasso.get().load(iconUrl).placeholder(color.getPlaceholderResId()).into(binding.icon)
                }
                BalloonBinder.setMaxLines(binding, 1)
                binding.messageText.text = message
                binding.button.visibility = View.VISIBLE
            }
        }

        data class ToolEdit(private val arrowMidX: Float?) : BalloonType() {

            /**
             * ToolEdit is the only state that positions the arrow, and it does not call
             * setMaxLines.
             */
            override fun bind(binding: LifetoolBalloonBinding) {
                BalloonBinder.setBlueStyle(binding)
                BalloonBinder.setArrowVisible(binding, true)
                BalloonBinder.setContentVisibility(binding)
                BalloonBinder.setArrowPosition(binding, 0, arrowMidX)
                binding.messageText.text = binding.root.context.getString(R.string.balloon_toolbox_message)
                binding.button.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Root callbacks fire for a tap anywhere on the view, button callbacks only for the button.
     * Only the default button callback carries no balloon.
     */
    interface BalloonListener {

        fun onPromotionRootClick(balloon: LifetoolCustomizeBalloon)

        fun onToolEditRootClick(balloon: LifetoolCustomizeBalloon)

        fun onPromotionButtonClick(balloon: LifetoolCustomizeBalloon)

        fun onToolEditButtonClick(balloon: LifetoolCustomizeBalloon)

        fun onDefaultButtonClick()
    }
}
