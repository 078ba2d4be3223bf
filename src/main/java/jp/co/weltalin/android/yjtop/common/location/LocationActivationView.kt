package jp.co.weltalin.android.yjtop.common.location

/**
 * What [LocationPresenter] asks of the location activation screen.
 */
interface LocationActivationView {
    fun openAppSettings(requestCode: Int)
    fun showPermissionMessageDialog(requestCode: Int)
    fun showNeverAskLocationDialog(requestCode: Int)
    fun showNeverAskDialog(requestCode: Int)
    fun showDeniedSettingDialog(requestCode: Int)
    fun openPrivacyOptOut()
    fun finishWithAvailability(availabilityCode: Int)
    fun isLocationSettingEnabled(): Boolean
}
