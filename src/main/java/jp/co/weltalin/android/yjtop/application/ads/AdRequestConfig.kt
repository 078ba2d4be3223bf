package jp.co.weltalin.android.yjtop.application.ads

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference

/**
 * The all tab's Google ad units: none (the app's Google units are not in the tree; the Google
 * ads SDK is a stand-in), so the tab shows the in-feed ads of the ad server only.
 */
class AdRequestConfig(private val bucketService: BucketService, private val debugPreference: DebugPreference) : GoogleAdUnitIdService {
    override fun adUnitId(): String? = null

    override fun alternateAdUnitId(): String? = null

    override fun adUnitIdMap(): Map<String, Int> = emptyMap()
}
