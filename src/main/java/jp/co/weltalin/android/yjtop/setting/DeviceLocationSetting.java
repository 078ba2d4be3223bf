/*
 * Checks that the device's location settings meet a high-accuracy request and reports progress as
 * a SettingRequestStatus to one listener. start() first runs a Google Play services check, which
 * may stop the flow after handing off to a dialog. Otherwise it issues an asynchronous settings
 * check, and the check's success, failure and completion callbacks move the status, with a
 * requesting flag blocking overlapping checks. A user-resolvable failure launches a resolution
 * activity, whose outcome arrives only if the host forwards onActivityResult. Every status change
 * passes through setStatus.
 */
package jp.co.weltalin.android.yjtop.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import tasks.Task;

public class DeviceLocationSetting {
    /**
     * PREPARE is the initial status and the one reset() restores.
     */
    public enum SettingRequestStatus {
        PREPARE,
        REQUEST_NONE,
        REQUEST_START,
        REQUEST_ERROR,
        REQUEST_OK,
        REQUEST_END
    }

    public interface StatusListener {
        void onStatusChanged(SettingRequestStatus status);
    }

    private final Activity activity;
    /**
     * Request code given with the Play services dialog; onActivityResult turns any result under it
     * into REQUEST_ERROR.
     */
    private final int settingsRequestCode;
    private final int resolutionRequestCode;

    private SettingRequestStatus status = SettingRequestStatus.PREPARE;

    /**
     * True from issuing a settings check until its completion callback runs, so only one check is
     * in flight.
     */
    private boolean requesting;
    private StatusListener listener;

    DeviceLocationSetting(Activity activity, int resolutionRequestCode, int settingsRequestCode) {
        this.activity = activity;
        this.resolutionRequestCode = resolutionRequestCode;
        this.settingsRequestCode = settingsRequestCode;
    }

    /**
     * Notifies only on a real change, after the field is updated: setting REQUEST_ERROR twice in a
     * row gives one callback, and a null listener just skips notification.
     */
    private void setStatus(SettingRequestStatus newStatus) {
        boolean changed = (status != newStatus);
        status = newStatus;

        if (changed && listener != null) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * Returns false only for a user-resolvable result code, after passing settingsRequestCode and
     * a cancel listener that reports REQUEST_ERROR; every other result, including non-resolvable
     * ones, returns true and lets start() continue.
     */
    private boolean handlePlayServicesAvailability() {

        // Check Google Play Service APK
        com.google.android.gms.common.GoogleApiAvailability googleApiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.g(activity);
        if (googleApiAvailability.isUserResolvableError(resultCode)) {
            // 利用可能にする（更新等）ダイアログ
            final android.content.DialogInterface.OnCancelListener cancelListener = (DialogInterface di) -> onPlayServicesDialogCancel(di);
            googleApiAvailability.o(activity, resultCode, settingsRequestCode, cancelListener);
            return false;
        }

        // OK
        return true;
    }

    /**
     * True only when both the GPS and network providers are enabled, so GPS alone gives false; a
     * null LocationManager or a SecurityException also gives false.
     */
    static public boolean isLocationEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                boolean enableGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (enableGps && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    return true;
                }
            }
        }
        catch (SecurityException e) {
            // 権限がない場合は無効として扱う
        }

        return false;
    }

    private boolean isRequesting() {
        return requesting;
    }

    private void onPlayServicesDialogCancel(DialogInterface dialog) {
        setStatus(SettingRequestStatus.REQUEST_ERROR);
    }

    private void onLocationSettingsSuccess(LocationSettingsResponse response) {
        // すでにDevice位置情報検索OK
        setStatus(SettingRequestStatus.REQUEST_NONE);
    }

    /**
     * RESOLUTION_REQUIRED reports REQUEST_START before the launch so the listener sees the flow
     * begin, SETTINGS_CHANGE_UNAVAILABLE reports REQUEST_ERROR, and any other status code leaves
     * the status unchanged.
     */
    private void onLocationSettingsFailure(Exception exception) {
        try {
            ApiException apiException = (ApiException) exception;
            switch (apiException.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location設定系ダイアログの表示
                    setStatus(SettingRequestStatus.REQUEST_START);
                    // If this cast or the launch below throws, the listener sees REQUEST_START
                    // followed by REQUEST_ERROR.
                    ResolvableApiException resolvable = (ResolvableApiException) apiException;
                    resolvable.startResolutionForResult(activity, resolutionRequestCode);
                    break;

                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    setStatus(SettingRequestStatus.REQUEST_ERROR);
                    break;
            }
        }
        catch (ClassCastException e) {
            setStatus(SettingRequestStatus.REQUEST_ERROR);
        }
        catch (IntentSender.SendIntentException e) {
            setStatus(SettingRequestStatus.REQUEST_ERROR);
        }
    }

    /**
     * Runs after success and failure alike, so a later start() can issue a new check.
     */
    private void onRequestComplete(Task<LocationSettingsResponse> task) {
        requesting = false;
    }

    private void requestLocationSettings() {

        if (requesting) {
            return;
        }
        requesting = true;

        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .c(true)
                .addLocationRequest(LocationRequest.create()
                        .d0(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .build();

        // Check Location Settings
        LocationServices.c(activity).checkLocationSettings(request)
                .addOnSuccessListener((LocationSettingsResponse response) -> onLocationSettingsSuccess(response))
                .addOnFailureListener((Exception e) -> onLocationSettingsFailure(e))
                .addOnCompleteListener((Task<LocationSettingsResponse> task) -> onRequestComplete(task));
    }

    /**
     * Returns true only for the resolution code: RESULT_OK there gives REQUEST_OK then
     * REQUEST_END, two callbacks, and any other result gives only REQUEST_END. settingsRequestCode
     * reports REQUEST_ERROR but still returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode) {

        if (requestCode == resolutionRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                setStatus(SettingRequestStatus.REQUEST_OK);
            }
            setStatus(SettingRequestStatus.REQUEST_END);
            return true;
        }
        if (requestCode == settingsRequestCode) {
            setStatus(SettingRequestStatus.REQUEST_ERROR);
        }
        return false;
    }

    /**
     * Does not clear the requesting flag.
     */
    public void reset() {
        setStatus(SettingRequestStatus.PREPARE);
    }

    /**
     * The result comes later through the listener, not as a return value.
     */
    public void start() {

        // Google Service APK のチェック
        if (!handlePlayServicesAvailability()) {
            return;
        }

        // Requesting
        if (isRequesting()) {
            return;
        }

        // Check Location Provider
        requestLocationSettings();
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }
}
