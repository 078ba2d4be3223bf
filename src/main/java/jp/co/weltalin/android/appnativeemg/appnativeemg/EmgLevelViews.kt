/*
 * Shows one emergency notice as a row that stays hidden until bind gets a non-null notice. Tapping
 * the text hands the notice to the EmgsViewListener if one is set, otherwise opens its URL in
 * EmgWebViewActivity when the URL is non-empty. Tapping close hides the row and sends one
 * EmgCloseEvent with the level and notice to the close lambda and the listener, each if set. The
 * three subclasses fix the level at 1, 2 or 3.
 */
package jp.co.weltalin.android.appnativeemg.appnativeemg

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import jp.co.weltalin.android.appnativeemg.R
import jp.co.weltalin.android.appnativeemg.listener.EmgsViewListener
import jp.co.weltalin.android.appnativeemg.model.Emg
import jp.co.weltalin.android.appnativeemg.model.EmgCloseEvent

/**
 * One emergency notice row. A tap opens the notice's page (in [EmgWebViewActivity] unless a
 * listener takes it); the close button hides the row and reports an [EmgCloseEvent].
 */
open class EmgView(context: Context, attrs: AttributeSet?, private val level: Int) : LinearLayout(context, attrs) {

    private val textView: TextView
    private var emg: Emg? = null
    private var closeListener: ((EmgCloseEvent) -> Unit)? = null
    private var listener: EmgsViewListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.emg_item, this, true)
        textView = findViewById(R.id.emg_text)
        // Gone until bind supplies a notice, so an empty row takes no space.
        isVisible = false
        textView.setOnClickListener {
            // Taps before bind, or after bind(null), do nothing.
            val current = emg ?: return@setOnClickListener
            val l = listener
            if (l != null) {
                l.onClickEmg(level, current)
            } else if (!current.url.isNullOrEmpty()) {
                EmgWebViewActivity.start(context, current.url)
            }
        }
        findViewById<android.view.View>(R.id.emg_close).setOnClickListener {
            val current = emg ?: return@setOnClickListener
            // Hiding keeps emg, so a later bind of any non-null notice shows the row again.
            isVisible = false
            val event = EmgCloseEvent(level, current)
            closeListener?.invoke(event)
            listener?.onClickClose(event)
        }
    }

    fun bind(emg: Emg?) {
        this.emg = emg
        textView.text = emg?.text
        isVisible = emg != null
    }

    fun setOnCloseListener(closeListener: (event: EmgCloseEvent) -> Unit) {
        this.closeListener = closeListener
    }

    fun setListener(listener: EmgsViewListener) {
        this.listener = listener
    }
}

class Emg1View(context: Context, attrs: AttributeSet? = null) : EmgView(context, attrs, 1)

class Emg2View(context: Context, attrs: AttributeSet? = null) : EmgView(context, attrs, 2)

class Emg3View(context: Context, attrs: AttributeSet? = null) : EmgView(context, attrs, 3)
