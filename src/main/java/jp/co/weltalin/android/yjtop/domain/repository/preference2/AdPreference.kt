package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The app's ad settings ("ad" preferences): the ad unit of the premium ad slot (none: the slot stays hidden).
 */
class AdPreference(private val preference: Preference) {

    fun getPremiumAdId(): String = preference.getString(KEY_PREMIUM_AD_ID, "").orEmpty()

    fun setPremiumAdId(adUnitId: String) = preference.putString(KEY_PREMIUM_AD_ID, adUnitId)

    companion object {
        const val NAME = "ad"
        private const val KEY_PREMIUM_AD_ID = "premium_ad_id"
    }
}
