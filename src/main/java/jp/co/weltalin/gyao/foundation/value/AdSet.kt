package jp.co.weltalin.gyao.foundation.value

/**
 * The ad breaks of one video: where each plays (preroll at 0, midroll at its time, postroll at the end, time -1),
 * the ad tags it asks for, and whether its ads must be watched.
 */
data class AdSet(val adBreaks: List<AdBreak>) {

    data class AdBreak(
        val location: String,
        val timeMillis: Int,
        val adTagUrls: List<String>,
        val isForcePlayback: Boolean
    )
}
