/*
 * A vertical error panel with a message and a retry button. Their texts come from XML attributes
 * at construction, from the setters, or from the setCommonComponents presets. The text setters
 * make a view INVISIBLE, keeping its space, when its text is null or empty. A button click goes
 * through recover() to the one RecoverListener, if any.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.databinding.ErrorBinding
import jp.co.weltalin.android.yjtop.R

class ErrorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val binding = ErrorBinding.inflate(LayoutInflater.from(context), this, true)

    enum class Type {
        NETWORK_ERROR, OTHER
    }

    /**
     * Stays null until setOnClickRecoverErrorButtonListener is called; until then recover() does
     * nothing.
     */
    private var listener: RecoverListener? = null

    fun interface RecoverListener {

        fun onRecoverErrorClicked()
    }

    init {
        // error.xml's message and retry button stack, whichever layout holds the view.
        orientation = VERTICAL
        with(binding) {
            recoverErrorButton.setOnClickListener {
                recover()
            }
            // attrs is null when the view is built in code, so styled attributes are skipped. The
            // TypedArray is recycled right after it is read.
            attrs?.let {
                context.obtainStyledAttributes(it, R.styleable.ErrorView, defStyleAttr, 0).run {
                    applyAttributes(this)
                    recycle()
                }
            }
        }
    }

    fun setMessage(message: CharSequence?) = with(binding.message) {
        text = message
        // Null or "" gives INVISIBLE, so the layout keeps the message's space.
        visibility = if (message?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
    }

    fun setMessage(resId: Int) = with(binding.message) {
        setText(resId)
        // The visibility check reads back the text the resource produced.
        visibility = if (text?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
    }

    fun setRecoverErrorButtonText(text: CharSequence?) = with(binding.recoverErrorButton) {
        setText(text)
        visibility = if (text?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
    }

    fun setRecoverErrorButtonText(resId: Int) = with(binding.recoverErrorButton) {
        setText(resId)
        visibility = if (text?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
    }

    private fun applyAttributes(attributes: TypedArray) = with(attributes) {
        // getString returns null for an attribute that is not set, which leaves that view
        // invisible.
        setMessage(getString(R.styleable.ErrorView_message))
        setRecoverErrorButtonText(getString(R.styleable.ErrorView_recoverErrorButtonText))
    }

    fun recover() {
        listener?.onRecoverErrorClicked()
    }

    fun applyTheme() = with(binding) {
        message.setTextColor(ContextCompat.getColor(context, R.color.error_text))
        recoverErrorButton.setTextColor(ContextCompat.getColor(recoverErrorButton.context, R.color.error_button_text))
        recoverErrorButton.background = ContextCompat.getDrawable(recoverErrorButton.context, R.drawable.net_error_button_shape)
    }

    fun setCommonComponents(type: Type) {
        // NETWORK_ERROR shows the button; OTHER uses GONE, dropping its space. The message's
        // visibility is not changed here.
        if (type == Type.NETWORK_ERROR) {
            binding.message.setText(R.string.failed_to_connect)
            binding.recoverErrorButton.visibility = View.VISIBLE
        } else {
            binding.message.setText(R.string.failed_to_get_data)
            binding.recoverErrorButton.visibility = View.GONE
        }
    }

    fun setOnClickRecoverErrorButtonListener(listener: RecoverListener) {
        // Replaces any earlier listener.
        this.listener = listener
    }

    fun setRecoverErrorButtonEnabled(enabled: Boolean) {
        binding.recoverErrorButton.isEnabled = enabled
    }
}
