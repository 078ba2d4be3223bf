package jp.co.weltalin.android.ads.clientmeasurement

/** The timed phases of an ad request. */
enum class TimeMetric {
    TOTAL_TIME,
    PRE_PROCESSING_TIME,
    RESPONSE_TIME,
    POST_PROCESSING_TIME,
}
