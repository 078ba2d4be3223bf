package jp.co.weltalin.android.yjtop.trend

import com.google.firebase.perf.metrics.Trace

/** The performance trace of loading the trend word ranking; [stop] ends the running one. */
object TrendRankingTrace {
    @JvmStatic
    var trace: Trace? = null

    @JvmStatic
    fun stop() {
        trace?.stop()
        trace = null
    }
}
