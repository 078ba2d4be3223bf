/*
 * Lets the user choose a location by typing a search and tapping a geocoded result, or by using
 * the device's current position, and returns it to the caller as extras: address line, latitude,
 * longitude, and the country code under extra_government_code. Searches run as a
 * LoadAddressListRunnable on a background looper and arrive page by page through the LoadListener.
 * The current-position path goes through YJALocationUtils, GeoNowPlaceThread,
 * GeoNowPlaceSuccessRunnable and a confirmation dialog. Once a place is chosen,
 * finishOrStartNextActivity may first open a notification opt-in screen, whose answer is merged
 * into the final RESULT_OK bundle. Deleting the setting finishes with RESULT_CLEARED instead.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.common.YDialogUtils;
import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.common.YProgressDialog;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ApplicationRequestPermission;
import jp.co.weltalin.android.yjtop.uicommon.YJAProgressRingDialog;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop.utils.YJALocationUtils;
import jp.co.weltalin.android.yjtop.utils.YJALocationUtils.YJALocationListener;
import jp.co.weltalin.android.yjtop.utils.YJALocationUtils.YJANoGpsException;

/**
 * The activity is its own listener for text changes, clicks, list item taps and IME actions;
 * onClick dispatches by view id.
 */
public class LocationInputActivity
extends
    Activity
