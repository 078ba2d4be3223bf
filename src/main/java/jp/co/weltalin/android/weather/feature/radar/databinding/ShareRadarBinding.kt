// Written by hand in place of the generated view binding of layout/share_radar.xml (the radar share dialog's content).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

class ShareRadarBinding private constructor(
    private val rootView: LinearLayout,
    val image: ImageView,
    val shareImage: TextView,
    val textShare: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates with a null parent and no attaching, so the root's layout parameters are not
         * resolved against any parent. The caller must place the returned root itself.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ShareRadarBinding = bind(inflater.inflate(R.layout.share_radar, null, false))

        /**
         * Binds image, share_image and text_share under a LinearLayout root; share_image is cast
         * to TextView, not ImageView, so the layout must declare it as a text view.
         */
        @JvmStatic
        fun bind(view: View): ShareRadarBinding =
            ShareRadarBinding(view as LinearLayout, view.findViewById(R.id.image), view.findViewById(R.id.share_image), view.findViewById(R.id.text_share))
    }
}
