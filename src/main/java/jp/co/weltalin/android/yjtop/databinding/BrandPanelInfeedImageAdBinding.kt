package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout brand_panel_infeed_image_ad (the brand panel's in-feed image ad), written by hand. */
class BrandPanelInfeedImageAdBinding private constructor(private val rootView: View) : ViewBinding {

    val bottomBorder: View = rootView.findViewById(R.id.bottom_border)
    val ydnClickArea: View = rootView.findViewById(R.id.ydn_click_area)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): BrandPanelInfeedImageAdBinding = BrandPanelInfeedImageAdBinding(view)
    }
}
