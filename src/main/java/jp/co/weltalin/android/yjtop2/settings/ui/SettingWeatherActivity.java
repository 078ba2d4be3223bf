/*
 * Screen for choosing the weather point. Typing a place name and pressing Done runs a
 * LoadAddressListRunnable on a background handler; its pages arrive in mLoadListener and fill
 * mAdapter. Tapping the current-location row requests a fix, geocodes it on a GeoNowPlaceThread
 * and confirms the result in a dialog. Picking a list result stores it through WeatherProvider and
 * finishes with RESULT_OK. Each new search or emptied search box cancels mRunnable first, and
 * mRequestLocationFlg blocks overlapping location requests.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.toptab.pim.util.WeatherLocalNotificationUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.uicommon.YJAProgressRingDialog;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop.utils.YJALocationUtils;
import jp.co.weltalin.android.yjtop.utils.YJALocationUtils.YJALocationListener;
import jp.co.weltalin.android.yjtop.utils.YJALocationUtils.YJANoGpsException;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;

public class SettingWeatherActivity extends Activity
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    private static final String TAG = SettingWeatherActivity.class.getSimpleName();

    /**
     * Boolean extra written by startActivity: true from startActivityFromHome, false from
     * startActivityFromSetting.
     */
    private static final String EXTRA_FROM_HOME = "extra_from_home";

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    LinearLayout mLayoutSetting;

    LinearLayout mTxtClear;

    /**
     * True from a tap on the current-location row until success or failure; while it is true,
     * further taps do nothing. It is package-visible because GeoNowPlaceSuccessRunnable clears it.
     */
    boolean mRequestLocationFlg = false;

    private EditText mEdtSearch;
    SearchAdapter mAdapter;

    private ListView mLstResult;
    private Button mBtnErase;
    TextView mTxtEmpty;

    /**
     * Ids passed to showDialog and handled in onCreateDialog. DIALOG_ID_GPS_SUCCESS and
     * DIALOG_ID_PROGRESS are package-visible because GeoNowPlaceSuccessRunnable uses them.
     */
    private static final int DIALOG_ID_GPS_ERROR = 1;
    static final int DIALOG_ID_GPS_SUCCESS = 2;
    private static final int DIALOG_ID_NETWORK_ERROR = 3;
    private static final int DIALOG_ID_GPS_NOT_ACCEPTED = 4;
    private static final int DIALOG_ID_SETTING_DELETE = 5;
    private static final int DIALOG_ID_PROGRESS_RING = 6;
    static final int DIALOG_ID_PROGRESS = 7;

    /**
     * Key under which setDialogBundle hands the resolved address to the success dialog.
     */
    static final String BUNDLE_KEY_WEATHER_ADDRESS = "weather_address";

    private SmartSensorManager mSmartSensorManager;

    public static void startActivityFromHome(Activity activity) {
        startActivity(activity, true);
        // overridePendingTransition has to follow startActivity directly to apply the slide-up
        // animation to this launch.
        activity.overridePendingTransition(R.anim.push_up_in, 0);
    }

    public static void startActivityFromSetting(Activity activity) {
        startActivity(activity, false);
    }

    public static void startActivity(Activity activity, boolean from) {
        final Intent intent = new Intent(YJAApplication.getAppContext(), SettingWeatherActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is opened in onStart and closed in onStop.
        mSmartSensorManager = new SmartSensorManager(this, "yjapp_tab", AdSdkHelper.getBCookie(getApplicationContext()), CookieUtil.getYahooCookieRemoveBCookie());
        setTitle(R.string.title_activity_setting_weather);
        setContentView(R.layout.activity_search_address);

        mEdtSearch = (EditText) findViewById(R.id.edt_ssa_search);
        mLstResult = (ListView) findViewById(R.id.lst_ssa_result);
        mBtnErase = (Button) findViewById(R.id.btn_ssa_erase);
        mTxtClear = (LinearLayout) findViewById(R.id.txt_ssa_clear_setting);
        mLayoutSetting = (LinearLayout) findViewById(R.id.layout_ssa_location);

        mLstResult.setFadingEdgeLength(0);

        mBtnErase.setOnClickListener(this);
        // The erase button is visible only while the search box has text; onTextChanged toggles
        // it.
        mBtnErase.setVisibility(View.GONE);
        mEdtSearch.setOnEditorActionListener(this);
        mEdtSearch.addTextChangedListener(this);
        mLstResult.setOnItemClickListener(this);

        findViewById(R.id.txt_ssa_get_current_location).setOnClickListener(this);

        // Adapter
        mAdapter = new SearchAdapter();
        mLstResult.setOnItemClickListener(this);
        mLstResult.setSelector(R.drawable.list_selector);
        mLstResult.setAdapter(mAdapter);
        mTxtClear.setOnClickListener(this);
        mLayoutSetting.setOnClickListener(this);
        // android.R.id.empty holds the no-results message, which mLoadListener shows only when a
        // search leaves the adapter empty.
        mTxtEmpty = (TextView) findViewById(android.R.id.empty);

        // 天気地点未設定
        if (!isConfigured()) {
            // 地点設定の編集を不可にします
            mLayoutSetting.setVisibility(View.GONE);
            mTxtClear.setVisibility(View.GONE);
        } else {
            // When a point is stored, its address is shown in the row that keeps the current
            // setting when tapped.
            final TextView txtSelectedLocation = (TextView) findViewById(R.id.txt_ssa_location);
            txtSelectedLocation.setText(sPref.getWeatherAddress());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSmartSensorManager.startSession("setting_weather");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window is adjusted again on resume and on each configuration change, so it follows
        // the current resources, for example after rotation.
        ToptabDialogUtil.adjustWindow(this.getWindow(), this.getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToptabDialogUtil.adjustWindow(this.getWindow(), this.getResources());
    }

    @Override
    public void onBackPressed() {
        // If the framework's back handling throws, the trace is printed and the activity is
        // finished anyway, so Back still leaves the screen.
        try {
            super.onBackPressed();
        } catch(Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }

    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean ret = false;
        // The search starts on the Done action, or on Enter when the editor reports IME_NULL.
        // Returning true consumes the action; any other action falls through to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (actionId == EditorInfo.IME_NULL && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            final String search = mEdtSearch.getText().toString();
            loadAddressList(search, 1);
            ret = true;
        }
        return ret;
    }

    public void afterTextChanged(final Editable s) {
        // Do nothing.
    }

    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Do nothing.
    }

    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        // An emptied box acts like the erase button. The running search is cancelled, the results
        // and empty message go away, and the stored-point rows return if a point exists.
        if (s.length() == 0) {
            cancelSearch();
            mBtnErase.setVisibility(View.GONE);
            // 天気地点が設定されていた場合
            if (isConfigured()) {
                // 地点設定の編集を可能に
                mTxtClear.setVisibility(View.VISIBLE);
                mLayoutSetting.setVisibility(View.VISIBLE);

            }
            mAdapter.clear();
            mTxtEmpty.setVisibility(View.GONE);
        } else {
            mBtnErase.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.btn_ssa_erase:
            onClickBtnErase();
            break;
        case R.id.txt_ssa_get_current_location:
            onClickBtnLocation();
            break;
        // 地点設定を保持
        case R.id.layout_ssa_location:
            // Tapping the current setting keeps it unchanged and returns RESULT_OK.
            setResult(RESULT_OK);
            finish();
            break;
            case R.id.txt_ssa_clear_setting:
                onClickTxtClearSetting();
                break;
            default:
                break;
        }
    }

    private void onClickBtnErase() {
        cancelSearch();
        // Clearing the text also fires onTextChanged with an empty string, which performs the same
        // clean-up as the steps below.
        mEdtSearch.setText(null);
        // 地点設定が可能なら
        if (isConfigured()) {
            // リストと地点設定オプションを表示
            mTxtClear.setVisibility(View.VISIBLE);
            mLayoutSetting.setVisibility(View.VISIBLE);
        }
        mTxtEmpty.setVisibility(View.GONE);

        mAdapter.clear();
    }

    private void onClickTxtClearSetting() {
        // The point is deleted only after the user confirms in the dialog built in onCreateDialog.
        showDialog(DIALOG_ID_SETTING_DELETE);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // select address.
        final Address selected = mAdapter.getItem(position);
        // 地点設定を保持
        WeatherProvider.setWeatherSetting(selected.getAddressLine(0), selected.getLatitude(), selected.getLongitude(), null);
        // The first address line and that result's coordinates become the weather point before the
        // refresh request. finish then returns RESULT_OK to the caller.
        DataUpdaterService.performSectionId(-101);
        setResult(RESULT_OK);
        finish();
    }

    private void onClickBtnLocation() {
        // Without a network the address lookup cannot run, so the error dialog appears and no
        // location is requested.
        if (!YHttpClient.isNetworkAvailable(this)) {
            showDialog(DIALOG_ID_NETWORK_ERROR);
        } else {
            try {
                // A second tap while a request is pending is ignored, so only one progress dialog
                // and one geocoding thread run at a time.
                if (!mRequestLocationFlg) {
                    mRequestLocationFlg = true;
                    showDialog(DIALOG_ID_PROGRESS);

                    // 現在地取得
                    YJALocationUtils.requestCurrentLocation(getApplicationContext(), mLocationListener);
                }
            } catch (YJANoGpsException e) {
                // When no location source is usable, the flag and the progress dialog are undone,
                // and the user is offered the system location settings.
                mRequestLocationFlg = false;
                dismissDialog(DIALOG_ID_PROGRESS);
                showDialog(DIALOG_ID_GPS_NOT_ACCEPTED);
            }
        }

    }

    final boolean isConfigured() {
        // A point counts as set when the saved weather address is non-empty; callers use this to
        // decide whether the setting rows are shown.
        return !TextUtils.isEmpty(sPref.getWeatherAddress());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Searches are cancelled only when the screen is leaving for good. A pause that keeps the
        // activity alive lets a running search keep delivering pages.
        if (isFinishing()) {
            cancelSearch();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSmartSensorManager.endSession();
    }

    private void loadAddressList(final String search, final int page) {
        if (!YHttpClient.isNetworkAvailable(this)) {
            showDialog(DIALOG_ID_NETWORK_ERROR);
        } else {
            // mLoadListener closes this ring when the first page arrives.
            showDialog(DIALOG_ID_PROGRESS_RING);
            if (mRunnable != null) {
                // The previous search is stopped so that its later pages cannot mix with the new
                // query's results.
                cancelSearch();
            }
            mRunnable = new LoadAddressListRunnable(search, mLoadListener);
            // The search runs on the shared background looper, and each page is posted back to the
            // UI thread.
            mBackgroundHandler.post(mRunnable);
        }
    }

    /**
     * Handler on the shared background looper. removeCallbacks in cancelSearch can only drop a
     * search that has not started yet.
     */
    private Handler mBackgroundHandler = new Handler(YJABackgroundHandler.getLooper());

    private LoadAddressListRunnable mRunnable = null;

    /**
     * cancel stops a running loop and silences pages already posted; removeCallbacks drops the
     * runnable if it is still queued. Both steps are needed, because either one alone leaves one
     * of those cases open.
     */
    private void cancelSearch() {
        if (mRunnable != null) {
            mRunnable.cancel();
            mBackgroundHandler.removeCallbacks(mRunnable);
        }

    }

    /**
     * Receives each page on the UI thread. Page 1 replaces earlier results and later pages append.
     * A null list leaves the rows and visibility unchanged, but still refreshes the list and
     * closes the ring. For example, if page 1 brings 3 addresses and page 2 brings none, the
     * adapter holds 3 rows and the empty message stays hidden. If page 1 brings none, the message
     * is shown.
     */
    private LoadListener mLoadListener = new LoadListener(){
        @Override
        public void onLoaded( final int page, String search, final List<Address> list) {
            // Pages posted after finish are dropped, so no views or dialogs are touched on a
            // closing screen.
            if (!isFinishing()) {
                if(page == 1){
                    mAdapter.clear();
                }
                if (list != null) {
                    // The clear-setting row is hidden while results are listed; onTextChanged and
                    // onClickBtnErase bring it back.
                    mTxtClear.setVisibility(View.GONE);
                    // 天気地点が設定されていた場合
                    if (isConfigured()) {
                        // 地点設定の編集を可能に
                        mLayoutSetting.setVisibility(View.VISIBLE);

                    }
                    else{
                        mLayoutSetting.setVisibility(View.GONE);
                    }
                    // 表示項目リストに追加
                    mAdapter.addData(list);
                    // 読み込み結果ゼロの場合、メッセージを表示
                    if (mAdapter.isEmpty()) {
                        // isEmpty counts every page added so far, so an empty later page does not
                        // show the message over earlier results.
                        mTxtEmpty.setVisibility(View.VISIBLE);
                    }
                    else{
                        mTxtEmpty.setVisibility(View.GONE);
                    }
                }
                // 画面表示更新
                mAdapter.notifyDataSetChanged();
                // 読み込み中ダイアログを非表示にする
                dismissDialog(DIALOG_ID_PROGRESS_RING);
            }
        }
    };

	/**
	 * Passes the outcome of the location request on to the success and failure handlers.
	 */
	private YJALocationListener mLocationListener = new YJALocationListener() {
		@Override
		public void onSuccess(Location location) {
			successToGetLocation(location);
		}
		@Override
		public void onFailure() {
			failedToGetLocation();
		}
    };

    /**
     * 現在地の取得に成功しました
     * @param location
     */
    final void successToGetLocation(Location location) {
        // A success callback without a location is treated as a failure.
        if (location == null) {
            failedToGetLocation();
        }
        else {
            // Geocoding is a network call, so it runs on its own named thread and reports back
            // through the foreground handler.
            Thread thread = new GeoNowPlaceThread(this, location);
            thread.setName("GEOLOCATION_WEATHER");
            thread.start();
        }
    }

    /**
     * 現在地設定に失敗しました
     */
    final void failedToGetLocation() {
        // Clears the request flag so the user can try again, closes the progress dialog if it is
        // showing, and then reports the error.
        mRequestLocationFlg = false;
        if (mDialogProgress.isShowing()) {
            dismissDialog(DIALOG_ID_PROGRESS);
        }
        showDialog(DIALOG_ID_GPS_ERROR);
    }

    // 結果表示用
	private Bundle mDialogBundle = null;

		/**
		 * Must be called before showDialog(DIALOG_ID_GPS_SUCCESS), because onCreateDialog reads
		 * the address from this Bundle.
		 */
		final void setDialogBundle(final Bundle args) {
		mDialogBundle = args;
	}

	/**
	 * Each field keeps the dialog most recently created for its id.
	 */
	private Dialog mDialogProgressRing;
    private Dialog mDialogProgress;
	private Dialog mDialogGpsError;
	private Dialog mDialogGpsSuccess;
	private Dialog mDialogNetworkError;
	private Dialog mDialogGpsNotAccepted;
	private Dialog mDialogSettingDelete;

	/**
	 * The managed-dialog mechanism calls this the first time an id is shown and reuses the result
	 * afterwards. While the activity is finishing, nothing is built and null is returned.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (!isFinishing()) {
			switch (id) {
			case DIALOG_ID_GPS_ERROR:
				mDialogGpsError = new AlertDialog.Builder(this)
						.setMessage(R.string.msg_acquire_failed_location_information)
						.setPositiveButton("OK", null)
						.create();
				dialog = mDialogGpsError;
				break;
			case DIALOG_ID_GPS_SUCCESS:
				// Without a Bundle, no success dialog is made and null is returned.
				if (mDialogBundle != null) {
                    final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK only returns RESULT_OK, because GeoNowPlaceSuccessRunnable saved
							// the point before this dialog appeared.
							setResult(RESULT_OK);
							finish();
						}
					};
					final String strWeatherAddress = mDialogBundle.getString(BUNDLE_KEY_WEATHER_ADDRESS);
					mDialogGpsSuccess = new AlertDialog.Builder(this)
							.setTitle(R.string.title_confirm_success)
							.setMessage(getString(R.string.msg_is_it_OK_to_be_set_as_the_weather_point, strWeatherAddress))
							.setPositiveButton(android.R.string.ok, onClick)
						.create();
					dialog = mDialogGpsSuccess;
				}
				break;
			case DIALOG_ID_NETWORK_ERROR:
                mDialogNetworkError = YDialogUtils.buildMessageDialog(this, R.string.msg_confirm_net_error, null);
                dialog = mDialogNetworkError;
				break;
			case DIALOG_ID_GPS_NOT_ACCEPTED:
                final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the system location settings as a new task. If a device has no
                        // such screen, the tap simply does nothing.
                        final Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // 位置情報設定画面が無い場合は何もしない
                        }
                    }
                };
                final AlertDialog.Builder builder = YJADialogUtils.createBuilder(this);
                builder.setTitle("確認")
                        .setMessage(R.string.msg_confirm_location_setting)
                        .setPositiveButton("設定", onClick)
                        .setNegativeButton("キャンセル", null);
                mDialogGpsNotAccepted = builder.create();
                dialog = mDialogGpsNotAccepted;
				break;
			case DIALOG_ID_SETTING_DELETE :
				final DialogInterface.OnClickListener btnSettingDeleteListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming clears all weather data and stops the weather notification
						// before closing the screen.
						WeatherProvider.clearWeatherAll();
						WeatherLocalNotificationUtil.stopNotification();
						SettingWeatherActivity.this.finish();
					}
				};
				final AlertDialog.Builder settingDeletebuilder = YJADialogUtils.createBuilder(this);
				settingDeletebuilder.setTitle(R.string.msg_setting_weather_delete_title)
						.setMessage(R.string.msg_setting_weather_delete)
						.setNegativeButton(R.string.btn_cancel, null)
						.setPositiveButton(R.string.btn_ok, btnSettingDeleteListener);
				mDialogSettingDelete = settingDeletebuilder.create();
				dialog = mDialogSettingDelete;
				break;
			case DIALOG_ID_PROGRESS_RING:
		        mDialogProgressRing = new YJAProgressRingDialog(this, false);
		        dialog = mDialogProgressRing;
				break;
            case DIALOG_ID_PROGRESS:
                mDialogProgress = new YProgressDialog(this, R.string.msg_geolocate_from_gps);
                // キー操作でダイアログが閉じないようにする
                mDialogProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Every key is consumed, including Back, so the user cannot close the
                        // dialog while the location lookup runs.
                        return true;
                    }
                });
                // Together with the key listener, this stops cancel requests and outside taps from
                // closing the dialog, so it closes only through dismissDialog.
                mDialogProgress.setCancelable(false);
                mDialogProgress.setCanceledOnTouchOutside(false);
                dialog = mDialogProgress;
                break;
			}
		}
		return dialog;
	}

}
