package jp.co.weltalin.android.ads.addata

import android.util.Base64
import java.io.Serializable
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.omsdk.VerificationScript

/** One native ad as the ad server delivered it, with the request it came in. */
class YJNativeAdData(
    val omSdkJs: String?,
    val verificationScripts: MutableList<VerificationScript>,
    val sessionId: String?,
    val requestId: String?,
    val timestamp: Long?,
    val userAgent: String?,
    val adId: String?,
    val title: String?,
    val text: String?,
    val principal: String?,
    val lpUrl: String?,
    val imageUrl: String?,
    val iconImageUrl: String?,
    val imageWidth: Int?,
    val imageHeight: Int?,
    val impsUrl: String?,
    val feedbackUrl: String?,
    val feedbackData: FeedbackData?,
    val videoUrl: String?,
    val videoThumbnailUrl: String?,
    val vastXml: String?,
    val buttonText: String?,
    val clickUrl: String?,
    val displayUrl: String?,
    val templateId: String?,
    val adFormat: String?,
    val creativeId: String?,
    val campaignId: String?,
    val advertiserId: String?,
    val viewableImpsUrls: List<String>?,
    val omVendorKey: String?,
    val omVendorParams: String?,
    val viewableJudgments: List<ViewableJudgment>?,
    val priority: Int?,
    val additionalImpsUrls: List<String>?,
    val isSponsored: Boolean?,
    val score: Double?,
    val customFields: Map<String, String>?,
    val extraJson: String?,
) : Serializable {

    /** When viewable impressions are counted: the judgment type and the trackers it fires. */
    class ViewableJudgment(val type: String?, val trackers: List<Tracker>?) : Serializable

    class Tracker(val url: String?, val event: String?) : Serializable

    /** The first ad of a batch (priority 1) is the primary one. */
    val isPrimary: Boolean
        get() = priority == 1

    /** extraJson is delivered Base64-encoded; null when it cannot be decoded ("" when absent). */
    val decodedPayload: String?
        get() = if (extraJson.isNullOrEmpty()) "" else try {
            String(Base64.decode(extraJson, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            null
        }
}
