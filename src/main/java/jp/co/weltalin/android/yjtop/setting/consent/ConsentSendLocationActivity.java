/*
 * Hosts a ConsentFragment through which the user agrees to send device location, and drives the
 * steps it asks for: login, the location permission prompt and the device location setting. The
 * current state (login, opt-in, OS location switch, app permission) is encoded as 1/2/3 codes.
 * These codes reach the fragment in two forms: as JSON through refreshConsentFragment, and as
 * query parameters added to the page URL. A consent request is sent only when the user is logged
 * in and both the permission and the location setting are in place. The pendingLocationPermission
 * flag carries an explicit request across the asynchronous permission and settings results so that
 * the consent is sent once they succeed. Listeners registered in onStart and removed in onStop
 * refresh the fragment when the location state changes, and onStop cancels any in-flight request
 * so that onResume can reissue it.
 */
package jp.co.weltalin.android.yjtop.setting.consent;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.stream.common.model.ConsentResult;
import jp.co.weltalin.android.stream.common.ui.RequestQueueHolder;
import jp.co.weltalin.android.stream.common.volley.Request;
import jp.co.weltalin.android.stream.common.volley.ResponseErrorListener;
import jp.co.weltalin.android.stream.common.volley.ResponseListener;
import jp.co.weltalin.android.stream.common.volley.VolleyError;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.request.ConsentRequest;
import jp.co.weltalin.android.yjtop.common.location.LocationConsentStore;
import jp.co.weltalin.android.yjtop.common.request.RequestSender;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.kisekae.LoginSession;
import jp.co.weltalin.android.yjtop.common.location.DeviceLocationSetting;
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils;
import jp.co.weltalin.android.yjtop.setting.location.LocationChangeListener;
import jp.co.weltalin.android.yjtop.setting.location.OptinRequestParams;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;

