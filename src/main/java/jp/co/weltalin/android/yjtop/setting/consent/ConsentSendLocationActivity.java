package jp.co.weltalin.android.yjtop.setting.consent;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.stream.common.net.RequestHandle;
import jp.co.weltalin.android.stream.common.model.ConsentResult;
import jp.co.weltalin.android.stream.common.ui.RequestQueueHolder;
import jp.co.weltalin.android.stream.common.volley.ApiError;
import jp.co.weltalin.android.stream.common.volley.ErrorListener;
import jp.co.weltalin.android.stream.common.volley.SuccessListener;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.request.ConsentRequest;
import jp.co.weltalin.android.yjtop.common.location.LocationConsentStore;
import jp.co.weltalin.android.yjtop.common.request.RequestSender;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.kisekae.LoginSession;
import jp.co.weltalin.android.yjtop.setting.PermissionResult;
import jp.co.weltalin.android.yjtop.setting.PermissionUtils;
import jp.co.weltalin.android.yjtop.setting.PermissionHelper;
import jp.co.weltalin.android.yjtop.setting.location.LocationChangeListener;
import jp.co.weltalin.android.yjtop.setting.location.OptinRequestParams;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;

public class ConsentSendLocationActivity extends BaseActivity
    implements ConsentDialogListener, ConsentActionListener {

    public static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    OptinRequestParams locationSetting;
    private boolean pendingLocationPermission;
    private boolean needsRefresh;
    private String url;
    private ConsentSendLocationHeaderView headerView;
    private RequestHandle request;
    private PermissionHelper permissionHelper;
    private LocationChangeListener locationCallback;
    private BroadcastReceiver providerReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this, 101);
        locationSetting = new OptinRequestParams(this);
        locationCallback = createPermissionCallback();
        providerReceiver = createProvidersReceiver();

        url = resolveUrl(getIntent());
        CookieManager.getInstance().setAcceptCookie(true);

        // view
        setupActionBar();
        ensureConsentFragment(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationSetting.register(locationCallback);
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            refreshConsentFragment();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        locationSetting.unregister(locationCallback);
        unregisterReceiver(providerReceiver);
        if (request != null) {
            request.cancel();
        }
        needsRefresh = true;
        permissionHelper.dismiss();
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
        if (requestCode == 102) {
            PermissionResult result = PermissionUtils.parseResult(LOCATION_PERMISSIONS, permissions, grantResults);
            handlePermissionResult(result);
        }
    }

    private void handlePermissionResult(PermissionResult result) {
        switch (result) {
            case GRANTED:
                boolean settingShown = ensureLocationReady();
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
                String permission = LOCATION_PERMISSIONS[0];
                if (PermissionUtils.shouldShowRationale(this, permission, result)) {
                    DialogHelper.showPermissionRationale(f());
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

        boolean isLoggedIn = YConnectLoginChecker.isLoggedIn(getApplicationContext());
        if (requestCode == 100) {
            needsRefresh = true;
        }

        if (permissionHelper.handleResult(requestCode, resultCode)) {
            if (pendingLocationPermission && PermissionHelper.isLocationOn(this)) {
                sendLocationConsent();
            } else {
                refreshConsentFragment();
            }
            pendingLocationPermission = false;
        }

        if (isLoggedIn) {
            YConnectLoginChecker.refresh(this, RequestQueueHolder.get());
            LoginSession.setLoggedIn(getApplicationContext(), true);
            bindHeaderView();
        }
    }

    private String resolveUrl(Intent intent) {
        if (intent == null) {
            return "http://promo.example/location/";
        }

        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return "http://promo.example/location/";
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return "http://promo.example/location/";
        }

        String urlParam;
        String url = uri.toString();
        if (url.startsWith("http")) {
            urlParam = url;
        } else {
            urlParam = uri.getQueryParameter("url");
        }
        return (TextUtils.isEmpty(urlParam)) ? "http://promo.example/location/" : urlParam;
    }

    private void setupActionBar() {
        ActionBar bar = getActionBar();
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
        if (fragment == null) {
            fragment = new ConsentFragment();
            FragmentTransaction trans = f().a();
            trans.a(android.R.id.content, fragment, "ConsentSendLocationFragment");
            trans.c();
        }
    }

    @Override
    public void goHome() {
        HomeActivity.launch(this);
        finish();
    }

    @Override
    public void handleAction(ConsentAction action, String param) {
        switch (action) {
            case REQ_LOGIN:
                if (YConnectLoginChecker.isLoggedIn((Context) this)) {
                    refreshConsentFragment();
                } else {
                    YConnectLoginChecker.requestLogin(this, 100);
                }
                break;

            case REQ_LOCATION_PERMISSION:
                pendingLocationPermission = true;
                if (!ensureLocationReady()) {
                    pendingLocationPermission = false;
                    boolean sending = sendLocationConsent();
                    if (!sending) {
                        refreshConsentFragment();
                    }
                }
                break;

            case REQ_LOCATION_SETTING:
                pendingLocationPermission = false;
                if (!ensureLocationReady()) {
                    refreshConsentFragment();
                }
                break;

            case MOVE_TO:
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
        return appendConsentParams(url);
    }

    @Override
    public void onDialogDismissed(String tag) {
        if ("ProgressDialog".equals(tag) && request != null) {
            request.cancel();
        }
    }

    @Override
    public void onDialogCancelled(String tag) {
        // do nothing
    }

    @Override
    public void onPermissionDialogResult(String tag, int which) {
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
        if(!PermissionUtils.hasPermissions(this, LOCATION_PERMISSIONS)) {
            // show permission dialog
            PermissionUtils.requestPermissions(this, LOCATION_PERMISSIONS,
                    102, true);
            return true;

        } else if (!PermissionHelper.isLocationOn(this)) {
            // show location setting dialog
            permissionHelper.showLocationSettingDialog();
            return true;
        }

        return false;
    }

    private boolean sendLocationConsent() {
        boolean loggedIn = YConnectLoginChecker.isLoggedIn((Context) this);
        if (!loggedIn) {
            return false;
        }

        request = ConsentRequest.create(this, true, createConsentListener(), createConsentErrorListener());
        RequestQueueHolder.get().add(request);

        DialogHelper.showProgress(f(), getString(R.string.progress));
        return true;
    }

    private SuccessListener<ConsentResult> createConsentListener() {
        return new SuccessListener<ConsentResult>() {
            @Override
            public void onConsentResult(ConsentResult result) {
                DialogHelper.hideProgress(f());
                if (result.isSuccess()) {
                    locationSetting.setOptedIn();
                    RequestSender.send(ConsentRequest.create(getApplicationContext(), null, null));
                    LocationConsentStore.update();
                } else {
                    locationSetting.setOptedOut();
                    String message = getString(R.string.error_b);
                    DialogHelper.showErrorDialog(f(), message);
                }
                refreshConsentFragment();
            }
        };
    }

    private ErrorListener createConsentErrorListener() {
        return new ErrorListener() {
            @Override
            public void onConsentError(ApiError error) {
                DialogHelper.hideProgress(f());
                String message = getString(R.string.error_b);
                DialogHelper.showErrorDialog(f(), message);
            }
        };
    }

    private ConsentFragment findConsentFragment() {
        return (ConsentFragment) f().a("ConsentSendLocationFragment");
    }

    void refreshConsentFragment() {
        ConsentFragment fragment = findConsentFragment();
        if (fragment != null) {
            fragment.sendConsentJson(buildConsentJson());
        }
    }

    private Map<String, String> buildConsentParams() {
        Map<String, String> params = new HashMap<String, String>();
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

        params.put("locos", PermissionHelper.isLocationOn(this) ? "1" : "2");

        String locapp = PermissionUtils.hasPermissions(this, LOCATION_PERMISSIONS) ? "1" : "2";
        params.put("locapp", locapp);
        return params;
    }

    private String buildConsentJson() {
        Map<String, String> params = buildConsentParams();
        ObjectMapper mapper = new ObjectMapper();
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
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.toString();
    }

    private LocationChangeListener createPermissionCallback() {
        return new LocationChangeListener() {
            @Override
            public void onLocationChanged() {
                refreshConsentFragment();
            }
        };
    }

    private BroadcastReceiver createProvidersReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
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