implements
    android.text.TextWatcher,
    android.view.View.OnClickListener,
    AdapterView.OnItemClickListener,
    android.widget.TextView.OnEditorActionListener {

    /**
     * Ids for showDialog/onCreateDialog.
     */
    private static final int DIALOG_ID_GPS_ERROR = 1;
    /**
     * Package-visible, like DIALOG_ID_PROGRESS, because GeoNowPlaceSuccessRunnable shows this
     * dialog and dismisses the progress dialog from outside the class.
     */
    static final int DIALOG_ID_GPS_SUCCESS = 2;
    private static final int DIALOG_ID_NETWORK_ERROR = 3;

    private static final int DIALOG_ID_GPS_NOT_ACCEPTED = 4;
    private static final int DIALOG_ID_SETTING_DELETE = 5;
    private static final int DIALOG_ID_PROGRESS_RING = 6;
    static final int DIALOG_ID_PROGRESS = 7;

    /**
     * Result code sent by finishWithClear when the user deletes the saved location; its extras
     * carry a null address name.
     */
    public static final int RESULT_CLEARED = 1000;
    /**
     * Request codes for the opt-in screens; onActivityResult uses them to decide which confirm and
     * opt-in extras go back to the caller.
     */
    private static final int REQUEST_CODE_OPTIN_ALL = 200;
    private static final int REQUEST_CODE_OPTIN_WEATHER = 201;
    private static final int REQUEST_CODE_OPTIN_DISASTER = 202;

    private Button mBtnErase;
    private EditText mEdtSearch;

    /**
     * The clear control, the configured-place row and its title are shown or hidden depending on
     * isConfigured() and on whether search results are listed.
     */
    LinearLayout mTxtClear;

    View mLayoutSettingTitle;
    LinearLayout mLayoutSetting;
    TextView mTxtEmpty;
    private ListView mLstResult;

    //グローバル情報
    private Resources mRes;

    //住所検索
    LocationInputActivity$SearchAdapter mAdapter;

    //現在地取得
    boolean mRequestLocationFlg;

    //設定住所情報
    String mConfiguredAddress;
    /**
     * NaN marks a coordinate that is not known; loadExtra keeps NaN when the intent has none, and
     * resultOk passes the value on unchanged.
     */
    double mConfiguredLatitude = Double.NaN;
    double mConfiguredLongitude = Double.NaN;
    String mConfiguredGovernmentCode;

    //Extra
    private boolean mExpectedWeatherLocation;
    private boolean mExpectedDisasterLocation;
    private boolean mWithWeatherNotification;
    private boolean mWithDisasterNotification;
    /**
     * Initial search text from extra_query, put into the search field at startup.
     */
    private String mQuery;

    //ダイアログ
    private Dialog mDialogGpsError;
    private Dialog mDialogGpsSuccess;
    private Dialog mDialogGpsNotAccepted;
    private Dialog mDialogNetworkError;
    private Dialog mDialogSettingDelete;
    private Dialog mDialogProgressRing;
    private Dialog mDialogProgress;

    /**
     * Hands the located place from GeoNowPlaceSuccessRunnable to onCreateDialog; null until the
     * first successful lookup.
     */
    private Bundle mDialogBundle = null;

    /**
     * Posts search runnables to YJABackgroundHandler's looper, so searches run there one after
     * another, never two at once.
     */
    private Handler mBackgroundHandler;
    private YJALocationUtils.YJALocationListener mLocationListener;
    /**
     * The most recent search, kept so cancelSearch can stop it before a new one starts or when the
     * query is erased.
     */
    private LocationInputActivity$LoadAddressListRunnable mRunnable;
    private LocationInputActivity$LoadListener mLoadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130903149);

        mRes = getResources();
        // With no resources, the activity ends as cancelled.
        if (mRes == null) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }

        setTitle(2131231306);

        mBackgroundHandler = new Handler(YJABackgroundHandler.getLooper());

        // loadExtra must run before initializeTextEditor, which fills the search field from
        // mQuery.
        loadExtra();
        initializeTextEditor();
        initializePresentLocationButton();
        initializeConfiguredText();
        initializeSearchResult();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ToptabDialogUtil.adjustWindowFillHeight(this.getWindow(), this.getResources());

        // The configured name is refreshed on every resume; with no configured address, the whole
        // configured-place section is hidden.
        if (isConfigured()) {
            ((TextView) findViewById(R.id.settings_location_configured_name)).
                setText(mConfiguredAddress);
        } else {
            mLayoutSettingTitle.setVisibility(View.GONE);
            mLayoutSetting.setVisibility(View.GONE);
            mTxtClear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Window height is adjusted again after a configuration change, as in onResume.
        ToptabDialogUtil.adjustWindowFillHeight(this.getWindow(), this.getResources());
    }

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is logged, and the activity ends as
        // cancelled instead.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each opt-in screen's answer is returned together with the chosen place and the activity
        // finishes; on any result other than RESULT_OK the activity stays open.
        switch(requestCode) {
            case REQUEST_CODE_OPTIN_ALL:
                if (resultCode == Activity.RESULT_OK) {
                    // The confirm flags tell the caller which opt-in questions were asked; the
                    // opt-in values default to false when the extra is missing.
                    boolean weatherNoti = data.getBooleanExtra(
                        "extra_weather_optin", false);
                    boolean disasterNoti = data.getBooleanExtra(
                        "extra_disaster_optin", false);

                    Bundle b = new Bundle();
                    b.putBoolean("extra_confirm_weather", true);
                    b.putBoolean("extra_weather_optin", weatherNoti);
                    b.putBoolean("extra_confirm_disaster", true);
                    b.putBoolean("extra_disaster_optin", disasterNoti);
                    resultOk(b);
                    finish();
                }
                break;
            case REQUEST_CODE_OPTIN_WEATHER:
                if (resultCode == Activity.RESULT_OK) {
                    boolean weatherNoti = data.getBooleanExtra(
                        "extra_weather_optin", false);

                    Bundle b = new Bundle();
                    b.putBoolean("extra_confirm_weather", true);
                    b.putBoolean("extra_weather_optin", weatherNoti);

                    resultOk(b);
                    finish();
                }
                break;
            case REQUEST_CODE_OPTIN_DISASTER:
                if (resultCode == Activity.RESULT_OK) {
                    boolean disasterNoti = data.getBooleanExtra(
                        "extra_disaster_optin", false);

                    Bundle b = new Bundle();
                    b.putBoolean("extra_confirm_disaster", true);
                    b.putBoolean("extra_disaster_optin", disasterNoti);

                    resultOk(b);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the next step from the extra_confirm_weather and extra_confirm_disaster flags. Both
     * flags open the weather opt-in screen with extra_confirm_disaster set; one flag opens its own
     * screen; no flags returns the place at once. For example, weather true and disaster false
     * starts SettingWeatherLocalNotificationActivity with request code 201, and onActivityResult
     * finishes once it answers RESULT_OK.
     */
    final void finishOrStartNextActivity() {
        if (mWithWeatherNotification && mWithDisasterNotification) {
            startBothSettingNotificationActivity();
        } else if(mWithWeatherNotification) {
            startSettingWeatherLocalNotificationActivity();
        } else if (mWithDisasterNotification) {
            startSettingDisasterLocalNotificationActivity();
        } else {
            resultOk(null);
            finish();
        }
    }

    /**
     * Sends RESULT_CLEARED with a null address name and the two expected-location flags, so the
     * caller can tell a deleted setting from a cancel.
     */
    final void finishWithClear() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("extra_address_name", null);
        b.putBoolean("extra_weather_location_expected", mExpectedWeatherLocation);
        b.putBoolean("extra_push_location_expected", mExpectedDisasterLocation);
        intent.putExtras(b);
        intent.putExtras(b);

        setResult(RESULT_CLEARED, intent);
        finish();
    }

    private void startBothSettingNotificationActivity() {
        Intent intent = new Intent(this, SettingWeatherLocalNotificationActivity.class);
        intent.putExtra("extra_address_name", mConfiguredAddress);
        intent.putExtra("extra_confirm_disaster", true);
        startActivityForResult(intent, REQUEST_CODE_OPTIN_ALL);
    }

    private void startSettingWeatherLocalNotificationActivity() {
        Intent intent = new Intent(this, SettingWeatherLocalNotificationActivity.class);
        intent.putExtra("extra_address_name", mConfiguredAddress);
        startActivityForResult(intent, REQUEST_CODE_OPTIN_WEATHER);
    }

    private void startSettingDisasterLocalNotificationActivity() {
        Intent intent = new Intent(this, SettingDisasterNotificationActivity.class);
        intent.putExtra("extra_address_name", mConfiguredAddress);
        startActivityForResult(intent, REQUEST_CODE_OPTIN_DISASTER);
    }

    /**
     * Copies the configured place and the expected-location flags into the given bundle, or into a
     * new one when it is null, and sets that as the RESULT_OK data. The caller still has to call
     * finish. Same-named keys already in extras are overwritten.
     */
    private void resultOk(Bundle extras){
        Bundle b;
        if (extras == null) {
            b = new Bundle();
        } else {
            b = extras;
        }
        b.putString("extra_address_name", mConfiguredAddress);
        b.putDouble("extra_address_lat", mConfiguredLatitude);
        b.putDouble("extra_address_lon", mConfiguredLongitude);
        b.putString("extra_government_code", mConfiguredGovernmentCode);
        b.putBoolean("extra_weather_location_expected", mExpectedWeatherLocation);
        b.putBoolean("extra_push_location_expected", mExpectedDisasterLocation);

        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Reads the current setting, the two expected-location flags, the two opt-in confirm flags and
     * the initial query from the launching intent; a missing address name leaves the activity
     * unconfigured.
     */
    private void loadExtra() {
        Intent intent = getIntent();
        mConfiguredAddress = intent.getStringExtra("extra_address_name");
        mConfiguredLatitude = intent.getDoubleExtra("extra_address_lat", Double.NaN);
        mConfiguredLongitude = intent.getDoubleExtra("extra_address_lon", Double.NaN);
        mConfiguredGovernmentCode = intent.getStringExtra("extra_government_code");

        mExpectedWeatherLocation = intent.getBooleanExtra("extra_weather_location_expected", false);
        mExpectedDisasterLocation = intent.getBooleanExtra("extra_push_location_expected", false);

        mWithWeatherNotification = intent.getBooleanExtra("extra_confirm_weather", false);
        mWithDisasterNotification = intent.getBooleanExtra("extra_confirm_disaster", false);

        mQuery = intent.getStringExtra("extra_query");
    }

    /**
     * 検索テキスト領域設定
     */
    private void initializeTextEditor() {
        mBtnErase = (Button) findViewById(R.id.settings_location_btn_erase);
        mBtnErase.setOnClickListener(this);

        mEdtSearch = (EditText) findViewById(R.id.settings_location_edt_query);
        mEdtSearch.setOnEditorActionListener(this);
        mEdtSearch.addTextChangedListener(this);
        // The text watcher is already attached, so this setText fires onTextChanged, which shows
        // the erase button.
        if (mQuery != null) {
            mEdtSearch.setText(mQuery);
        }

        findViewById(R.id.settings_location_btn_search).setOnClickListener(this);

        // The load listener is created once and shared by every search runnable.
        mLoadListener = createLoadListener();
    }

    /**
     * 現在地設定領域設定
     */
    private void initializePresentLocationButton(){
        findViewById(R.id.settings_location_btn_present).setOnClickListener(this);

        //位置情報系
        mLocationListener = createLocationListener();
    }

    /**
     * 設定住所表示テキスト領域設定
     */
    private void initializeConfiguredText() {
        mLayoutSettingTitle = findViewById(R.id.settings_location_tag_setting_location);

        mLayoutSetting = (LinearLayout) findViewById(R.id.settings_location_setting_location);
        mLayoutSetting.setOnClickListener(this);

        mTxtClear = (LinearLayout) findViewById(R.id.settings_location_txt_clear);
        mTxtClear.setOnClickListener(this);
    }

    /**
     * 検索結果一覧領域設定
     */
    private void initializeSearchResult() {
        mAdapter = new LocationInputActivity$SearchAdapter();

        mLstResult = (ListView) findViewById(R.id.setting_location_result_list);
        mLstResult.setFadingEdgeLength(0);
        mLstResult.setOnItemClickListener(this);
        mLstResult.setOnItemClickListener(this);
        mLstResult.setSelector(2130837752);
        mLstResult.setAdapter(mAdapter);

        // The empty-result text is shown by onLoaded only when a delivered page leaves the list
        // empty.
        mTxtEmpty = (TextView) findViewById(android.R.id.empty);
    }

    /**
     * すでに設定済みかチェック
     *
     * @return 設定済みtrue
     */
    final boolean isConfigured() {
        // Only the address name decides this; the coordinates may still be NaN.
        return mConfiguredAddress != null;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A tapped result becomes the configured place: its first address line, its coordinates,
        // and its country code as the government code.
        Address address = mAdapter.getItem(position);
        mConfiguredAddress = address.getAddressLine(0);
        mConfiguredLatitude = address.getLatitude();
        mConfiguredLongitude = address.getLongitude();
        mConfiguredGovernmentCode = address.getCountryCode();

        finishOrStartNextActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_location_btn_erase:
                onClickBtnErase();
                break;
            case R.id.settings_location_btn_search:
                onClickBtnSearch();
                break;
            case R.id.settings_location_btn_present:
                onClickBtnLocation();
                break;
            case R.id.settings_location_setting_location:
                onClickConfiguredAddress();
                break;
            case R.id.settings_location_txt_clear:
                onClickTxtClearSetting();
                break;
        }
    }

    /**
     * Checks the network, then the location permission, then starts one location request.
     * mRequestLocationFlg ignores further taps while a request runs; it is cleared by
     * failedToGetLocation or by GeoNowPlaceSuccessRunnable.
     */
    private void onClickBtnLocation() {
        // ネットワークチェック
        if (!YHttpClient.isNetworkAvailable(this)) {
            showDialog(DIALOG_ID_NETWORK_ERROR);
        } else if(!ApplicationRequestPermission.checkPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // onRequestPermissionsResult does not look at request code 2; a granted first result
            // simply calls this method again.
            requestPermissions(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            try {
                if (!mRequestLocationFlg){
                    mRequestLocationFlg = true;
                    // The progress dialog opens before the request and ignores keys and outside
                    // touches until code dismisses it.
                    showDialog(DIALOG_ID_PROGRESS);
                    YJALocationUtils.requestCurrentLocation(
                        getApplicationContext(), mLocationListener);
                }
            } catch(YJALocationUtils.YJANoGpsException e) {
                mRequestLocationFlg = false;
                dismissDialog(DIALOG_ID_PROGRESS);
                showDialog(DIALOG_ID_GPS_NOT_ACCEPTED);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onClickBtnLocation();
        }
    }

    private void onClickBtnErase() {
        // Erasing cancels any running search, empties the field and the list, and restores the
        // configured-place section when a place is set.
        cancelSearch();

        // setText(null) also fires onTextChanged with empty text, which repeats this cleanup and
        // hides the erase button.
        mEdtSearch.setText(null);

        if (isConfigured()) {
            mTxtClear.setVisibility(View.VISIBLE);
            mLayoutSetting.setVisibility(View.VISIBLE);
            mLayoutSettingTitle.setVisibility(View.VISIBLE);
        }

        mTxtEmpty.setVisibility(View.GONE);

        mAdapter.clear();
    }

    private void onClickBtnSearch() {
        loadAddressList(mEdtSearch.getText().toString());
    }

    private void onClickTxtClearSetting() {
        showDialog(DIALOG_ID_SETTING_DELETE);
    }

    private void onClickConfiguredAddress() {
        finishOrStartNextActivity();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An emptied field acts like the erase button. Non-empty text only shows the erase button;
        // a search waits for the search button or the IME action.
        if (s.length() == 0) {
            cancelSearch();
            mBtnErase.setVisibility(View.GONE);

            if (isConfigured()) {
                mTxtClear.setVisibility(View.VISIBLE);
                mLayoutSetting.setVisibility(View.VISIBLE);
                mLayoutSettingTitle.setVisibility(View.VISIBLE);
            }
            mAdapter.clear();
            mTxtEmpty.setVisibility(View.GONE);
        } else {
            mBtnErase.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the IME Done action or an Enter key starts the search and consumes the event.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (actionId == EditorInfo.IME_NULL && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {
            onClickBtnSearch();
            return true;
        }
        return false;
    }

    private LocationInputActivity$LoadListener createLoadListener() {
        LocationInputActivity$LoadListener listener = new LocationInputActivity$LoadListener() {
            @Override
            public void onLoaded(int page, String query, List<Address> results) {
                // Pages arriving after the activity started finishing are dropped.
                if (isFinishing()) {
                    return;
                }

                // Page 1 replaces the previous search's rows; pages 2 to 10 are appended after
                // them.
                if (page == 1) {
                    mAdapter.clear();
                }

                // A null page leaves the rows and visibility as they were, but the adapter is
                // still refreshed and the progress ring dismissed.
                if (results != null) {
                    // While results are listed the clear control is hidden, and the configured row
                    // stays visible only when a place is set.
                    mTxtClear.setVisibility(View.GONE);
                    if (isConfigured()) {
                        mLayoutSetting.setVisibility(View.VISIBLE);
                        mLayoutSettingTitle.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutSetting.setVisibility(View.GONE);
                        mLayoutSettingTitle.setVisibility(View.GONE);
                    }

                    mAdapter.addData(results);

                    if (mAdapter.isEmpty()) {
                        mTxtEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mTxtEmpty.setVisibility(View.GONE);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // This runs for every page, so the ring closes as soon as page 1 arrives while
                // later pages keep loading.
                dismissDialog(DIALOG_ID_PROGRESS_RING);
            }
        };
        return listener;
    }

    /**
     * 住所リスト取得
     */
    private void loadAddressList(String query) {
        // ネットワークチェック
        if (!YHttpClient.isNetworkAvailable(this)) {
            showDialog(DIALOG_ID_NETWORK_ERROR);
        } else {
            // The progress ring stays open until the first page reaches onLoaded.
            showDialog(DIALOG_ID_PROGRESS_RING);

            // The previous search is stopped first, so its later pages cannot reach the shared
            // listener and mix with the new query's rows.
            if (mRunnable != null) {
                cancelSearch();
            }

            mRunnable = new LocationInputActivity$LoadAddressListRunnable(query, mLoadListener);
            mBackgroundHandler.post(mRunnable);
        }
    }

    /**
     * 検索をキャンセルする
     */
    private void cancelSearch() {
        // cancel() ends the runnable's loop after the page it is fetching and drops its
        // undelivered pages; removeCallbacks takes it off the queue if it has not started yet.
        if (mRunnable != null) {
            mRunnable.cancel();
            mBackgroundHandler.removeCallbacks(mRunnable);
        }
    }

    private YJALocationUtils.YJALocationListener createLocationListener(){
        return new YJALocationUtils.YJALocationListener(){

            @Override
            public void onSuccess(Location location) {
                successToGetLocation(location);
            }

            @Override
            public void onFailure() {
                failedToGetLocation();
            }
        };
    }

    /**
     * A non-null location is reverse-geocoded on a new thread, keeping the network call off this
     * thread; a null one is treated as a failure.
     */
    final void successToGetLocation(Location location) {
        if (location == null) {
            failedToGetLocation();
        } else {
            LocationInputActivity$GeoNowPlaceThread thread = new LocationInputActivity$GeoNowPlaceThread(this, location);
            thread.setName("GEOLOCATION_WEATHER");
            thread.start();
        }
    }

    /**
     * Shared failure path for the location callback and GeoNowPlaceThread: it clears the request
     * flag, closes the progress dialog if it is showing, then shows the GPS error dialog.
     */
    final void failedToGetLocation() {
        mRequestLocationFlg = false;

        if (mDialogProgress.isShowing()) {
            dismissDialog(DIALOG_ID_PROGRESS);
        }

        showDialog(DIALOG_ID_GPS_ERROR);
    }

    /**
     * Called by GeoNowPlaceSuccessRunnable just before it shows DIALOG_ID_GPS_SUCCESS.
     */
    final void setDialogBundle(Bundle b) {
        mDialogBundle = b;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // No dialog is created once the activity is finishing.
        if (isFinishing()) {
            return null;
        }
        switch(id){
            case DIALOG_ID_GPS_ERROR:
                mDialogGpsError = new AlertDialog.Builder(this)
                    .setMessage(2131230873)
                    .setPositiveButton("OK", null)
                    .create();
                return mDialogGpsError;

            case DIALOG_ID_GPS_SUCCESS:
                // The success dialog is built from mDialogBundle; with no bundle set, null is
                // returned and no dialog appears.
                if (mDialogBundle != null) {
                    final String address = mDialogBundle.getString(
                        "extra_address_name");
                    final double lat = mDialogBundle.getDouble(
                        "extra_address_lat");
                    final double lon = mDialogBundle.getDouble(
                        "extra_address_lon");
                    final String code = mDialogBundle.getString(
                        "extra_government_code");

                    final String msg = getString(2131231075, address);

                    mDialogGpsSuccess = new AlertDialog.Builder(this)
                        .setTitle(2131231076)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Confirming copies the located place into the configured fields and
                            // continues exactly as a tapped search result does.
                            public void onClick(DialogInterface arg0, int arg1) {
                                mConfiguredAddress = address;
                                mConfiguredLatitude = lat;
                                mConfiguredLongitude = lon;
                                mConfiguredGovernmentCode = code;

                                finishOrStartNextActivity();
                            }
                        })
                        .create();
                    return mDialogGpsSuccess;
                } else {
                    return null;
                }

            case DIALOG_ID_NETWORK_ERROR:
                mDialogNetworkError = YDialogUtils.buildMessageDialog(this,
                    2131230870, null);
                return mDialogNetworkError;

            case DIALOG_ID_GPS_NOT_ACCEPTED:
                AlertDialog.Builder builder = YJADialogUtils.createBuilder(this);
                builder.setTitle("確認")
                    .setMessage(2131231077)
                    .setPositiveButton("設定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system location source settings in a new task; if no
                            // activity handles that screen, nothing else happens.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    })
                    .setNegativeButton("キャンセル", null);

                mDialogGpsNotAccepted = builder.create();

                return mDialogGpsNotAccepted;

            case DIALOG_ID_SETTING_DELETE:
                builder = YJADialogUtils.createBuilder(this);
                // The negative button only closes the dialog; the positive one deletes the setting
                // by finishing through finishWithClear.
                builder.setTitle(2131231164)
                    .setMessage(2131231073)
                    .setNegativeButton(2131231162, null)
                    .setPositiveButton(2131231163, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithClear();
                        }
                    });
                mDialogSettingDelete = builder.create();
                return mDialogSettingDelete;

            case DIALOG_ID_PROGRESS_RING:
                // Shown while a search waits for its first page.
                mDialogProgressRing = new YJAProgressRingDialog(this, false);
                return mDialogProgressRing;

            case DIALOG_ID_PROGRESS:
                mDialogProgress = new YProgressDialog(this, 2131231074);
                // Returning true consumes every key, Back included, so together with the two
                // settings below, only code calling dismissDialog closes this dialog.
                mDialogProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                mDialogProgress.setCancelable(false);
                mDialogProgress.setCanceledOnTouchOutside(false);
                return mDialogProgress;
        }
        // An unknown id creates no dialog.
        return null;
    }

}
