/*
 * Lets the user pick the area used for weather and for disaster push alerts, either both at once
 * or each one separately, by starting LocationInputActivity for a result and applying the bundle
 * it returns. Weather results go to WeatherUtil. Disaster results are saved through the shared
 * preference helper. When topline push is on, or the user has just opted into it, the area is
 * first sent through PushUtils with a store-change listener. That listener reacts to data-store
 * ids, shows a progress dialog and saves the area once the server step reports back. refresh()
 * rewrites both summary rows from stored settings on each resume and after each save.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.ToptabConstants;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.toptab.pim.util.WeatherUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.YJAConstants;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.WeatherSettingArticle;
import jp.co.weltalin.android.yjtop2.provider.PushEnableProvider;
import jp.co.weltalin.android.yjtop2.provider.PushOptinProvider;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.push.PushUtils;
import jp.co.weltalin.android.yjtop2.utils.DialogUtil;
import jp.co.weltalin.android.yjtop2.utils.ToastUtil;

/**
 * 地域設定画面
 */
public class SettingLocationActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_FROM_HOME = "extra_from_home";

    /** 設定共有プリファレンス操作クラス. */
    static final YJASharedPreferencesHelper sHelper = YJASharedPreferencesHelper.getInstance();

    /**
     * Summary text for the weather row. It is bound in setupServiceWeatherViews and written by
     * refresh(), so refresh() must not run before onCreate has set it.
     */
    private TextView ServiceWeatherValue;
    /**
     * Summary text for the disaster row. Like the weather row, it is bound in setup and written by
     * refresh().
     */
    private TextView PushAreaValue;
    /**
     * Progress dialog for the push round trip. It stays null until the first start-update
     * callback, then is kept so showPushProgressDialog can tell whether one is already on screen.
     */
    private ProgressDialog mProgressDialog = null;

    private Resources mRes;

    /**
     * All three launchers share this request code, so onActivityResult tells weather and disaster
     * results apart by the flags in the returned bundle, not by the code.
     */
    private static final int REQUEST_LOCATION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_location);

        mRes = getResources();
        if (mRes == null) {
            finish();
        }

        setTitle(mRes.getText(R.string.sectionTypeLocation));
        // Each setup call registers this activity as the click listener of its row, and
        // dispatchEvent later routes clicks by view id.
        setupLocationAllView();

        setupServiceWeatherViews();

        setupDisasterView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
        // Runs on every resume, so the summaries show settings changed while LocationInputActivity
        // was on top.
        refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the same window sizing as onResume, using the resources for the new
        // configuration.
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    /**
     * アクティビティ起動
     * @param activity 呼び出し元のActivity
     */
    public static void startActivityFromSetting(Activity activity) {
        startActivity(activity, false);
    }

    /**
     * アクティビティ起動
     * @param activity 呼び出し元のActivity
     * @param fromHome ホーム画面からの起動の場合はtrue
     */
    public static void startActivity(Activity activity, boolean fromHome) {
        final Intent intent = new Intent(YJAApplication.getAppContext(), SettingLocationActivity.class);
        intent.putExtra(SettingLocationActivity.EXTRA_FROM_HOME, fromHome);
        activity.startActivity(intent);
    }

    /**
     * 地域入力ダイアログ表示(天気と防災両方)
     */
    private void startLocationInputActivityForBoth() {
        final Intent intent = new Intent(this, LocationInputActivity.class);
        // Asks for both areas. Each confirm flag is true only when the matching notification is
        // currently off, and onActivityResult applies the notification choice only when that flag
        // comes back set.
        intent.putExtra("extra_weather_location_expected", true);
        intent.putExtra("extra_push_location_expected", true);
        intent.putExtra("extra_confirm_weather", !SettingLocationActivity.sHelper.isLocalNotificationWeatherEnabled());
        intent.putExtra("extra_confirm_disaster", !SettingLocationActivity.sHelper.isPushToplineEnable());

        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * 天気設定用地域入力ダイアログ表示(天気)
     */
    private void startLocationInputActivityForWeather() {
        final Intent intent = new Intent(this, LocationInputActivity.class);
        intent.putExtra("extra_weather_location_expected", true);
        // Prefills the current weather address and coordinates only when a weather setting exists;
        // otherwise the input screen starts empty.
        final boolean hasSetting = WeatherUtil.hasSetting();
        if (hasSetting) {
            WeatherSettingArticle  settings = WeatherProvider.getWeatherSetting();
            intent.putExtra("extra_address_name", settings.address);
            intent.putExtra("extra_address_lat", settings.lat);
            intent.putExtra("extra_address_lon", settings.lon);
        }
        intent.putExtra("extra_confirm_weather", !SettingLocationActivity.sHelper.isLocalNotificationWeatherEnabled());

        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * 地震設定用地域入力ダイアログ表示 (防災)
     */
    private void startLocationInputActivityForDisaster() {
        final Intent intent = new Intent(this, LocationInputActivity.class);
        intent.putExtra("extra_push_location_expected", true);
        final String governmentCode = SettingLocationActivity.sHelper.getDisasterGovernmentCode();
        // "00000" is the code clearDisasterSetting stores, so the current address and code are
        // prefilled only after an area has been set.
        if (!"00000".equals(governmentCode)) {
            intent.putExtra("extra_address_name", SettingLocationActivity.sHelper.getDisasterAddress());
            intent.putExtra("extra_government_code", governmentCode);
        }
        intent.putExtra("extra_confirm_disaster", !SettingLocationActivity.sHelper.isPushToplineEnable());

        startActivityForResult(intent, REQUEST_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_LOCATION:
            // The expected flags in the returned bundle pick which settings are updated, so a
            // result for both areas runs both branches. Any other result code leaves the settings
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                final Bundle b = data.getExtras();
                if (b != null) {
                    if (b.getBoolean("extra_weather_location_expected")) {
                        WeatherUtil.updateWeatherLocation(b);
                        // The weather notification is changed only when confirmation was asked,
                        // which means it was off at launch.
                        if (b.getBoolean("extra_confirm_weather")) {
                            WeatherUtil.updateWeatherNotification(b);
                        }
                    }
                    if (b.getBoolean("extra_push_location_expected")) {
                        updateDisasterSetting(b);
                    }
                }
            } else if (resultCode == LocationInputActivity.RESULT_CLEARED) {
                // 地域設定クリア
                final Bundle b = data.getExtras();
                // Clearing weather resets the stored weather setting. Clearing disaster goes
                // through updateDisasterSetting with the "00000" code, so the push side is updated
                // too when topline push is on.
                if (b != null) {
                    if (b.getBoolean("extra_weather_location_expected")) {
                        WeatherUtil.clearWeatherSetting();
                    }
                    if (b.getBoolean("extra_push_location_expected")) {
                        clearDisasterSetting();
                    }
                }
            }
            break;
        }
    }

    private void setupLocationAllView() {
        final RelativeLayout RLOut = (RelativeLayout) findViewById(R.id.settingLocationAll);
        RLOut.setOnClickListener(this);

        // Hidden on API levels without Froyo support and when ToptabConstants.IS_KINDLE_FIRE is
        // set. The disaster row uses the same test, which leaves only the weather row in those
        // cases.
        if (!YJAConstants.API_SUPPORTS_VERSION.SUPPORTS_FROYO || ToptabConstants.IS_KINDLE_FIRE) {
            RLOut.setVisibility(View.GONE);
        }
    }

    /**
     * 天気設定用地域セッティング画面のviews作成
     */
    private void setupServiceWeatherViews() {
        final RelativeLayout RLOut = (RelativeLayout) findViewById(R.id.settingLocationServiceWeather);
        ServiceWeatherValue = (TextView) findViewById(R.id.settingLocationServiceWeatherValue);

        RLOut.setOnClickListener(this);
    }

    /**
     * 地震設定用地域セッティング画面のviews作成
     */
    private void setupDisasterView() {
        final RelativeLayout RLOut = (RelativeLayout) findViewById(R.id.settingLocationDisaster);
        PushAreaValue = (TextView) findViewById(R.id.settingLocationDisasterValue);

        RLOut.setOnClickListener(this);

        if (!YJAConstants.API_SUPPORTS_VERSION.SUPPORTS_FROYO || ToptabConstants.IS_KINDLE_FIRE) {
            RLOut.setVisibility(View.GONE);
        }
    }

    /**
     * 設定画面の表示状態更新
     */
    private void refresh() {
        // Both rows show the shared "none" string when their address is null or empty. The
        // disaster row reads the name stored by saveDisasterArea.
        final WeatherSettingArticle  settings = WeatherProvider.getWeatherSetting();
        final String address = settings.address;
        if (!TextUtils.isEmpty(address)) {
            ServiceWeatherValue.setText(address);
        } else {
            ServiceWeatherValue.setText(R.string.weathera_none);
        }

        final YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
        final String addressName = helper.getDisasterAddress();
        if (!TextUtils.isEmpty(addressName)) {
            PushAreaValue.setText(addressName);
        } else {
            PushAreaValue.setText(R.string.weathera_none);
        }
    }

    public void onClick(View v) {
        dispatchEvent(v, true);
    }

    /**
     * クリックイベント処理
     * @param v クリックするview
     * @param trackClick 未使用
     */
    private void dispatchEvent(View v, boolean trackClick) {
        // Views whose id matches none of the three rows are ignored.
        final int id = v.getId();
        if (id == R.id.settingLocationAll) {
            startLocationInputActivityForBoth();
        } else if (id == R.id.settingLocationServiceWeather) {
            startLocationInputActivityForWeather();
        } else if (id == R.id.settingLocationDisaster) {
            startLocationInputActivityForDisaster();
        }
    }

    /**
     * Clearing is sent as an update to code "00000" with no address name and no confirm flag. For
     * example, with topline push on, the cleared area is sent via PushUtils. Otherwise "00000" and
     * a null name are stored at once, and refresh shows the "none" string.
     */
    private void clearDisasterSetting() {
        final Bundle b = new Bundle();
        b.putString("extra_government_code", "00000");
        updateDisasterSetting(b);
    }

    /**
     * 防災設定更新
     * @param b Bundle
     */
    private void updateDisasterSetting(Bundle b) {
        // There are three outcomes. If confirmation was asked and the user opted in, the opt-in
        // and the code go through PushUtils. If confirmation was not asked and topline push is
        // already on, only the area is sent. In both of these cases the local save waits for the
        // listener's -907 callback. Otherwise, including when the opt-in is declined, the area is
        // saved locally at once.
        final String governmentCode = b.getString("extra_government_code");
        final String addressName = b.getString("extra_address_name");
        if (b.getBoolean("extra_confirm_disaster")) {
            final boolean disaster = b.getBoolean("extra_disaster_optin");
            if (disaster) {
                PushOptinProvider.setToplineOptin(disaster, governmentCode);
                PushUtils.performToken(createPushSettingListener(b));
                return;
            }
        } else {
            if (SettingLocationActivity.sHelper.isPushToplineEnable()) {
                PushOptinProvider.setDisasterArea(governmentCode);
                PushUtils.performToken(createPushSettingListener(b));
                return;
            }
        }
        // Reached only when no push update is needed, so the area is stored directly.
        saveDisasterArea(governmentCode, addressName);
    }

    private DataStoreReceiver.ForegroundStoreChangeListener createPushSettingListener(final Bundle b) {
        // Bound to this activity and closing over the result bundle, so later callbacks can reuse
        // its code, name and opt-in choice.
        return new DataStoreReceiver.ForegroundStoreChangeListener(this) {
            @Override
            protected void handleStoreStartUpdate(int id) {
                // Can fire more than once; showPushProgressDialog reuses a dialog that is already
                // showing.
                showPushProgressDialog();
            }

            @Override
            protected void handleStoreFailed(int id, ErrorModel model) {
                ToastUtil.showApiRequestError(SettingLocationActivity.this.getApplicationContext(), R.string.pushTopline_confirm_error);
                // On failure, saveDisasterArea is never called, so the stored area stays as
                // before. The dialog closes and the listener is detached from all four ids.
                dismissPushProgressDialog(this);
            }

            @Override
            protected void handleStoreChange(int id) {
                // Each id is checked on its own; -905 hands this listener to the opt-in helper.
                if (id == -905) {
                    PushUtils.performOptinHelper(this);
                }
                if (id == -907) {
                    // The area is saved here, after the push step, rather than in
                    // updateDisasterSetting.
                    final String governmentCode = b.getString("extra_government_code");
                    final String addressName = b.getString("extra_address_name");
                    saveDisasterArea(governmentCode, addressName);
                    // Uses the opt-in from the result bundle when confirmation was asked, because
                    // savePushTopline has not stored it yet at this point; otherwise the stored
                    // flag still holds.
                    if (hasSomeEnabledPush()) {
                        PushUtils.performActiveTimeHelper(this);
                    } else {
                        // If no push category would remain enabled, push is switched off and
                        // device registration is run again with this listener.
                        PushEnableProvider.setPushEnable(false);
                        PushUtils.performRegistrationDeviceHelper(this);
                    }
                }
                if (id == -908) {
                    // If push is already enabled, the flow ends here. Otherwise push is turned on
                    // and registration is repeated before finishing.
                    if (SettingLocationActivity.sHelper.isPushEnable()) {
                        savePushTopline();
                        dismissPushProgressDialog(this);
                    } else {
                        PushEnableProvider.setPushEnable(true);
                        PushUtils.performRegistrationDeviceHelper(this);
                    }
                }
                if (id == -906) {
                    // -906 ends the flow the same way: it stores the topline flag and detaches the
                    // listener.
                    savePushTopline();
                    dismissPushProgressDialog(this);
                }
            }

            private void savePushTopline() {
                // The topline flag is written only when confirmation was asked. Otherwise it was
                // already on and stays unchanged.
                final boolean confirm = b.getBoolean("extra_confirm_disaster");
                final boolean optin = b.getBoolean("extra_disaster_optin");
                if (confirm) {
                    SettingLocationActivity.sHelper.setPushToplineEnable(optin);
                }
            }

            private boolean hasSomeEnabledPush() {
                // One enabled category, whether topline, the three sports flags or recommendation,
                // is enough to keep push on.
                return (b.getBoolean("extra_confirm_disaster")
                        ? b.getBoolean("extra_disaster_optin")
                        : SettingLocationActivity.sHelper.isPushToplineEnable())
                        || SettingLocationActivity.sHelper.isPushSportsMainEnable()
                        || SettingLocationActivity.sHelper.isPushSportsBaseballEnable()
                        || SettingLocationActivity.sHelper.isPushSportsSoccerEnable()
                        || SettingLocationActivity.sHelper.isPushRecommendationEnable();
            }
        };
    }

    /**
     * Code and name are written together and the rows are refreshed, so the displayed disaster
     * area matches what was just stored.
     */
    final void saveDisasterArea(String governmentCode, String addressName) {
        SettingLocationActivity.sHelper.setDisasterGovernmentCode(governmentCode);
        SettingLocationActivity.sHelper.setDisasterAddress(addressName);
        refresh();
    }

    final void showPushProgressDialog() {
        // Creates a new dialog only when none is showing, so repeated start callbacks don't stack
        // dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = DialogUtil.createProgress(SettingLocationActivity.this, R.string.pushpshpl_now_check);
            mProgressDialog.show();
        }
    }

    final void dismissPushProgressDialog(DataStoreReceiver.ForegroundStoreChangeListener listener) {
        // Detaches the listener from every id that handleStoreChange reacts to, so a finished flow
        // gets no further callbacks. This id list must match those handled there.
        DialogUtil.dismissProgress(mProgressDialog);
        DataStoreReceiver.removeListener(-905, listener);
        DataStoreReceiver.removeListener(-907, listener);
        DataStoreReceiver.removeListener(-908, listener);
        DataStoreReceiver.removeListener(-906, listener);
    }
}
