package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout ad_mute (the row left in a list where an ad was muted), written by hand. */
class AdMuteBinding private constructor(private val rootView: View) : ViewBinding {

    val text: TextView = rootView.findViewById(R.id.text)
    val streamBorder: View = rootView.findViewById(R.id.stream_border)
    val streamBottomBorder: View = rootView.findViewById(R.id.stream_bottom_border)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AdMuteBinding =
            AdMuteBinding(inflater.inflate(R.layout.ad_mute, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
