/*
 * Hosts the location-permission flow as a thin view that builds a presenter in onCreate from
 * intent extras and saved state, then forwards every lifecycle, activity-result,
 * permission-result, dialog and device-setting callback to it. The presenter drives the flow by
 * calling back into the view methods here to show dialogs, open app settings or a browser page, or
 * finish with an availability code. The presenter's started flag is written in onSaveInstanceState
 * and read back into createPresenter, so a recreated activity carries it over. Each dialog is
 * keyed by a tag, and showing one first dismisses any existing dialog under that tag.
 */
package jp.co.weltalin.android.yjtop.common.location

import android.Manifest
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment

class LocationActivationActivity : BaseActivity(),
    LocationActivationView,
    AbstractDialogFragment.DialogResultListener,
    DeviceLocationSetting.StatusListener {

    /**
     * Created with the activity; onCreate uses it to build the presenter and its dependencies.
     */
    private val presenterFactory: LocationPresenterFactory = DefaultLocationPresenterFactory()
    /**
     * Assigned only in onCreate, so every forwarding override depends on onCreate having run
     * first.
     */
    private lateinit var presenter: LocationPresenter

    companion object {
        /**
         * Only the coarse permission is checked by hasLocationPermission.
         */
        private val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)

        /**
         * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and clears activities above
         * it instead of stacking a second copy.
         */
        fun createIntent2(context: Context): Intent {
            return Intent(context, LocationActivationActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        /**
         * Sets the extra that onCreate reads as isBackgroundRequest.
         */
        fun createBackgroundIntent(context: Context): Intent {
            return createIntent2(context).apply {
                putExtra("extra_background_location_request", true)
            }
        }

        /**
         * True only when coarse location is granted and the device location setting is on; either
         * one missing gives false.
         */
        fun hasLocationPermission(context: Context): Boolean {
            return PermissionUtils.hasPermissions(context, LOCATION_PERMISSIONS) && DeviceLocationSetting.checkLocationEnabled(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All extras default to false when absent, and isStarted is false on a first launch
        // because savedInstanceState is null.
        val isBackgroundRequest = intent.getBooleanExtra("extra_background_location_request", false)
        val skipNeverAskDialog = intent.getBooleanExtra("extra_skip_never_ask_dialog", false)
        val skipOnDenied = intent.getBooleanExtra("extra_requested_fine_location", false)
        val isStarted = savedInstanceState?.getBoolean("key_is_started") ?: false

        val dependencies = presenterFactory.createDependencies(this)
        presenter = presenterFactory.createPresenter(
            context = this,
            delegate = this,
            settingStatusListener = this,
            dependencies,
            isStarted,
            isBackgroundRequest,
            skipNeverAskDialog,
            skipOnDenied
        )
    }

    /**
     * Opens this package's app-details settings screen; on return, onActivityResult passes the
     * same requestCode to the presenter.
     */
    override fun openAppSettings(requestCode: Int) {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).run {
            data = Uri.fromParts("package", packageName, null)
            startActivityForResult(this, requestCode)
        }
    }

    /**
     * The chosen button comes back through onDialogResult or onDialogCancel with this requestCode.
     */
    override fun showPermissionMessageDialog(requestCode: Int) {
        dismissDialog("PERMISSION_MESSAGE_DIALOG")
        AlertDialogBuilder(this)
                .tag("PERMISSION_MESSAGE_DIALOG")
                .title(R.string.common_location_activation_explain_title_required_permission)
                .message(R.string.common_location_activation_explain_body_required_permission)
                .neutralButton(R.string.dialog_positive_cancel_string)
                .negativeButton(R.string.common_location_activation_explain_agree_required_permission)
                .positiveButton(R.string.common_location_activation_explain_cancel_required_permission)
                .requestCode(requestCode)
                .show(AlertDialogFragment::class.java)
    }

    /**
     * The three dialogs below share one tag, so showing any of them dismisses whichever of them is
     * already open.
     */
    override fun showNeverAskLocationDialog(requestCode: Int) {
        dismissDialog("NEVER_APP_SETTING_DIALOG")
        AlertDialogBuilder(this)
            .tag("NEVER_APP_SETTING_DIALOG")
            .title(R.string.common_location_pref_error)
            .message(R.string.common_location_pref_never_ask_again_explain)
            .positiveButton(R.string.permission_locationinfo_denied_open)
            .negativeButton(R.string.dialog_positive_cancel_string)
            .requestCode(requestCode)
            .show(AlertDialogFragment::class.java)
    }

    override fun showNeverAskDialog(requestCode: Int) {
        dismissDialog("NEVER_APP_SETTING_DIALOG")
        AlertDialogBuilder(this)
                .tag("NEVER_APP_SETTING_DIALOG")
                .title(R.string.permission_locationinfo_denied_title)
                .message(R.string.permission_locationinfo_denied_message)
                .positiveButton(R.string.permission_locationinfo_denied_open)
                .negativeButton(R.string.dialog_positive_cancel_string)
                .requestCode(requestCode)
                .show(AlertDialogFragment::class.java)
    }

    override fun showDeniedSettingDialog(requestCode: Int) {
        dismissDialog("NEVER_APP_SETTING_DIALOG")
        AlertDialogBuilder(this)
                .tag("NEVER_APP_SETTING_DIALOG")
                .title(R.string.common_location_activation_explain_title_denied)
                .message(R.string.common_location_activation_explain_message_denied)
                .positiveButton(R.string.common_location_activation_explain_open_denied)
                .negativeButton(R.string.common_location_activation_explain_cancel_denied)
                .requestCode(requestCode)
                .show(AlertDialogFragment::class.java)
    }

    /**
     * Device location-setting request status is handed straight to the presenter.
     */
    override fun onStatusChanged(status: DeviceLocationSetting.SettingRequestStatus) {
        presenter.onStatusChanged(status)
    }

    /**
     * Finishes right after launching the browser without setting a result, so the caller receives
     * the default canceled result.
     */
    override fun openPrivacyOptOut() {
        val location = "https://accounts.portal.example/privacy/optout/location"
        val intent = BrowserIntents.createIntent(this, location)
        startActivityForResult(intent, 0)
        finish()
    }

    /**
     * Always reports RESULT_OK; the caller reads the outcome from the availability extra.
     */
    override fun finishWithAvailability(availabilityCode: Int) {
        val intent = Intent().apply { putExtra("extra_availability", availabilityCode) }
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Saved under the key onCreate reads back as isStarted.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("key_is_started", presenter.isStarted)
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * Read fresh on every call, so it reflects changes made while the activity was in the
     * background.
     */
    override fun isLocationSettingEnabled(): Boolean = DeviceLocationSetting.checkLocationEnabled(this@LocationActivationActivity)

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        presenter.onDialogResult(requestCode, resultCode)
    }

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
        presenter.onDialogCancel(requestCode)
    }

    /**
     * Returns quietly when no fragment has the tag; dismissAllowingStateLoss avoids failing when
     * state has already been saved.
     */
    private fun dismissDialog(tag: String) {
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: return
        if (fragment is DialogFragment) fragment.dismissAllowingStateLoss()
    }
}
