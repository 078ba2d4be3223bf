// Stand-in for the ad SDK's impression trackers (beacons to the ad server): they are not sent.
package jp.co.weltalin.android.ads.tracking

class TrackingHeaderBuilder(private val url: String, private val userAgentName: String, private val sdkVersion: String) {
    private var userAgent: String? = null

    fun setUserAgent(userAgent: String?) { this.userAgent = userAgent }

    fun build(): Map<String, String> = mapOf("User-Agent" to (userAgent ?: "$userAgentName/$sdkVersion"))
}

class TrackingRequest(val url: String, val headers: Map<String, String>, val body: String?, val retry: Boolean)

object TrackingSender {
    @JvmStatic
    fun send(request: TrackingRequest) {}
}
