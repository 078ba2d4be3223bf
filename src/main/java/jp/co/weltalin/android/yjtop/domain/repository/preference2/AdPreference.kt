package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The app's ad settings ("ad" preferences): the ad units of the premium ad slot and of the home's brand panel
 * (none: the slot stays hidden).
 */
class AdPreference(private val preference: Preference) {

    fun getPremiumAdId(): String = preference.getString(KEY_PREMIUM_AD_ID, "").orEmpty()

    fun setPremiumAdId(adUnitId: String) = preference.putString(KEY_PREMIUM_AD_ID, adUnitId)

    fun getBrandPanelAdId(): String = preference.getString(KEY_BRAND_PANEL_AD_ID, "").orEmpty()

    fun setBrandPanelAdId(adUnitId: String) = preference.putString(KEY_BRAND_PANEL_AD_ID, adUnitId)

    companion object {
        const val NAME = "ad"
        private const val KEY_PREMIUM_AD_ID = "premium_ad_id"
        private const val KEY_BRAND_PANEL_AD_ID = "brand_panel_ad_id"
    }
}
