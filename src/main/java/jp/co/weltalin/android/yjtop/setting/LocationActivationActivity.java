/*
 * Hosts the location activation flow: a presenter built in onCreate makes the decisions, while
 * this activity acts as its view by showing dialogs, opening app settings or a browser, and
 * finishing with a result. Lifecycle callbacks and permission, activity, dialog and
 * device-location-status results are all forwarded to the presenter, so each relies on onCreate
 * having built it. Whether the flow has started survives recreation through the saved instance
 * state.
 */
package jp.co.weltalin.android.yjtop.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import locationactivation.LocationActivationView;

import jp.co.weltalin.android.yjtop.browser.WebIntentHelper;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment;

public class LocationActivationActivity extends BaseActivity implements LocationActivationView
                                                                                , AbstractDialogFragment.DialogResultListener
                                                                                , DeviceLocationSetting.StatusListener {

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task to the front, clearing the
     * activities above it, instead of stacking a second one; setFlags replaces any flags already
     * on the intent.
     */
    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, LocationActivationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * onCreate reads this extra as isBackgroundLocationRequest.
     */
    public static Intent createBackgroundLocationIntent(final Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("extra_background_location_request", true);
        return intent;
    }

    /**
     * Package-visible and non-final, so code in this package can replace it before onCreate runs.
     */
    LocationActivationFactory presenterFactory = new DefaultLocationActivationFactory();
    private LocationActivationPresenter presenter;

    /**
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws once state is saved; a
     * missing tag or a fragment that is not a DialogFragment does nothing.
     */
    private void dismissDialog(final String tag) {
        Fragment fr = getSupportFragmentManager().findFragmentByTag(tag);
        if (fr == null) {
            return;
        }
        if (fr instanceof DialogFragment) {
            ((DialogFragment) fr).dismissAllowingStateLoss();
        }
    }

    /**
     * Static, so it needs no instance; true only when the coarse permission is held and both
     * providers are enabled.
     */
    public static boolean isLocationAvailable(final Context context) {
        // パーミッション check
        return PermissionUtils.hasPermissions(context, locationPermissions)
                // 端末の設定が ON check
                && DeviceLocationSetting.isLocationEnabled(context);
    }

    // LocationActivationView
    @Override
    public void openAppSettings(final int requestCode) {
        // アプリケーション設定 を起動
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's own details page; the result returns through onActivityResult with
        // requestCode.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showBackgroundLocationDeniedDialog(final int requestCode) {
        // The three settings dialogs share one tag, so showing any of them first dismisses
        // whichever is on screen; the button press returns through onDialogResult with
        // requestCode.
        dismissDialog("NEVER_APP_SETTING_DIALOG");
        new dialogs.AlertDialogBuilder(this)
                .setTag("NEVER_APP_SETTING_DIALOG")
                .setTitle(2131821621)
                .setMessage(2131821620)
                .setPositive(2131821788)
                .setNegative(2131820910)
                .setRequestCode(requestCode)
                .show(AlertDialogFragment.class);
    }

    @Override
    public void showLocationDisabledDialog(final int requestCode) {
        dismissDialog("NEVER_APP_SETTING_DIALOG");
        new dialogs.AlertDialogBuilder(this)
                .setTag("NEVER_APP_SETTING_DIALOG")
                .setTitle(2131821789)
                .setMessage(2131821787)
                .setPositive(2131821788)
                .setNegative(2131820910)
                .setRequestCode(requestCode)
                .show(AlertDialogFragment.class);
    }

    @Override
    public void showPermissionDeniedDialog(final int requestCode) {
        dismissDialog("NEVER_APP_SETTING_DIALOG");
        new dialogs.AlertDialogBuilder(this)
                .setTag("NEVER_APP_SETTING_DIALOG")
                .setTitle(2131821643)
                .setMessage(2131821640)
                .setPositive(2131821642)
                .setNegative(2131821641)
                .setRequestCode(requestCode)
                .show(AlertDialogFragment.class);
    }

    @Override
    public void finishWithAvailability(final int availability) {
        final Intent data = new Intent();
        data.putExtra("extra_availability", availability);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void openPrivacyPolicy() {
        // With request code 0 and the immediate finish(), no result comes back here, and since
        // setResult is never called, the caller receives the default RESULT_CANCELED.
        startActivityForResult(
                WebIntentHelper.createBrowserIntent(this,
                        "https://accounts.example/privacy/optout/location"
                ), 0);

        finish();
    }

    private static final String[] locationPermissions = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    @Override
    public boolean isDeviceLocationEnabled() {
        return DeviceLocationSetting.isLocationEnabled(this);
    }

    // DeviceLocationSetting.StatusListener
    @Override
    public void onStatusChanged(DeviceLocationSetting.SettingRequestStatus status) {
        // Only real transitions arrive here, since setStatus suppresses repeats of the same
        // status.
        presenter.onDeviceLocationStatusChanged(status);
    }

    // onActivityResult
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every request code is handed on unfiltered.
        presenter.onActivityResult(requestCode, resultCode);
    }

    // onCreate
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Each extra is false when absent, as with a plain createIntent launch.
        final boolean isBackgroundLocationRequest = intent.getBooleanExtra("extra_background_location_request", false);
        final boolean skipNeverAskDialog = intent.getBooleanExtra("extra_skip_never_ask_dialog", false);
        final boolean requestedFineLocation = intent.getBooleanExtra("extra_requested_fine_location", false);
        boolean isStarted = false;

        // False on a fresh launch; after recreation it is the value written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            isStarted = savedInstanceState.getBoolean("key_is_started");
        }
        final LocationActivationParams params = presenterFactory.createParams(this);
        // A new presenter is built on every onCreate, including after recreation, with this
        // activity passed three times.
        presenter = presenterFactory.createPresenter(
                this, this, this,
                params, isStarted,
                isBackgroundLocationRequest, skipNeverAskDialog, requestedFineLocation);
    }

    // onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // onResume
    @Override
    protected void onResume() {
        super.onResume();

        presenter.onResume();
    }

    // onSaveInstanceState
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("key_is_started", presenter.isStarted());
    }

    // onStop
    @Override
    public void onStop() {
        super.onStop();

        presenter.onStop();
    }

    @Override
    public void showPermissionRationaleDialog(final int requestCode) {
        // Its own tag keeps it independent of the settings dialogs: neither dismisses the other.
        dismissDialog("PERMISSION_MESSAGE_DIALOG");
        new dialogs.AlertDialogBuilder(this)
                .setTag("PERMISSION_MESSAGE_DIALOG")
                .setTitle(2131821793)
                .setMessage(2131821790)
                .setNeutral(2131820910)
                .setNegative(2131821792)
                .setPositive(2131821791)
                .setRequestCode(requestCode)
                .show(AlertDialogFragment.class);
    }

    // AbstractDialogFragment.DialogResultListener
    @Override
    public void onPermissionRequestResult(final int requestCode, final Bundle resultBundle) {
        // Only the request code reaches the presenter; the bundle is ignored.
        presenter.onPermissionRequestResult(requestCode);
    }

    // AbstractDialogFragment.DialogResultListener
    @Override
    public void onDialogResult(final int requestCode, final int resultCode, final Bundle resultBundle) {
        // The bundle is ignored; the presenter gets only the request and result codes.
        presenter.onDialogResult(requestCode, resultCode);
    }
}
