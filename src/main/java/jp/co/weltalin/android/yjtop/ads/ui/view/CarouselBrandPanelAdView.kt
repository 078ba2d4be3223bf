package jp.co.weltalin.android.yjtop.ads.ui.view

import adview.AdViewable
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import jp.co.weltalin.android.ads.YJCarouselView
import jp.co.weltalin.android.yjtop.ads.AdUtils
import jp.co.weltalin.android.yjtop.domain.model.AdData
import n7.a_2
import n7.l_2
import t7.b_2
import util.ContextUtils

class CarouselBrandPanelAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), AdViewable {

    var yjCarouselView: YJCarouselView? = null
    val yJCarouselListener: l_2 = object : l_2 {
        override fun a(adView: YJCarouselView, url: String?) {
            // Null or blank URLs are dropped without notifying the listener.
            if (url?.isNotBlank() == true) {
                carouselClickListener?.onAdClick(url)
            }
        }

        override fun b(adView: YJCarouselView, index: Int, url: String?) {
            if (url?.isNotBlank() == true) {
                // The callback index is zero-based; listeners receive a one-based position, so 0
                // becomes 1.
                carouselClickListener?.onCarouselItemClick(url, index + 1)
            }
        }

        override fun c(adView: YJCarouselView) {}

        override fun d(adView: YJCarouselView, info: b_2) {}
    }

    private fun setupView(data: AdData) {
        yjCarouselView = createCarouselView(data).apply {
            E()
        }
        // Clearing first keeps a single child, the one held in yjCarouselView.
        removeAllViews()
        addView(yjCarouselView)
    }

    fun createCarouselConfig(): a_2? {
        return if (ContextUtils.shouldConfigureCarousel(context)) {
            return a_2().apply { a() }
        } else {
            null
        }
    }

    fun createCarouselView(data: AdData): YJCarouselView {
        return YJCarouselView(context, data.data, createCarouselConfig(), yJCarouselListener)
    }

    override fun getAdView(): View = this

    override fun isShowingFeedback(): Boolean = false

    override fun bindAd(adData: AdData, isCache: Boolean): Boolean {
        if (!AdUtils.isCarouselAd(adData.data)) return false
        // A cached bind on a visible view with an existing carousel keeps it as is; every other
        // case rebuilds it.
        if (isCache && isVisible && yjCarouselView != null) return true
        setupView(adData)
        return true
    }

    /**
     * Only drops references; the child view stays until the next setupView, and a cached bind
     * afterwards rebuilds because the carousel is null.
     */
    fun reset() {
        carouselClickListener = null
        yjCarouselView = null
    }

    private var carouselClickListener: OnCarouselClickListener? = null

    fun setOnCarouselClickListener(listener: OnCarouselClickListener) { carouselClickListener = listener }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        yjCarouselView?.let {
            if (visibility == VISIBLE) {
                it.I()
            }
        }
    }

    interface OnCarouselClickListener {
        fun onAdClick(url: String)
        fun onCarouselItemClick(url: String, index: Int)
    }
}
