/*
 * Hosts the reservation screen: one ReservationFragment, added under TAG_FRAGMENT, shows the web
 * content, and this activity answers the fragment's native requests through onAction. onAction
 * maps command numbers to header changes, login flows, location lookups and a stored service
 * value. The start URL comes from an ACTION_VIEW intent and is handed to the fragment as an
 * argument, together with the stored service. Login runs through YConnectLoginChecker with one of
 * two request codes, and onActivityResult either reports the login result to the fragment or loads
 * the saved done URL. A location client is built in onCreate, connected in onStart and
 * disconnected in onStop.
 */
package jp.co.weltalin.android.yjtop.reservation;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import jp.co.weltalin.android.stream.common.ui.StreamUiConfig;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils;
import jp.co.weltalin.android.yjtop.common.launch.LaunchChecker;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;
import jp.co.weltalin.android.yjtop.kisekae.LoginSession;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;

/**
 * 予約機能のメインActivity.
 */
public class ReservationActivity extends FragmentActivity implements ReservationHost, ReservationHeaderListener {

    /**
     * Start URL for the fragment; a non-empty value also makes closeReservation rebuild the parent
     * task stack. It can become null when the intent's "url" query parameter is absent.
     */
    private String url;
    /**
     * Set by forwardUrl before a login, then consumed and cleared by deliverDoneUrl when that
     * login returns.
     */
    private String doneUrl;
    /**
     * Toggled by commands 24 and 25; while true, onBackPressed ignores the back key entirely.
     */
    private boolean backBlocked;

    /**
     * Location client; created in connectApiClient and connected only between onStart and onStop
     * or on demand in getCurrentLocation.
     */
    private GoogleApiClient apiClient;

