/*
 * Wraps an inflated ydn_infeed_banner view and resolves its border view, the frame around the i
 * icon and the banner image once, in the constructor.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.home.view.AspectImageView

/** View binding of layout ydn_infeed_banner (the in-feed image banner ad), written by hand. */
class YdnInfeedBannerBinding private constructor(private val rootView: View) : ViewBinding {

    val ydnBorder: View = rootView.findViewById(R.id.ydn_border)
    /**
     * Typed as a FrameLayout, so callers get the container rather than an image view.
     */
    val ydnInfeedBannerIIcon: FrameLayout = rootView.findViewById(R.id.ydn_infeed_banner_i_icon)
    val ydnInfeedBannerImage: AspectImageView = rootView.findViewById(R.id.ydn_infeed_banner_image)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): YdnInfeedBannerBinding = YdnInfeedBannerBinding(view)
    }
}
