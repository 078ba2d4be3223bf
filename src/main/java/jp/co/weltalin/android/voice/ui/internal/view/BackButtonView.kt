package jp.co.weltalin.android.voice.ui.internal.view

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import jp.co.weltalin.android.voice.ui.BeatConfig
import jp.co.weltalin.android.voice.ui.R

/**
 * A "back" bar laid over the voice UI; tapping it reports to the listener. It holds a token the
 * config handed out while it is shown.
 */
internal class BackButtonView(context: Context, config: BeatConfig) : FrameLayout(context) {

    interface OnBackButtonClickListener {
        fun onBackButtonClick(view: BackButtonView)
    }

    val token: Int = config.registerBackButton()

    private var listener: OnBackButtonClickListener? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP)
        addView(TextView(context).apply {
            setText(R.string.voice_ui_back)
            setTextColor(config.textColor)
        })
        setOnClickListener { listener?.onBackButtonClick(this) }
    }

    fun setOnBackButtonClickListener(listener: OnBackButtonClickListener?) {
        this.listener = listener
    }
}