public class ConsentSendLocationActivity extends BaseActivity
    implements ConsentDialogListener, ConsentActionListener {

    /**
     * Only fine location is checked and requested; hasPermissions and the permission prompt both
     * use this array.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Holds the stored opt-in state that buildConsentParams reads and that the consent response
     * updates.
     */
    OptinRequestParams locationSetting;
    /**
     * True only between an explicit permission action from the page and the moment its permission
     * or settings result is handled. While it is true, a successful result sends the consent
     * instead of only refreshing the page.
     */
    private boolean pendingLocationPermission;
    private boolean needsRefresh;
    private String url;
    private ConsentSendLocationHeaderView headerView;
    /**
     * The in-flight consent request, or null. It is cleared on response, on error and when the
     * progress dialog is dismissed, so onStop cancels only a live request.
     */
    private Request<ConsentResult> request;
    /**
     * Set when onStop cancels a pending request; onResume then reissues it or, if the user is no
     * longer logged in, closes the progress dialog that is still shown.
     */
    private boolean resendConsent;
    private DeviceLocationSetting permissionHelper;
    private LocationChangeListener locationCallback;
    private BroadcastReceiver providerReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two request codes are passed to the helper for its own settings dialogs;
        // onActivityResult hands every result to it to check.
        permissionHelper = new DeviceLocationSetting(this, 101, 103);
        locationSetting = new OptinRequestParams(this);
        locationCallback = createPermissionCallback();
        providerReceiver = createProvidersReceiver();

        url = resolveUrl(getIntent());
        // Cookies are enabled before the fragment is created, so the page it loads can keep a
        // session.
        CookieManager.getInstance().setAcceptCookie(true);

        // view
        setupActionBar();
        ensureConsentFragment(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationSetting.register(locationCallback);
        // Must stay paired with the unregisterReceiver call in onStop; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needsRefresh is set in every onStop, so the page is refreshed on each return to the
        // foreground, where permission or settings may have changed.
        if (needsRefresh) {
            needsRefresh = false;
            refreshConsentFragment();
        }
        if (resendConsent) {
            resendConsent = false;
            if (YConnectLoginChecker.isLoggedIn((Context) this)) {
                // Reissues the request that onStop cancelled. The progress dialog from the first
                // send is still showing, and the new request's listeners close it.
                request = ConsentRequest.create(this, true, createConsentListener(), createConsentErrorListener());
                RequestQueueHolder.get().add(request);
            } else {
                DialogHelper.hideProgress(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        locationSetting.unregister(locationCallback);
        unregisterReceiver(providerReceiver);
        if (request != null) {
            request.cancel();
            request = null;
            // The request is stored and resendConsent is set only when a request was actually
            // cancelled here.
            resendConsent = true;
        }
        needsRefresh = true;
        // Clears the helper's state on each stop, before the permission and settings prompts can
        // be shown again.
        permissionHelper.reset();
    }

    @Override
    public void onBackPressed() {
        if (hasBackHandlingFragment()) {
            return;
        }

        finish();
    }

    private boolean hasBackHandlingFragment() {
        ConsentFragment fragment = findConsentFragment();
        return (fragment != null) && (fragment.handleBack());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 102 is the code ensureLocationReady uses when it requests the permission; other codes
        // are passed only to the superclass.
        if (requestCode == 102) {
            PermissionUtils.PermissionStatus result = PermissionUtils.INSTANCE.getPermissionStatus(this, grantResults, permissions);
            handlePermissionResult(result);
        }
    }

    private void handlePermissionResult(PermissionUtils.PermissionStatus result) {
        switch (result) {
            case GRANTED:
                // Even with the permission granted, the device location switch may be off. In that
                // case ensureLocationReady opens the settings prompt, and handling continues in
                // onActivityResult.
                boolean settingShown = ensureLocationReady();
                // Example: the user tapped the permission action, granted it, and location is
                // already on, so settingShown is false and pending is true; the consent is sent
                // without a page refresh, because the response listener refreshes it.
                if (!settingShown && pendingLocationPermission) {
                    pendingLocationPermission = false; // only when request permission explicitly
                    sendLocationConsent();
                    break;
                }
                if (!settingShown) {
                    refreshConsentFragment();
                }
                break;

            case DENIED:
            case DENIED_NEVER_ASK:
                // Plain DENIED shows the rationale dialog; DENIED_NEVER_ASK goes straight to the
                // refresh, and the page shows the denied state.
                if (result == PermissionUtils.PermissionStatus.DENIED) { // the system may still ask
                    DialogHelper.showPermissionRationale(getSupportFragmentManager());
                }
                refreshConsentFragment();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login state is read before the helper and login handling below, and it is re-read on
        // every activity result, not only after a login.
        boolean isLoggedIn = YConnectLoginChecker.isLoggedIn(getApplicationContext());
        if (requestCode == 100) {
            // 100 is the code handleAction uses to start login; the refresh is deferred to
            // onResume.
            needsRefresh = true;
        }

        // True only for results belonging to the helper's settings flow. The pending flag is
        // cleared in both branches, so one settings result sends the consent at most once.
        if (permissionHelper.onActivityResult(requestCode, resultCode)) {
            if (pendingLocationPermission && DeviceLocationSetting.checkLocationEnabled(this)) {
                sendLocationConsent();
            } else {
                refreshConsentFragment();
            }
            pendingLocationPermission = false;
        }

        // While logged in, any activity result refreshes the login checker, records the login
        // state and registers the header again.
        if (isLoggedIn) {
            YConnectLoginChecker.refresh(this, RequestQueueHolder.get());
            LoginSession.setLoginState(getApplicationContext(), true);
            bindHeaderView();
        }
    }

    private String resolveUrl(Intent intent) {
        if (intent == null) {
            return "http://promo.example/location/";
        }

        // Falls back to the default page for a null intent, an action other than VIEW, a missing
        // data URI, or an empty result at the end.
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return "http://promo.example/location/";
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return "http://promo.example/location/";
        }

        String urlParam;
        String url = uri.toString();
        // A data string that starts with "http" is used whole; any other URI supplies its "url"
        // query parameter, and if that is missing the default is used.
        if (url.startsWith("http")) {
            urlParam = url;
        } else {
            urlParam = uri.getQueryParameter("url");
        }
        return (TextUtils.isEmpty(urlParam)) ? "http://promo.example/location/" : urlParam;
    }

    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        // Without an action bar, headerView stays null and is never registered.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            headerView = (ConsentSendLocationHeaderView) bar.getCustomView();
            bindHeaderView();
        }
    }

    private void bindHeaderView() {
        ((YJAApplication) getApplication()).getHeaderRegistry().register(headerView);
    }

    private void ensureConsentFragment(Bundle savedInstanceState) {
        ConsentFragment fragment = findConsentFragment();
        // After a restore, the fragment manager has already brought back the tagged fragment, so a
        // new one is added only when the lookup finds nothing; this avoids two stacked fragments.
        if (fragment == null) {
            fragment = new ConsentFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(android.R.id.content, fragment, "ConsentSendLocationFragment");
            trans.commit();
        }
    }

    @Override
    public void goHome() {
        HomeActivity.start(this);
        finish();
    }

    @Override
    public void handleAction(ConsentAction action, String param) {
        switch (action) {
            case REQ_LOGIN:
                // An already logged-in user only gets a refreshed page; otherwise login starts,
                // and its result code 100 is handled in onActivityResult.
                if (YConnectLoginChecker.isLoggedIn((Context) this)) {
                    refreshConsentFragment();
                } else {
                    YConnectLoginChecker.startLogin(this, 100);
                }
                break;

            case REQ_LOCATION_PERMISSION:
                // Set before ensureLocationReady so that, if a prompt opens, its result handler
                // sees an explicit request and sends the consent.
                pendingLocationPermission = true;
                if (!ensureLocationReady()) {
                    pendingLocationPermission = false;
                    // Permission and setting are already satisfied; sendLocationConsent returns
                    // false only when logged out, and then the page is refreshed instead.
                    boolean sending = sendLocationConsent();
                    if (!sending) {
                        refreshConsentFragment();
                    }
                }
                break;

            case REQ_LOCATION_SETTING:
                // The settings action never sends a consent: with the flag cleared, the settings
                // result only refreshes the page.
                pendingLocationPermission = false;
                if (!ensureLocationReady()) {
                    refreshConsentFragment();
                }
                break;

            case MOVE_TO:
                // The page supplies the target as text; if parsing yields null, openAppDetail does
                // nothing.
                NavigationTarget target = NavigationTarget.parse(param);
                openAppDetail(target);
                break;

            case REQ_UPDATE_STATUS:
                refreshConsentFragment();
                break;

            default:
                // unknown action
                break;
        }
    }

    @Override
    public String getUrlWithParams() {
        // The query parameters are built from the current state on every call, so the URL reflects
        // the latest login and location state.
        return appendConsentParams(url);
    }

    @Override
    public void onDialogDismissed(String tag) {
        // Closing the progress dialog cancels the request and clears it, so the response is not
        // applied and onStop does not schedule a resend.
        if ("ProgressDialog".equals(tag) && request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onDialogCancelled(String tag) {
        // do nothing
    }

    @Override
    public void onPermissionDialogResult(String tag, int which) {
        // Only the button value 1 of the permission-denied dialog opens the app detail screen;
        // other dialogs and buttons are ignored.
        if ("PermissionDeniedDialog".equals(tag) && which == 1) {
            openAppDetail(NavigationTarget.AppDetail);
        }
    }

    private void openAppDetail(NavigationTarget target) {
        if (target == null) {
            return;
        }

        try {
            startActivity(target.toIntent(this));
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    private boolean ensureLocationReady() {
        // The permission is checked before the device setting, so only one prompt opens at a time.
        // The method returns true when it opened a prompt, and false when both are already
        // satisfied.
        if(!PermissionUtils.hasPermissions(this, LOCATION_PERMISSIONS)) {
            // show permission dialog
            PermissionUtils.INSTANCE.requestLocationPermissions(this, 102);
            return true;

        } else if (!DeviceLocationSetting.checkLocationEnabled(this)) {
            // show location setting dialog
            permissionHelper.checkAndRequest();
            return true;
        }

        return false;
    }

    private boolean sendLocationConsent() {
        boolean loggedIn = YConnectLoginChecker.isLoggedIn((Context) this);
        if (!loggedIn) {
            return false;
        }

        // The request is kept in a field, so onStop or dismissing the progress dialog can cancel
        // it.
        request = ConsentRequest.create(this, true, createConsentListener(), createConsentErrorListener());
        RequestQueueHolder.get().add(request);

        DialogHelper.showProgress(getSupportFragmentManager(), getString(R.string.progress));
        return true;
    }

    private ResponseListener<ConsentResult> createConsentListener() {
        return new ResponseListener<ConsentResult>() {
            @Override
            public void onResponse(ConsentResult result) {
                // The field is cleared first, so a later onStop neither cancels this finished
                // request nor marks it for resending.
                request = null;
                DialogHelper.hideProgress(getSupportFragmentManager());
                if (result.isSuccess()) {
                    // On success, the opt-in is recorded locally, a second ConsentRequest is sent
                    // through RequestSender without listeners, and the consent store is updated.
                    locationSetting.setOptedIn();
                    RequestSender.send(ConsentRequest.create(getApplicationContext(), null, null));
                    LocationConsentStore.update();
                } else {
                    locationSetting.setOptedOut();
                    String message = getString(R.string.error_b);
                    DialogHelper.showErrorDialog(getSupportFragmentManager(), message);
                }
                // The page is refreshed after both success and failure, so it shows the new opt-in
                // state.
                refreshConsentFragment();
            }
        };
    }

    private ResponseErrorListener createConsentErrorListener() {
        return new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the opt-in state unchanged and does not refresh the page;
                // it only closes the progress dialog and shows the error.
                request = null;
                DialogHelper.hideProgress(getSupportFragmentManager());
                String message = getString(R.string.error_b);
                DialogHelper.showErrorDialog(getSupportFragmentManager(), message);
            }
        };
    }

    private ConsentFragment findConsentFragment() {
        return (ConsentFragment) getSupportFragmentManager().findFragmentByTag("ConsentSendLocationFragment");
    }

    void refreshConsentFragment() {
        ConsentFragment fragment = findConsentFragment();
        if (fragment != null) {
            // Nothing happens when the fragment is absent; otherwise the fragment receives the
            // state as a JSON string.
            fragment.sendConsentJson(buildConsentJson());
        }
    }

    private Map<String, String> buildConsentParams() {
        // The params are in a HashMap, so the order of keys in the JSON and in the query string is
        // not fixed.
        Map<String, String> params = new HashMap<String, String>();
        // The codes use 1 for yes and 2 for no. yjpmt adds 3 when the user has neither opted in
        // nor out. Example: logged in, undecided, location switch on, permission missing gives
        // login=1, yjpmt=3, locos=1, locapp=2.
        params.put("login", YConnectLoginChecker.isLoggedIn((Context) this) ? "1" : "2");

        String yjpmt;
        if (locationSetting.isOptedIn()) {
            yjpmt = "1";
        } else if (locationSetting.isOptedOut()) {
            yjpmt = "2";
        } else {
            yjpmt = "3";
        }
        params.put("yjpmt", yjpmt);

        params.put("locos", DeviceLocationSetting.checkLocationEnabled(this) ? "1" : "2");

        String locapp = PermissionUtils.hasPermissions(this, LOCATION_PERMISSIONS) ? "1" : "2";
        params.put("locapp", locapp);
        return params;
    }

    private String buildConsentJson() {
        Map<String, String> params = buildConsentParams();
        ObjectMapper mapper = new ObjectMapper();
        // If serialization fails, the fragment receives an empty string.
        String text = "";
        try {
            text = mapper.writeValueAsString(params);
        } catch (JsonProcessingException e) {
            // noop
        }
        return text;
    }

    private String appendConsentParams(String url) {
        Map<String, String> params = buildConsentParams();
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // The params are appended after any query the URL already has, and existing keys are not
        // replaced.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.toString();
    }

    private LocationChangeListener createPermissionCallback() {
        return new LocationChangeListener() {
            @Override
            public void onLocationChanged() {
                // Fires while started whenever the opt-in state changes, so the page follows
                // changes made outside this screen.
                refreshConsentFragment();
            }
        };
    }

    private BroadcastReceiver createProvidersReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again before refreshing. The receiver is registered only
                // for provider changes, so a refresh follows when the user toggles location in
                // system settings.
                if (LocationManager.PROVIDERS_CHANGED_ACTION.matches(intent.getAction())) {
                    refreshConsentFragment();
                }
            }
        };
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ConsentSendLocationActivity.class));
    }
}
