// Written by hand in place of the generated view binding of layout/share_overlay.xml (the title band drawn under a
// shared radar image; the file named it AssistTab2, a swapped name).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

class ShareOverlayBinding private constructor(
    private val rootView: LinearLayout,
    val title: TextView,
    val subtitle: TextView,
    val datetimeStatus: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): ShareOverlayBinding {
            val view = inflater.inflate(R.layout.share_overlay, parent, false)
            if (attachToParent) parent.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): ShareOverlayBinding =
            ShareOverlayBinding(view as LinearLayout, view.findViewById(R.id.title), view.findViewById(R.id.subtitle), view.findViewById(R.id.datetime_status))
    }
}
