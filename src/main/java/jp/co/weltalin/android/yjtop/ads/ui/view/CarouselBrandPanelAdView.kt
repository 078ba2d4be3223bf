/*
 * Hosts one carousel ad inside a FrameLayout. showAd rejects data that AdPlacementChecker does not
 * treat as a carousel, keeps the current carousel for a cached bind while visible, and otherwise
 * builds a new one. Carousel taps pass through yJCarouselListener to the registered
 * OnCarouselClickListener. Window visibility changes resume or pause the current carousel, and
 * reset clears both the listener and the carousel reference.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import jp.co.weltalin.android.ads.YJCarouselView
import jp.co.weltalin.android.ads.YJCarouselViewListener
import jp.co.weltalin.android.ads.addata.AdErrorInfo
import jp.co.weltalin.android.yjtop.ads.ui.fragment.AdSlotView
import jp.co.weltalin.android.yjtop.adutil.AdPlacementChecker
import jp.co.weltalin.android.yjtop.domain.model.AdData

class CarouselBrandPanelAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), AdSlotView {

    var yjCarouselView: YJCarouselView? = null
    val yJCarouselListener: YJCarouselViewListener = object : YJCarouselViewListener {
        override fun onClick(view: YJCarouselView, url: String) {
            // Blank URLs are dropped without notifying the listener.
            if (url.isNotBlank()) {
                carouselClickListener?.onAdClick(url)
            }
        }

        override fun onLoaded(view: YJCarouselView) {}

        override fun onFailed(view: YJCarouselView, errorInfo: AdErrorInfo) {}
    }

    private fun setupView(data: AdData) {
        // The previous carousel is destroyed before being replaced, so at most one carousel built
        // here stays alive.
        yjCarouselView?.destroy()
        yjCarouselView = createCarouselView(data).apply {
            resume()
        }
        // The old child is removed first, so the frame holds only the new carousel.
        removeAllViews()
        addView(yjCarouselView)
    }

    fun createCarouselView(data: AdData): YJCarouselView {
        // The context is cast to Activity, so building the view with any other kind of context
        // throws ClassCastException here.
        return YJCarouselView(context as Activity, data.data, null, yJCarouselListener)
    }

    override fun getAdView(): View = this

    /**
     * The carousel never reports a feedback state.
     */
    fun isShowingFeedback(): Boolean = false

    override fun showAd(adData: AdData, isCache: Boolean): Boolean {
        if (!AdPlacementChecker.isCarouselAd(adData.data)) return false
        // For example, isCache=true while visible with a carousel present returns true and keeps
        // the running carousel, while isCache=false always rebuilds it.
        if (isCache && isVisible && yjCarouselView != null) return true
        setupView(adData)
        return true
    }

    fun reset() {
        carouselClickListener = null
        yjCarouselView = null
    }

    private var carouselClickListener: OnCarouselClickListener? = null

    fun setOnCarouselClickListener(listener: OnCarouselClickListener) { carouselClickListener = listener }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        yjCarouselView?.let {
            // Any state other than VISIBLE, whether INVISIBLE or GONE, pauses the carousel.
            if (visibility == VISIBLE) {
                it.resume()
            } else {
                it.pause()
            }
        }
    }

    interface OnCarouselClickListener {
        fun onAdClick(url: String)
        fun onCarouselItemClick(url: String, index: Int)
    }
}
