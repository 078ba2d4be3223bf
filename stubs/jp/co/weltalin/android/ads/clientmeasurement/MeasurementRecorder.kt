// Stand-in for the ad SDK's client measurement (timings sent to the ad maker): it records and
// reports nothing.
package jp.co.weltalin.android.ads.clientmeasurement

import android.content.Context
import jp.co.weltalin.android.ads.adrequest.AdResponse

class RequestRecord(val adUnitId: String, val host: String?, val testMode: Boolean) {
    fun setRequestHeader(header: String?) {}
}

class ResponseRecord(val response: AdResponse, val adCount: Int?)

class ErrorRecord(val code: Int, val message: String)

class MeasurementRecorder(context: Context) {
    var requestDetail: RequestRecord = RequestRecord("", null, false)
        private set

    fun start(metric: TimeMetric) {}
    fun stop(metric: TimeMetric) {}
    fun setRequest(record: RequestRecord) { requestDetail = record }
    fun setResponse(record: ResponseRecord) {}
    fun setError(record: ErrorRecord) {}
    fun report() {}
}
