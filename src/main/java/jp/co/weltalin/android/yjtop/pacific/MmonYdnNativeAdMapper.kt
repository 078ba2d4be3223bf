package jp.co.weltalin.android.yjtop.pacific

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

/**
 * The ad [MmonYdnCustomEvent] loaded, as the Google SDK shows it: the native ad carries only the key
 * under which the ad is kept ([MmonYdnCustomEvent.getAdData]), so the article list shows the ad itself.
 */
class MmonYdnNativeAdMapper(key: String) : UnifiedNativeAdMapper() {
    init {
        extras.putString(MmonYdnCustomEvent.BUNDLE_KEY_YDN_MMON_AD, key)
    }
}
