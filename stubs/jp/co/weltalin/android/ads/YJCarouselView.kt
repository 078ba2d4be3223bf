// Stand-in for the ad SDK's carousel ad view (its renderer and measurement are not rebuilt): holds the
// ad and its listener, draws nothing; a tap on the view reports the ad's landing page.
package jp.co.weltalin.android.ads

import android.app.Activity
import android.widget.FrameLayout
import jp.co.weltalin.android.ads.addata.AdErrorInfo
import jp.co.weltalin.android.ads.data.YdnAdData

interface YJCarouselViewListener {
    fun onFailed(view: YJCarouselView, errorInfo: AdErrorInfo)
    fun onLoaded(view: YJCarouselView)
    fun onClick(view: YJCarouselView, url: String)
}

class YJCarouselView(
    activity: Activity,
    val adData: YdnAdData,
    val adUnitId: String?,
    private var listener: YJCarouselViewListener?,
) : FrameLayout(activity) {

    var isResumed = false
        private set

    var viewableAreaMargins = IntArray(4)
        private set

    init {
        setOnClickListener { adData.landingPageUrl?.let { url -> listener?.onClick(this, url) } }
    }

    /** The part of the screen covered by the host's bars, left out of the viewability measure. */
    fun setViewableAreaMargins(left: Int, top: Int, right: Int, bottom: Int) {
        viewableAreaMargins = intArrayOf(left, top, right, bottom)
    }

    fun resume() {
        isResumed = true
    }

    fun pause() {
        isResumed = false
    }

    fun destroy() {
        pause()
        listener = null
    }
}
