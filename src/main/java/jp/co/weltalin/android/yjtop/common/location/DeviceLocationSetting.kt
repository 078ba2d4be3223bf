/*
 * Checks whether the device's location settings meet a location request. When the Play services
 * settings client reports that they can be fixed, it launches the system resolution dialog, and it
 * reports each step as a SettingRequestStatus to a single listener. checkAndRequest first checks
 * Play services availability and stops after showing an error dialog when the problem is
 * user-resolvable. Otherwise it queries the settings client asynchronously, and the task's success
 * or failure sets the status. The host activity must forward results to onActivityResult with the
 * request codes given here. reset returns the status to PREPARE so that a later identical status
 * is reported again.
 */
package jp.co.weltalin.android.yjtop.common.location

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes

/**
 * 端末位置情報の設定リクエスト機能を担うクラス
 * GPSの許諾ダイアログが表示されるかどうかにかかわらず、リクエスト処理を制御し、許諾結果を提供します。
 */
class DeviceLocationSetting(
    val activity: Activity, private val requestCode: Int,
    private val requestCodeGooglePlayServicesError: Int
) {

    interface StatusListener {
        fun onStatusChanged(status: SettingRequestStatus)
    }

    enum class SettingRequestStatus {
        /**
         * 未実行状態。初期値としてあるか、リクエスト処理後のリセットで遷移する状態を指す
         */
        PREPARE,

        /**
         * リクエスト処理結果、リクエストなし状態。ダイアログが表示されることはない
         */
        REQUEST_NONE,

        /**
         * リクエストを行ない、処理が終了していない状態。ダイアログの表示を許容する
         */
        REQUEST_START,

        /**
         * リクエスト後、エラーが出た状態。GPSの設定ができていない時の他、GooglePlayServicesのエラーも含む状態
         */
        REQUEST_ERROR,

        /**
         * リクエストが許可された結果の状態。
         */
        REQUEST_OK,

        /**
         * リクエストを完了し、何らかの処理結果を得た状態。
         */
        REQUEST_END
    }

    /**
     * Set while a settings check is in flight, so that repeated calls do not start overlapping
     * checks; cleared by the task's complete listener.
     */
    private var requesting = false
    private var status: SettingRequestStatus = SettingRequestStatus.PREPARE

    private var listener: StatusListener? = null

    /**
     * The listener fires only on a real change, so the same status set twice in a row is reported
     * once.
     */
    private fun updateStatus(status: SettingRequestStatus) {
        if (this.status != status) {
            this.status = status
            listener?.onStatusChanged(status)
        }
    }

    private fun checkPlayServices(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        // Any status that is not user-resolvable, success included, returns true and lets the
        // request go on.
        return if (googleApiAvailability.isUserResolvableError(status)) {
            googleApiAvailability.showErrorDialogFragment(
                activity,
                status,
                requestCodeGooglePlayServicesError
            ) {
                // Runs when the user cancels the Play services error dialog.
                updateStatus(SettingRequestStatus.REQUEST_ERROR)
            }
            false
        } else {
            true
        }
    }

    private fun requestLocationSettings() {
        if (requesting) {
            return
        }

        requesting = true

        // High accuracy is requested only with fine location permission; otherwise balanced power
        // accuracy is used.
        val accuracy =
                if (AccessChecker.hasFineLocationPermission(activity))
                    LocationRequest.PRIORITY_HIGH_ACCURACY
                else
                    LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        val locationSettingsRequest = LocationSettingsRequest.Builder()
            .setAlwaysShow(true)
            .addLocationRequest(LocationRequest.create().setPriority(accuracy))
            .build()

        val client = LocationServices.getSettingsClient(activity)
        val task = client.checkLocationSettings(locationSettingsRequest)

        // Success means the settings already satisfy the request, so no dialog is shown.
        task.addOnSuccessListener {
            updateStatus(SettingRequestStatus.REQUEST_NONE)
        }.addOnFailureListener { exception ->
            try {
                // A failure that is not an ApiException throws ClassCastException and ends as
                // REQUEST_ERROR; ApiException codes other than the two below leave the status
                // unchanged.
                val statusCode = (exception as ApiException).statusCode
                when (statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        // Location settings are not satisfied. But could be fixed by showing the
                        // user a dialog.
                        updateStatus(SettingRequestStatus.REQUEST_START)
                        (exception as ResolvableApiException).startResolutionForResult(
                            activity, requestCode
                        )
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        updateStatus(SettingRequestStatus.REQUEST_ERROR)
                    }
                }
            } catch (e1: ClassCastException) {
                updateStatus(SettingRequestStatus.REQUEST_ERROR)
            }
        }.addOnCompleteListener {
            // Runs after either success or failure, so another request can start afterwards.
            requesting = false
        }
    }

    /**
     * Returns true only for this class's settings request code. RESULT_OK reports REQUEST_OK and
     * then REQUEST_END, while any other result reports only REQUEST_END. The Play services error
     * code reports REQUEST_ERROR but still returns false.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int): Boolean {
        return when (requestCode) {
            this.requestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    updateStatus(SettingRequestStatus.REQUEST_OK)
                }
                updateStatus(SettingRequestStatus.REQUEST_END)
                true
            }
            this.requestCodeGooglePlayServicesError -> {
                updateStatus(SettingRequestStatus.REQUEST_ERROR)
                false
            }
            else -> false
        }
    }

    fun reset() {
        updateStatus(SettingRequestStatus.PREPARE)
    }

    /**
     * Play services must pass before the settings request is made.
     */
    fun checkAndRequest() {
        if (!checkPlayServices()) {
            return
        }
        requestLocationSettings()
    }

    /**
     * Only one listener is kept; passing null stops notifications.
     */
    fun setListener(listener: StatusListener?) {
        this.listener = listener
    }

    companion object {
        @JvmStatic
        fun checkLocationEnabled(context: Context): Boolean {
            try {
                context.getSystemService(Context.LOCATION_SERVICE)
                        ?.let { it as? LocationManager }
                        ?.let {
                            if (!AccessChecker.hasFineLocationPermission(context)
                                || it.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            ) {
                                return it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            }
                        }
            } catch (e: SecurityException) {
            }
            return false
        }
    }
}
