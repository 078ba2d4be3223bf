/*
 * Builds the JSON body that opens a recognition session.
 */
package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.recognition

import jp.co.weltalin.android.yjvoice2.recognizer.config.RecognizeDomain
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleBit
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleRate
import org.json.JSONObject

/** Opens a session: the recognition domain, the audio format and the app's identity. */
class RecognizeParams(
    val appId: String,
    val domain: RecognizeDomain,
    val sampleRate: SampleRate,
    val sampleBit: SampleBit,
    val termId: String?
) {
    /**
     * putOpt skips a null termId, so a first session omits it. The domain, rate and bit values are
     * the types' value fields, not enum names.
     */
    fun toJson(): String = JSONObject()
        .put("command", "recognize")
        .put("appId", appId)
        .put("domain", domain.value)
        .put("sampleRate", sampleRate.value)
        .put("sampleBit", sampleBit.value)
        .putOpt("termId", termId)
        .toString()
}
