// Stand-in for the ad SDK's viewability (Open Measurement) sessions: not rebuilt, does nothing.
package jp.co.weltalin.android.ads.viewability

import android.content.Context

object ViewabilityInitializer {
    @JvmStatic
    fun initialize(context: Context) {}
}

object ViewabilitySessionStore {
    @JvmStatic
    fun prepare(context: Context, adUnitId: String) {}
}
