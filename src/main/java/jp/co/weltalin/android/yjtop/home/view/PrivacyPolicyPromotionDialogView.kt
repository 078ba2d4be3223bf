/*
 * Shows a privacy-policy promotion panel whose close, positive and settings buttons, plus a link
 * inside its message, all report to one listener. The buttons are wired in onFinishInflate, so the
 * view must be inflated from a layout that holds those ids. bindContent then fills in the title
 * and builds the message text, including its clickable part. Until setOnButtonClickListener is
 * called, every tap is ignored because each handler reads the listener through a safe call.
 */
package jp.co.weltalin.android.yjtop.home.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import jp.co.weltalin.android.yjtop.R

class PrivacyPolicyPromotionDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Read when a tap happens, not when the handler is wired, so a listener set after inflation
     * still receives the taps.
     */
    private var listener: PrivacyPolicyPromotionListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<ImageView>(R.id.privacy_policy_promotion_button_close).setOnClickListener {
            listener?.onCloseClick()
        }

        findViewById<Button>(R.id.privacy_policy_promotion_button_positive).setOnClickListener {
            listener?.onPositiveClick()
        }

        findViewById<Button>(R.id.privacy_policy_promotion_button_setting).setOnClickListener {
            listener?.onSettingsClick()
        }
    }

    fun setOnButtonClickListener(listener: PrivacyPolicyPromotionListener) {
        this.listener = listener
    }

    fun bindContent(title: String, topMessage: String, bottomMessage: String) {
        findViewById<TextView>(R.id.privacy_policy_promotion_title).text = title
        findViewById<TextView>(R.id.privacy_policy_promotion_message).let {
            // Span bounds example: with a topMessage of length 5 and appended resource text of
            // length 20, the span covers 5 to 25.
            val builder = SpannableStringBuilder()
                .append(topMessage)
                .append(context.getText(2131821413))
            // The text appended after topMessage acts as a link to the privacy policy
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener?.onPrivacyPolicyClick()
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Colors the link from a color resource and removes the default underline.
                    ds.color = ContextCompat.getColor(context, 2131100128)
                    ds.isUnderlineText = false
                }
            }, topMessage.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The span is set before the two newlines and bottomMessage are appended, and
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing over text added at its end, so only
            // the resource text is clickable.
            it.text = builder
                .append("\n")
                .append("\n")
                .append(bottomMessage)
        }

        findViewById<TextView>(R.id.privacy_policy_promotion_message).let {
            // Without this movement method the TextView does not pass taps to the ClickableSpan,
            // so onPrivacyPolicyClick would never fire.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    interface PrivacyPolicyPromotionListener {
        fun onPrivacyPolicyClick()
        fun onSettingsClick()
        fun onCloseClick()
        fun onPositiveClick()
    }
}
