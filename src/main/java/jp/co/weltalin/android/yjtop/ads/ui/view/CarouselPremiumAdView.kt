/*
 * Hosts one carousel ad inside a FrameLayout ad slot. showAd accepts only carousel ad data, then
 * either keeps the existing carousel on reuse or builds a new one through setupView and
 * createCarouselView. Clicks from any carousel it builds go through the shared listener to the
 * callback set by setOnCarouselClickListener. Window visibility changes pause and resume the
 * carousel, and release drops both the carousel and the callback.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import jp.co.weltalin.android.ads.YJCarouselView
import jp.co.weltalin.android.ads.YJCarouselViewListener
import jp.co.weltalin.android.ads.addata.AdErrorInfo
import jp.co.weltalin.android.yjtop.ads.ui.fragment.AdSlotView
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.home.HomeToolbarHost
import jp.co.weltalin.android.yjtop.adutil.AdPlacementChecker

class CarouselPremiumAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), AdSlotView {

    interface OnCarouselClickListener {
        fun onCarouselClick(url: String)
    }

    /**
     * Held until release clears it; while it is null, carousel clicks are ignored.
     */
    private var onCarouselClickListener: OnCarouselClickListener? = null
    override fun getAdView(): View = this
    /**
     * The current carousel. It is null before the first showAd that builds one and again after
     * release.
     */
    var yjCarouselView: YJCarouselView? = null

    /**
     * Every carousel created here gets this same listener object, so clicks always reach the
     * forwarding code below.
     */
    @get:JvmName("getYJCarouselListener")
    val yjCarouselListener: YJCarouselViewListener =
        object : YJCarouselViewListener {
            override fun onFailed(yjCarouselView: YJCarouselView, yjAdSdkErrorInfo: AdErrorInfo) {
            }

            override fun onLoaded(adView: YJCarouselView) {
            }

            // Passes the clicked URL on unchanged to whichever callback is registered at click
            // time.
            override fun onClick(adView: YJCarouselView, url: String) {
                onCarouselClickListener?.onCarouselClick(url)
            }
        }

    private fun setupView(data: AdData) {
        // The old carousel is destroyed before its reference is overwritten, because nothing here
        // keeps hold of it afterwards.
        yjCarouselView?.destroy()
        yjCarouselView = createCarouselView(data)
        // Clearing the children first leaves this FrameLayout with exactly one child, the new
        // carousel.
        removeAllViews()
        addView(yjCarouselView)
    }

    /**
     * Any value other than VISIBLE (INVISIBLE or GONE) pauses the carousel. When no carousel
     * exists, nothing happens.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        yjCarouselView?.apply {
            if (visibility == View.VISIBLE) {
                resume()
            } else {
                pause()
            }
        }
    }

    fun setOnCarouselClickListener(listener: OnCarouselClickListener) {
        onCarouselClickListener = listener
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    fun createCarouselView(data: AdData): YJCarouselView {
        val yjAdData = data.data
        val activity = context as Activity
        return YJCarouselView(activity, yjAdData, null, yjCarouselListener).apply {
            // Only the top viewable-area margin can be non-zero. For example, a HomeToolbarHost
            // activity with offset 120 gives margins (0, 120, 0, 0), and any other activity gives
            // all zeros.
            setViewableAreaMargins(0, if (activity is HomeToolbarHost) activity.getTopOffset() else 0, 0, 0)
        }
    }

    /**
     * After this call, visibility changes do nothing until a later showAd builds a new carousel.
     */
    fun release() {
        with(yjCarouselView) {
            yjCarouselView?.destroy()
            onCarouselClickListener = null
            yjCarouselView = null
        }
    }

    /**
     * Returns false only for data that is not a carousel ad, and true in every other case.
     */
    override fun showAd(adData: AdData, reuse: Boolean): Boolean {
        val yjAdData = adData.data
        if (!AdPlacementChecker.isCarouselAd(yjAdData)) {
            return false
        }
        // 再利用時に表示中のビューがあれば作り直さない
        if (reuse && visibility == View.VISIBLE && yjCarouselView != null) {
            return true
        }
        // This line is reached when reuse is false, this view is not VISIBLE, or no carousel
        // exists yet. Each of these cases builds a fresh carousel.
        setupView(adData)
        return true
    }
}
