package jp.co.weltalin.android.yjtop.common.location

import android.app.Activity
import android.content.DialogInterface

/**
 * What the location activation screen works with; tests hand in their own.
 */
interface LocationPresenterFactory {
    fun createDependencies(activity: Activity): LocationDependencies

    fun createPresenter(
        context: Activity,
        delegate: LocationActivationView,
        settingStatusListener: DeviceLocationSetting.StatusListener,
        dependencies: LocationDependencies,
        isStarted: Boolean,
        isBackgroundRequest: Boolean,
        skipNeverAskDialog: Boolean,
        skipOnDenied: Boolean
    ): LocationPresenter
}

class LocationDependencies(val deviceLocationSetting: DeviceLocationSetting) {
    /** The location permission its activity holds (the notification settings' location appeal reads it). */
    fun locationPermissionStatus() = PermissionUtils.getLocationPermissionStatus(deviceLocationSetting.activity)
}

class DefaultLocationPresenterFactory : LocationPresenterFactory {
    override fun createDependencies(activity: Activity) = LocationDependencies(
        DeviceLocationSetting(activity, LocationPresenter.REQUEST_DEVICE_SETTING, LocationPresenter.REQUEST_PLAY_SERVICES_ERROR)
    )

    override fun createPresenter(
        context: Activity,
        delegate: LocationActivationView,
        settingStatusListener: DeviceLocationSetting.StatusListener,
        dependencies: LocationDependencies,
        isStarted: Boolean,
        isBackgroundRequest: Boolean,
        skipNeverAskDialog: Boolean,
        skipOnDenied: Boolean
    ) = LocationPresenter(context, delegate, settingStatusListener, dependencies, isStarted, isBackgroundRequest, skipNeverAskDialog, skipOnDenied)
}

/**
 * The location activation flow: ask for the location permission (with background access for a
 * background request), explain a denial or send the user to the app settings after "never ask", then
 * have the device location setting switched on. The screen finishes with an availability code:
 * [AVAILABILITY_DENIED], [AVAILABILITY_DISABLED] or [AVAILABILITY_AVAILABLE].
 */
class LocationPresenter(
    private val activity: Activity,
    private val view: LocationActivationView,
    settingStatusListener: DeviceLocationSetting.StatusListener,
    private val dependencies: LocationDependencies,
    isStarted: Boolean,
    private val isBackgroundRequest: Boolean,
    private val skipNeverAskDialog: Boolean,
    private val skipOnDenied: Boolean
) {
    var isStarted = isStarted
        private set
    private var finished = false

    init {
        dependencies.deviceLocationSetting.setListener(settingStatusListener)
    }

    /** The flow starts on the first resume only; after recreation it goes on where it was. */
    fun onResume() {
        if (isStarted) return
        isStarted = true
        requestPermission()
    }

    fun onStop() {
        // A settings check left open when the screen goes away starts again from the beginning.
        if (!finished) dependencies.deviceLocationSetting.reset()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSION) return
        when (PermissionUtils.getPermissionStatus(activity, grantResults, permissions)) {
            PermissionUtils.PermissionStatus.GRANTED -> checkDeviceSetting()
            PermissionUtils.PermissionStatus.DENIED_NEVER_ASK -> when {
                skipNeverAskDialog -> finish(AVAILABILITY_DENIED)
                isBackgroundRequest -> view.showNeverAskLocationDialog(REQUEST_SETTINGS_DIALOG)
                else -> view.showNeverAskDialog(REQUEST_SETTINGS_DIALOG)
            }
            else -> if (skipOnDenied) finish(AVAILABILITY_DENIED) else view.showPermissionMessageDialog(REQUEST_MESSAGE_DIALOG)
        }
    }

    fun onStatusChanged(status: DeviceLocationSetting.SettingRequestStatus) {
        when (status) {
            DeviceLocationSetting.SettingRequestStatus.REQUEST_NONE,
            DeviceLocationSetting.SettingRequestStatus.REQUEST_OK -> finish(AVAILABILITY_AVAILABLE)
            DeviceLocationSetting.SettingRequestStatus.REQUEST_ERROR,
            DeviceLocationSetting.SettingRequestStatus.REQUEST_END -> finish(AVAILABILITY_DISABLED)
            else -> Unit
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (dependencies.deviceLocationSetting.onActivityResult(requestCode, resultCode)) return
        if (requestCode == REQUEST_APP_SETTINGS) {
            if (hasPermission()) checkDeviceSetting() else finish(AVAILABILITY_DENIED)
        }
    }

    fun onDialogResult(requestCode: Int, which: Int) {
        when (requestCode) {
            // The explanation's "agree" button is its negative one: ask again.
            REQUEST_MESSAGE_DIALOG ->
                if (which == DialogInterface.BUTTON_NEGATIVE) requestPermission() else finish(AVAILABILITY_DENIED)
            REQUEST_SETTINGS_DIALOG ->
                if (which == DialogInterface.BUTTON_POSITIVE) view.openAppSettings(REQUEST_APP_SETTINGS) else finish(AVAILABILITY_DENIED)
        }
    }

    fun onDialogCancel(requestCode: Int) = finish(AVAILABILITY_DENIED)

    private fun hasPermission(): Boolean = if (isBackgroundRequest) {
        PermissionUtils.getLocationPermissionStatus(activity) == PermissionUtils.LocationPermissionStatus.BACKGROUND_GRANTED
    } else {
        PermissionUtils.hasCoarseLocationPermission(activity)
    }

    private fun requestPermission() {
        when {
            hasPermission() -> checkDeviceSetting()
            isBackgroundRequest -> PermissionUtils.requestBackgroundOrCoarseLocation(activity, REQUEST_PERMISSION)
            else -> PermissionUtils.requestLocationPermissions(activity, REQUEST_PERMISSION)
        }
    }

    private fun checkDeviceSetting() {
        if (view.isLocationSettingEnabled()) finish(AVAILABILITY_AVAILABLE) else dependencies.deviceLocationSetting.checkAndRequest()
    }

    private fun finish(availability: Int) {
        if (finished) return
        finished = true
        view.finishWithAvailability(availability)
    }

    companion object {
        const val AVAILABILITY_DENIED = 1
        const val AVAILABILITY_DISABLED = 2
        const val AVAILABILITY_AVAILABLE = 3

        const val REQUEST_PERMISSION = 1
        const val REQUEST_MESSAGE_DIALOG = 2
        const val REQUEST_SETTINGS_DIALOG = 3
        const val REQUEST_APP_SETTINGS = 4
        const val REQUEST_DEVICE_SETTING = 5
        const val REQUEST_PLAY_SERVICES_ERROR = 6
    }
}
