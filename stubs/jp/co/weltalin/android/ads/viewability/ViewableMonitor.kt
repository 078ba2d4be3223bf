// Stand-in for the viewable-impression measurement of the ad SDK (an ad measurement service, not rebuilt): lets the
// brand panel register the views its ads show on and check them; measures and sends nothing, like the SDK's
// Viewability stand-in.
package jp.co.weltalin.android.ads.viewability

import android.view.View
import jp.co.weltalin.android.yjtop.domain.model.AdData

class ViewableMonitor {
    fun register(ad: AdData, view: View) = Unit

    fun checkViewable(ads: List<AdData>) = Unit

    /** A screen's video view measured from now ([root] its window's view, the offsets its share to count as shown). */
    fun update(
        isAd: Boolean, offsetX: Float, offsetY: Float, left: Int, top: Int, right: Int, bottom: Int, root: View?,
    ) = Unit

    fun stop() = Unit
}
