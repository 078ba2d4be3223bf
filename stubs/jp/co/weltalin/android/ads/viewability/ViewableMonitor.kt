// Stand-in for the viewable-impression measurement of the ad SDK (an ad measurement service, not rebuilt): lets the
// brand panel register the views its ads show on and check them; measures and sends nothing, like the SDK's
// Viewability stand-in.
package jp.co.weltalin.android.ads.viewability

import android.view.View
import jp.co.weltalin.android.yjtop.domain.model.AdData

class ViewableMonitor {
    fun register(ad: AdData, view: View) = Unit

    fun checkViewable(ads: List<AdData>) = Unit
}