    private ReservationHeaderView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default to empty so that intents without ACTION_VIEW, such as the one from start, give
        // the fragment an empty URL.
        url = "";

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            parseIntent(intent);
        }

        // Must run before onStart, which dereferences apiClient.
        connectApiClient();

        CookieManager.getInstance().setAcceptCookie(true);

        setupActionBar();

        // Runs after parseIntent, so a new fragment receives the parsed URL in its arguments.
        showFragment(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveFragmentState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back handling order: a blocked back does nothing, then the fragment may consume it, and
        // only otherwise the screen closes.
        if (backBlocked) {
            return;
        }
        if (fragmentCanGoBack()) {
            return;
        }
        closeReservation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login state is read once for every result, so the header refresh below runs whenever the
        // user is logged in, whatever the request code.
        boolean isLoggedIn = YConnectLoginChecker.isLoggedIn(getApplicationContext());
        if (requestCode == LOGIN_REQUEST) {
            // Reports 1 when logged in and 0 otherwise.
            notifyFragmentLogin(isLoggedIn ? 1 : 0);

        } else if (requestCode == DONE_LOGIN_REQUEST) {
            // The done URL is loaded whatever the login outcome, as long as one was stored.
            deliverDoneUrl();
        }

        if (isLoggedIn) {
            // ログイン後の状態を反映する
            YConnectLoginChecker.syncLoginState(this, StreamUiConfig.get());
            LoginSession.setLoginState(this.getApplicationContext(), true);
            bindHeaderView();
        }
    }

    @Override
    public void onBackButtonClick() {
        refreshFragment();
    }

    @Override
    public void onHelpButtonClick() {
        // Help opens only when LaunchChecker allows a launch; otherwise the tap is ignored.
        if (!LaunchChecker.canLaunch(this)) {
            return;
        }
        BrowserActivity.start(this, "http://redirect.example/lft/rsv/help/and");
    }

    private void parseIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            if (data.toString().startsWith("http")) {
                url = data.toString();

            } else {
                url = data.getQueryParameter("url");
            }
        }
    }

    /**
     * When the screen was opened with a URL, the parent activities declared for this activity are
     * started first, so closing lands on them instead of leaving the task.
     */
    private void closeReservation() {
        if (!TextUtils.isEmpty(url)) {
            TaskStackBuilder.create(getApplicationContext()).addParentStack(this).startActivities();
        }
        finish();
    }

    /**
     * The action bar's custom view is cast to ReservationHeaderView; headerView is assigned only
     * when an action bar exists.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);

            headerView = (ReservationHeaderView) actionBar.getCustomView();
            headerView.setOnClickListener(this);
            setBackVisible(true);
            bindHeaderView();
        }
    }

    /**
     * syncTitleColor runs after applyTo so the back button takes the title colors as the theme
     * settings left them.
     */
    private void bindHeaderView() {
        KisekaeSettings.getInstance().applyTo(headerView);
        headerView.syncTitleColor();
    }

    /**
     * After recreation the fragment manager already holds the tagged fragment, so only its web
     * state is restored; otherwise a new fragment is added to the content area with the URL and
     * the stored service.
     */
    private void showFragment(Bundle savedInstanceState) {
        if (findFragment() != null) {
            restoreFragmentState(savedInstanceState);

        } else {
            ReservationFragment fragment = new ReservationFragment();
            Bundle arguments = new Bundle();
            arguments.putString("url", url);
            arguments.putString("service", DomainRegistry.getInstance().getPreferenceRepositories().lifetool().getService());
            fragment.setArguments(arguments);
            FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
            manager.add(android.R.id.content, fragment, TAG_FRAGMENT);
            manager.commit();
        }
    }

    /**
     * Visibility is changed only when it differs from the current state; setHelpVisible below
     * follows the same pattern.
     */
    private void setBackVisible(boolean visible) {
        if (visible) {
            if (!headerView.isBackVisible()) {
                headerView.showBack();
            }
        } else {
            if (headerView.isBackVisible()) {
                headerView.hideBack();
            }
        }
    }

    private void setHelpVisible(boolean visible) {
        if (visible) {
            if (!headerView.isHelpVisible()) {
                headerView.showHelp();
            }
        } else {
            if (headerView.isHelpVisible()) {
                headerView.hideHelp();
            }
        }
    }

    /**
     * Shows or hides the fragment's close button; does nothing when no fragment is attached.
     */
    private void setFragmentEnabled(boolean enabled) {
        ReservationFragment fragment = findFragment();
        if (fragment != null) {
            fragment.setCloseButtonVisible(enabled);
        }
    }

    @Override
    public void close() {
        closeReservation();
    }

    @Override
    public void forwardUrl(String url) {
        doneUrl = Uri.parse(url).getQueryParameter(".done");

        if (TextUtils.isEmpty(doneUrl)) {
            doneUrl = "https://reservation.example/";
        }

        YConnectLoginChecker.startLogin(this, DONE_LOGIN_REQUEST);
    }

    /**
     * Returns "" for every command except location, which yields "lat,lng" or "" when no fix is
     * known. Unknown command numbers do nothing.
     */
    @Override
    public String onAction(int command, String textOrNull) {
        String nativeResponseText = "";
        switch (command) {
            case SEND_GET_LOCATION:
                nativeResponseText = getLocationString();
                break;

            case SEND_SET_TITLE:
                setTitleText(textOrNull);
                break;

            case SEND_SERVICE_COMMAND:
                sendServiceCommand(textOrNull);
                break;

            case SEND_CHECK_LOGIN_STATUS:
                // When logged out, login starts and the result arrives later through
                // onActivityResult as 1 or 0; otherwise 3 is reported at once.
                if (!YConnectLoginChecker.isLoggedIn(this.getApplicationContext())) {
                    YConnectLoginChecker.startLogin(this, LOGIN_REQUEST);
                } else {
                    // 既にログイン済み
                    notifyFragmentLogin(3);
                }
                break;

            case SEND_LOGIN:
                YConnectLoginChecker.startLogin(this, LOGIN_REQUEST);
                break;

            case SEND_ENABLE_MENU_BUTTON:
                setFragmentEnabled(true);
                break;

            case SEND_DISABLE_MENU_BUTTON:
                setFragmentEnabled(false);
                break;

            case SEND_ENABLE_BACK_BUTTON:
                backBlocked = false;
                break;

            case SEND_DISABLE_BACK_BUTTON:
                backBlocked = true;
                break;

            case SEND_SHOW_BACK_BUTTON:
                setBackVisible(true);
                break;
            case SEND_HIDE_BACK_BUTTON:
                setBackVisible(false);
                break;
            case SEND_SHOW_HELP_BUTTON:
                setHelpVisible(true);
                break;
            case SEND_HIDE_HELP_BUTTON:
                setHelpVisible(false);
                break;
        }
        return nativeResponseText;
    }

    /**
     * Builds the client with only the location API and does not connect; onStart or
     * getCurrentLocation connect it.
     */
    protected synchronized void connectApiClient() {
        apiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns the last known location only while connected. If Play services and fine location
     * permission are present but the client is idle, it starts a connection and returns null, so
     * the first call after a disconnect yields null.
     */
    protected Location getCurrentLocation() {
        Location location = null;
        if (isPlayServicesAvailable() && hasLocationPermission()) {
            if (apiClient.isConnected()) {
                location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            } else if(!apiClient.isConnecting()) {
                apiClient.connect();
            }
        }
        return location;
    }

    /**
     * Any other status value, including success, counts as available.
     */
    private boolean isPlayServicesAvailable() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // 1: SERVICE_MISSING, 2: SERVICE_VERSION_UPDATE_REQUIRED, 3: SERVICE_DISABLED
        return status != 1 && status != 2 && status != 3;
    }

    private boolean hasLocationPermission() {
        return PermissionUtils.hasPermissions(getApplicationContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /**
     * Example: latitude 35.5 and longitude 139.25 give "35.5,139.25"; a null location gives "".
     */
    private String getLocationString() {
        String locationString = "";
        Location location = getCurrentLocation();
        if (location != null) {
            locationString = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
        }
        return locationString;
    }

    private void setTitleText(String text) {
        headerView.setHeaderTitleText(text);
    }

    /**
     * The stored value is what showFragment later passes to a new fragment as its "service"
     * argument.
     */
    private void sendServiceCommand(String data) {
        DomainRegistry.getInstance().getPreferenceRepositories().lifetool().setService(data);
    }

    private ReservationFragment findFragment() {
        return (ReservationFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
    }

    /**
     * True only when a fragment exists and consumed the back press itself.
     */
    private boolean fragmentCanGoBack() {
        ReservationFragment fragment = findFragment();
        return (fragment != null) ? fragment.handleBackPressed() : false;
    }

    private void notifyFragmentLogin(int result) {
        ReservationFragment fragment = findFragment();
        if (fragment != null) {
            fragment.notifyLoginStatus(result);
        }
    }

    /**
     * The header back tap does not navigate; it tells the fragment that the reservation list was
     * tapped.
     */
    private void refreshFragment() {
        ReservationFragment fragment = findFragment();
        if (fragment != null) {
            fragment.notifyReservationListTapped();
        }
    }

    /**
     * Paired with restoreFragmentState, which reads the same bundle when showFragment finds an
     * existing fragment.
     */
    private void saveFragmentState(Bundle outState) {
        ReservationFragment fragment = findFragment();
        if (fragment != null) {
            fragment.saveWebState(outState);
        }
    }

    private void restoreFragmentState(Bundle savedInstanceState) {
        ReservationFragment fragment = findFragment();
        if (fragment != null) {
            fragment.restoreWebState(savedInstanceState);
        }
    }

    private void deliverDoneUrl() {
        ReservationFragment fragment = findFragment();
        if (fragment != null && !TextUtils.isEmpty(doneUrl)) {
            fragment.loadUrl(doneUrl);
        }
        // Cleared even when nothing was loaded, so a later result with the same request code
        // cannot reload a stale URL.
        doneUrl = null;
    }

    /**
     * Activity request codes; these are compared only in onActivityResult and are separate from
     * the onAction command numbers below.
     */
    private static final int LOGIN_REQUEST = 1;
    private static final int DONE_LOGIN_REQUEST = 2;
    /**
     * Command numbers dispatched by onAction; SEND_GET_LOCATION shares the value 1 with
     * LOGIN_REQUEST, but the two sets are never compared with each other.
     */
    private static final int SEND_CHECK_LOGIN_STATUS = 20;
    private static final int SEND_LOGIN = 21;
    private static final int SEND_ENABLE_MENU_BUTTON = 22;
    private static final int SEND_DISABLE_MENU_BUTTON = 23;
    private static final int SEND_ENABLE_BACK_BUTTON = 24;
    private static final int SEND_DISABLE_BACK_BUTTON = 25;
    private static final int SEND_SHOW_BACK_BUTTON = 26;
    private static final int SEND_HIDE_BACK_BUTTON = 27;
    private static final int SEND_SHOW_HELP_BUTTON = 28;
    private static final int SEND_HIDE_HELP_BUTTON = 29;
    private static final int SEND_SET_TITLE = 10;
    private static final int SEND_GET_LOCATION = 1;
    private static final int SEND_SERVICE_COMMAND = 11;
    /**
     * Tag used both to add the fragment and to find it again after recreation.
     */
    private static final String TAG_FRAGMENT = "ReservationFragment";

    /**
     * 予約機能のURLを指定して画面を表示する{@link Intent}を作成する.
     *
     * @param context context
     * @param url 予約機能のURLかparamsのどちらか
     * @return result
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, ReservationActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // With an empty URL no data is set, so parseIntent leaves url as "".
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        return intent;
    }

    /**
     * {@link ReservationActivity}を表示する.
     *
     * @param activity Activity
     */
    public static void start(Activity activity) {
        // This intent has no action, so onCreate skips parseIntent and the fragment gets an empty
        // URL.
        activity.startActivity(new Intent(activity, ReservationActivity.class));
    }

    /**
     * 予約のURLを指定して表示する.
     *
     * @param activity Activity
     * @param uri 予約のURL
     */
    public static void startWithUri(Activity activity, Uri uri) {
        Intent intent = ReservationActivity.createIntent(activity, uri.toString());
        // CLEAR_TOP closes activities above an existing instance in the task, and NEW_TASK starts
        // the activity in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void launch(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
