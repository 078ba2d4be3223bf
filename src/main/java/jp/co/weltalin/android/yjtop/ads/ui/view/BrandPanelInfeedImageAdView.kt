/*
 * Image ad panel view that binds its layout after inflation, lets callers toggle a bottom border,
 * and sends taps on its click area to the inherited performAdClick. setData runs the parent
 * binding first and then the debug hook.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.isVisible
import jp.co.weltalin.android.yjtop.databinding.BrandPanelInfeedImageAdBinding
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.AppConstants
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener2

class BrandPanelInfeedImageAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BrandPanelAdView(context, attrs, defStyleAttr) {

    private lateinit var binding: BrandPanelInfeedImageAdBinding

    private fun setYdnDebugViewIfNeeded(data: YdnAdData) {
        // Only the constants object is referenced; no debug view is attached.
        AppConstants
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The binding is created only here, so calling setBottomBorderVisibility or
        // setYdnClickListener before inflation finishes throws
        // UninitializedPropertyAccessException.
        binding = BrandPanelInfeedImageAdBinding.bind(this)
    }

    fun setBottomBorderVisibility(visible: Boolean) {
        binding.bottomBorder.isVisible = visible
    }

    override fun setData(data: AdData) {
        super.setData(data)
        setYdnDebugViewIfNeeded(data.data)
    }

    fun setYdnClickListener(listener: AdClickListener2) {
        // The click handler only calls performAdClick, and the listener goes into the inherited
        // adClickListener field, so a later call replaces it without re-registering the handler.
        binding.ydnClickArea.setOnClickListener { performAdClick() }
        adClickListener = listener
    }
}
