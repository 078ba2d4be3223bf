/*
 * Builds the notification settings screen for weather alerts, five push categories, mail
 * notifications with their check interval and app link, and vibration. Each row's layout gets a
 * click listener from setupCheckBoxViews that flips its checkbox and passes the new state to
 * dispatchEvent, which routes by layout id to a setter. Weather, mail, YMail and vibration
 * settings are written to the shared preferences helper at once. Push changes need the network:
 * they update an opt-in provider, then start PushUtils.performToken with a listener that chains
 * further requests by store id, saves the preference only on success and reverts the checkbox on
 * failure.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.weltalin.android.common.YDialogUtils;
import jp.co.weltalin.android.common.YNumberUtils;
import jp.co.weltalin.android.toptab.ToptabConstants;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.toptab.pim.util.WeatherLocalNotificationUtil;
import jp.co.weltalin.android.toptab.pim.util.WeatherUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.YJAConstants.API_SUPPORTS_VERSION;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.provider.PushEnableProvider;
import jp.co.weltalin.android.yjtop2.provider.PushOptinProvider;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.push.PushUtils;
import jp.co.weltalin.android.yjtop2.utils.DialogUtil;
import jp.co.weltalin.android.yjtop2.utils.NetworkInfoUtil;
import jp.co.weltalin.android.yjtop2.utils.ToastUtil;

/**
 * 通知設定
 */
public class SettingNotificationActivity extends Activity implements View.OnClickListener {
    /**
     * Static preferences helper shared by the activity and the nested MailIntervalAdapter, which
     * reads the saved mail interval through it.
     */
    static final YJASharedPreferencesHelper sHelper = YJASharedPreferencesHelper.getInstance();

    /**
     * Intent extra key that startActivity writes with the fromHome flag.
     */
    private static final String EXTRA_FROM_HOME = "extra_from_home";

    /**
     * Request code for LocationInputActivity, launched when the weather row is tapped before a
     * location is set; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_WEATHER = 100;

    /**
     * Set in onCreate and used later for titles, dialog texts and the YMail detail strings.
     */
    private Resources mRes;

    // ------------------------------------------------------------------------
    // プッシュ関連
    // ------------------------------------------------------------------------

    private CheckBox mPushToplineCheckBox = null;
    /**
     * The push checkbox fields must be assigned in onCreate before any click, because the push
     * setters, isCurrentPushDisable and getPushSportsOptin read all of them together.
     */
    private CheckBox mPushSportsMainCheckBox = null;
    private CheckBox mPushSportsBaseballCheckBox = null;
    private CheckBox mPushSportsSoccerCheckBox = null;
    private CheckBox mPushRecommendedCheckBox;

    /**
     * 天気ローカル通知のチェックボックス
     */
    private CheckBox weatherNotificationCheckBox;

    // ------------------------------------------------------------------------
    // メール関連
    // ------------------------------------------------------------------------

    private final String NOTIFY_PERIOD = "分ごとに通知";
    /**
     * Interval summary text, set in setupMailRefresh and rewritten when an interval is picked in
     * the dialog.
     */
    TextView MailRefreshValue = null;
    /**
     * Interval row, disabled while mail notifications are off and re-enabled or disabled by
     * setMailSetting.
     */
    private RelativeLayout MailCheckView = null;
    /**
     * YMail link row, looked up even when it is then hidden, so setMailSetting can always call
     * setEnabled on it.
     */
    private RelativeLayout MailYMailView = null;
    private TextView MailYmailDetailView = null;
    /**
     * Preferences key for the YMail link flag, read with default false and written directly by
     * dispatchEvent.
     */
    private String PREF_MAIL_YMAIL = "mail_app_cooperation_status";

    /**
     * Reused progress dialog; showPushProgressDialog creates a new one only when none is showing.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the setup methods below, since every one of them looks
        // views up by id.
        setContentView(R.layout.setting_notification_layout);

        mRes = this.getResources();
        if (mRes == null) {
            finish();
        }

        // The title comes from the resources obtained just above.
        setTitle(mRes.getText(R.string.settings_notification));

        // 天気
        setupServiceWeatherNotificationViews();

        // The push container is hidden before its rows are built, but the rows still get click
        // listeners even when hidden.
        setupPushContainer();
        setupPushToplineViews();
        setupPushSportsMainViews();
        setupPushSportsBaseballViews();
        setupPushSportsSoccerViews();
        setupPushRecommendedViews();

        // setupMailRefresh and setupMailYMail both read the mail start flag to disable their rows
        // while mail notifications are off.
        setupMailViews();
        setupMailRefresh();
        setupMailYMail();
        setupVibration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window is resized to fill the height on every resume and again on each configuration
        // change.
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());

        // 天気＆災害
        TextView weather = (TextView) findViewById(R.id.weather_setting_address);
        // The weather location address is shown only when a weather setting exists; otherwise the
        // view is removed from layout.
        boolean hasSetting = WeatherUtil.hasSetting();
        if (hasSetting) {
            weather.setText(WeatherProvider.getWeatherSetting().address);
            weather.setVisibility(View.VISIBLE);
        } else {
            weather.setVisibility(View.GONE);
        }

        // チェックステータス復元
        boolean isCheck = sHelper.isLocalNotificationWeatherEnabled();
        // The checkbox is re-read here because onActivityResult, which runs before onResume, turns
        // the weather notification on in preferences without touching the checkbox.
        weatherNotificationCheckBox.setChecked(isCheck);

        TextView disaster = (TextView) findViewById(R.id.disaster_setting_address);
        String disasterString = sHelper.getDisasterAddress();
        // A null disaster address hides its text view instead of showing an empty line.
        if (disasterString != null) {
            disaster.setText(disasterString);
            disaster.setVisibility(View.VISIBLE);
        } else {
            disaster.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation and other configuration changes reuse this activity instance, so the height
        // adjustment is reapplied here.
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
    }

    public static void startActivityFromSetting(final Activity activity) {
        // Entry used from the settings list; it always passes fromHome as false.
        SettingNotificationActivity.startActivity(activity, false);
    }

    public static void startActivity(final Activity activity, final boolean fromHome) {
        // The component is built from the application context, but the launch goes through the
        // caller so it starts on the caller's task.
        Intent intent = new Intent(YJAApplication.getAppContext(), SettingNotificationActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_WEATHER:
                // Only RESULT_OK stores the chosen location and turns weather on; a cancel leaves
                // both the preference and the checkbox unchanged.
                if (resultCode == RESULT_OK) {
                    WeatherUtil.updateWeatherLocation(data.getExtras());
                    setWeatherLocalNotificationSetting(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * <code>LinearLayout</code>
     * プッシュ通知の各項目を格納している親コンテナ。
     * Froyo 未満と Kindle Fire では非表示にする
     */
    private void setupPushContainer() {
        // Parent container holding every push notification row.
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.push_notification_container);

        // True when the platform version flag for Froyo support is set; when it is false, or on
        // Kindle Fire, the whole container is hidden.
        boolean isDroid = API_SUPPORTS_VERSION.SUPPORTS_FROYO;

        // Android2.2対応とKindle Fire判定
        if (!isDroid || ToptabConstants.IS_KINDLE_FIRE) {
            // Android2.1, Kindle Fire は非表示
            containerLayout.findViewById(R.id.push_notification_container)
                           .setVisibility(View.GONE);
        }
    }

    /**
     * プッシュ：トップライン のセットアップ処理
     */
    private void setupPushToplineViews() {
        // The topline row is hidden again separately under the same version and Kindle Fire
        // condition as the container.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.push_topline_layout);
        mPushToplineCheckBox = (CheckBox) findViewById(R.id.push_topline_chk);
        // The initial checkbox state comes from the saved preference, not from the server.
        mPushToplineCheckBox.setChecked(sHelper.isPushToplineEnable());

        setupCheckBoxViews(layout, mPushToplineCheckBox);

        // Android 2.1対応とKindle Fire判定
        boolean isNotDroid = !API_SUPPORTS_VERSION.SUPPORTS_FROYO;

        if (isNotDroid || ToptabConstants.IS_KINDLE_FIRE) {
            // Android2.1, Kindle Fire は非表示
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * プッシュ：スポーツ（メイン） のセットアップ処理
     */
    private void setupPushSportsMainViews() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.push_sport_main_layout);
        mPushSportsMainCheckBox = (CheckBox) findViewById(R.id.push_sport_main_chk);
        // The initial state comes from the saved sports main preference; the row is then wired
        // like the others.
        mPushSportsMainCheckBox.setChecked(sHelper.isPushSportsMainEnable());

        setupCheckBoxViews(layout, mPushSportsMainCheckBox);
    }

    /**
     * プッシュ：野球 のセットアップ処理
     */
    private void setupPushSportsBaseballViews() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.push_sport_baseball_layout);
        mPushSportsBaseballCheckBox = (CheckBox) findViewById(R.id.push_sport_baseball_chk);
        // The baseball state is restored from preferences before the shared click handling is
        // attached.
        mPushSportsBaseballCheckBox.setChecked(sHelper.isPushSportsBaseballEnable());

        setupCheckBoxViews(layout, mPushSportsBaseballCheckBox);
    }

    /**
     * プッシュ：サッカー のセットアップ処理
     */
    private void setupPushSportsSoccerViews() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.push_sport_soccer_layout);
        mPushSportsSoccerCheckBox = (CheckBox) findViewById(R.id.push_sport_soccer_chk);
        // The soccer state is restored from preferences before the shared click handling is
        // attached.
        mPushSportsSoccerCheckBox.setChecked(sHelper.isPushSportsSoccerEnable());

        setupCheckBoxViews(layout, mPushSportsSoccerCheckBox);
    }

    /**
     * プッシュ：おすすめ のセットアップ処理
     */
    private void setupPushRecommendedViews() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.push_recommended_layout);
        mPushRecommendedCheckBox = (CheckBox) findViewById(R.id.push_recommended_chk);
        // The recommended state is restored from preferences before the shared click handling is
        // attached.
        mPushRecommendedCheckBox.setChecked(sHelper.isPushRecommendationEnable());

        setupCheckBoxViews(layout, mPushRecommendedCheckBox);
    }

    /**
     * 天気ローカル通知 のセットアップ処理<br/>
     * 天気速報のON/OFF状態
     */
    private void setupServiceWeatherNotificationViews() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.service_weather_notification_layout);
        weatherNotificationCheckBox = (CheckBox) findViewById(R.id.weather_notification_chk);

        // チェックステータスの復元
        boolean isCheck = sHelper.isLocalNotificationWeatherEnabled();
        // The state is restored here for the first layout pass and again in onResume to pick up
        // later changes.
        weatherNotificationCheckBox.setChecked(isCheck);

        setupCheckBoxViews(layout, weatherNotificationCheckBox);
    }

    /**
     * メール通知 のセットアップ処理<br/>
     * メール更新のON/OFF
     */
    private void setupMailViews() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.sns_mail_layout);
        CheckBox chk = (CheckBox) findViewById(R.id.sns_mail_chk);
        // The mail checkbox reflects the saved start flag; it has no field because only
        // dispatchEvent's layout id is needed later.
        chk.setChecked(sHelper.getMailNotificationStart());

        setupCheckBoxViews(layout, chk);
    }

    /**
     * メール更新間隔
     */
    private void setupMailRefresh() {
        MailCheckView = (RelativeLayout) findViewById(R.id.sns_mail_refresh_layout);
        MailRefreshValue = (TextView) findViewById(R.id.sns_mail_refresh_value);

        int period = sHelper.getMailNotificationPeriod();
        // The summary is the stored minute count followed by the fixed suffix; for example, 15
        // gives "15分ごとに通知".
        MailRefreshValue.setText(period + NOTIFY_PERIOD);

        // The activity itself is the listener, so a tap reaches onClick and then the interval
        // dialog branch of dispatchEvent.
        MailCheckView.setOnClickListener(this);

        if (!sHelper.getMailNotificationStart()) {
            MailCheckView.setEnabled(false);
        }
    }

    /**
     * YMail を入れてるかどうかでYMail関連の表示非表示切り替え
     */
    private void setupMailYMail() {
        MailYMailView = (RelativeLayout) findViewById(R.id.sns_mail_ymail_layout);
        MailYmailDetailView = (TextView) findViewById(R.id.sns_mail_ymail_detail);
        CheckBox chk = (CheckBox) findViewById(R.id.sns_mail_ymail_checked);

        PackageManager packageManager = getPackageManager();
        // A null launch intent means the package manager found no launchable YMail app; the row is
        // then hidden and gets no listener.
        Intent launchIntent = packageManager.getLaunchIntentForPackage("jp.co.weltalin.android.ymail");

        String detailText;
        if (launchIntent == null) {
            // YMail 未インストール
            MailYMailView.setVisibility(View.GONE);
        } else {
            // YMail インストール済み
            // SharedPreferencesになければデフォルトはOFF
            boolean isChk = sHelper.readBoolean(PREF_MAIL_YMAIL, false);
            chk.setChecked(isChk);
            // The detail text is chosen once from the stored flag at setup time.
            if (isChk) {
                detailText = mRes.getText(R.string.notification_sns_ymail_link_detail_on)
                                 .toString();
            } else {
                detailText = mRes.getText(R.string.notification_sns_ymail_link_detail_off)
                                 .toString();
            }
            MailYmailDetailView.setText(detailText);

            setupCheckBoxViews(MailYMailView, chk);

            if (!sHelper.getMailNotificationStart()) {
                // The link row is disabled while mail notifications are off, matching the interval
                // row.
                MailYMailView.setEnabled(false);
            }
        }
    }

    /**
     * バイブレーション通知設定のセットアップ
     */
    private void setupVibration() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.vibration_layout);
        CheckBox chk = (CheckBox) findViewById(R.id.vibration_chk);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Without vibration hardware, the view vibration_hr is hidden and no listener is attached,
        // so the checkbox is never toggled.
        if (vibrator.hasVibrator() == false) {
            findViewById(R.id.vibration_hr).setVisibility(View.GONE);
        } else {
            // The checkbox state is restored only on devices that can vibrate.
            chk.setChecked(sHelper.isVibrationEnable());

            setupCheckBoxViews(layout, chk);
        }
    }

    /**
     * CheckBoxの共通設定を行います
     */
    private void setupCheckBoxViews(RelativeLayout layout, final CheckBox chk) {
        // When a layout or checkbox id is missing from the inflated layout, the row silently gets
        // no listener.
        if (layout != null && chk != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The state before the tap is captured here, before the checkbox is flipped
                    // below.
                    final boolean isChecked = chk.isChecked();

                    // When the weather row is tapped with no location set, the checkbox is left
                    // unchanged and the location screen opens; weather is turned on later by
                    // onActivityResult.
                    if (v.getId() == R.id.service_weather_notification_layout && !WeatherUtil.hasSetting()) {
                        // 天気の地域が未設定の場合は地域設定画面に移動する
                        Intent intent = new Intent(SettingNotificationActivity.this, LocationInputActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_WEATHER);
                    } else {
                        // Taps land on the row layout, so the checkbox is flipped by hand here.
                        if (isChecked) {
                            chk.setChecked(false);
                        } else {
                            chk.setChecked(true);
                        }

                        // チェックステータスの更新
                        final boolean isEnabled = chk.isChecked();

                        // The row layout is passed on, so dispatchEvent matches layout ids rather
                        // than checkbox ids.
                        dispatchEvent(v, isEnabled);
                    }
                }
            });
        }
    }

    final void showPushProgressDialog() {
        // This guard keeps repeated start-update callbacks during one request chain from stacking
        // several dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = DialogUtil.createProgress(this, R.string.push_progress_message);
            mProgressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the interval row uses this listener, and its dispatchEvent branch ignores the
        // passed flag.
        dispatchEvent(v, true);
    }

    final void dispatchEvent(final View view, final boolean isChecked) {
        // Each branch matches one row layout id; an unmatched id does nothing.
        int id = view.getId();

        // 天気
        if (id == R.id.service_weather_notification_layout) {
            setWeatherLocalNotificationSetting(isChecked);
            // プッシュ
        } else if (id == R.id.push_topline_layout) {
            setPushToplineSetting(mPushToplineCheckBox, isChecked);
        } else if (id == R.id.push_sport_main_layout) {
            setPushSportsSetting(mPushSportsMainCheckBox, isChecked);
        } else if (id == R.id.push_sport_baseball_layout) {
            setPushSportsSetting(mPushSportsBaseballCheckBox, isChecked);
        } else if (id == R.id.push_recommended_layout) {
            setPushRecommendedSetting(mPushRecommendedCheckBox, isChecked);
        } else if (id == R.id.push_sport_soccer_layout) {
            setPushSportsSetting(mPushSportsSoccerCheckBox, isChecked);

            // メール
        } else if (id == R.id.sns_mail_layout) {
            setMailSetting(isChecked);
        } else if (id == R.id.sns_mail_refresh_layout) {
            showMailCheckTimeDialog();
        } else if (id == R.id.sns_mail_ymail_layout) {
            // The YMail link flag is saved straight to preferences with no network request.
            sHelper.writeBoolean(PREF_MAIL_YMAIL, isChecked);

            // バイブレーション
        } else if (id == R.id.vibration_layout) {
            // The vibration flag is likewise saved straight to preferences.
            sHelper.setVibrationEnable(isChecked);

        }
    }

    /**
     * 天気ローカル通知の設定処理
     *
     * @param isChecked true: ONの状態
     */
    private void setWeatherLocalNotificationSetting(final boolean isChecked) {
        // The preference is saved and the opt-in signal sent before notifications are started or
        // stopped.
        sHelper.setLocalNotificationWeatherEnabled(isChecked);
        YJASrdService.sendRdsigPushOptin("weather", isChecked);

        if (isChecked) {
            // A negative stored fetch time means none exists yet; one is generated once and then
            // kept across later off and on toggles.
            if (sHelper.getLocalNotificationWeatherFetchTime() < 0) {
                int time = WeatherLocalNotificationUtil.makeFetchTime();
                sHelper.setLocalNotificationWeatherFetchTime(time);
            }
            WeatherLocalNotificationUtil.startNotification();
        } else {
            WeatherLocalNotificationUtil.stopNotification();
        }
    }

    /**
     * プッシュ：トップライン の設定処理
     *
     * @param chk チェックボックス
     * @param isChecked チェック状態
     */
    private void setPushToplineSetting(final CheckBox chk, final boolean isChecked) {
        // When offline, a message is shown and the checkbox, already flipped by the click handler,
        // is set back to its previous state; nothing is saved or sent.
        if (!NetworkInfoUtil.isNetworkEnable(getApplicationContext())) {
            YDialogUtils.buildMessageDialog(this, R.string.msg_offline_and_changes_not_saved, null)
                        .show();
            chk.setChecked(!isChecked);
        } else {
            // The topline opt-in is sent along with the stored disaster government code.
            PushOptinProvider.setToplineOptin(isChecked, sHelper.getDisasterGovernmentCode());

            // performToken starts the request chain; the listener keeps chk and isChecked so it
            // can revert the box if the chain fails.
            PushUtils.performToken(getPushSettingListener(chk, isChecked));
        }
    }

    /**
     * プッシュ：スポーツ の設定処理
     *
     * @param chk チェックボックス
     * @param isChecked チェック状態
     */
    private void setPushSportsSetting(final CheckBox chk, final boolean isChecked) {
        if (!NetworkInfoUtil.isNetworkEnable(getApplicationContext())) {
            // The offline path mirrors the topline setter: a message is shown, the checkbox is
            // reverted and no request is made.
            YDialogUtils.buildMessageDialog(this, R.string.msg_offline_and_changes_not_saved, null)
                        .show();
            chk.setChecked(!isChecked);
        } else {
            int id = chk.getId();

            // Toggling baseball or soccer, whether on or off, sets the sports opt-in preference to
            // true; sports main does not.
            if (id == mPushSportsBaseballCheckBox.getId() || id == mPushSportsSoccerCheckBox.getId()) {
                // その他のスポーツ
                sHelper.setPushSportsOptin(true);
            }
            // The full current list of checked sports is sent, not just the one row that changed.
            PushOptinProvider.setSportsOptin(getPushSportsOptin());
            PushUtils.performToken(getPushSettingListener(chk, isChecked));
        }
    }

    /**
     * プッシュ：おすすめ の設定処理
     *
     * @param chk チェックボックス
     * @param isChecked チェック状態
     */
    private void setPushRecommendedSetting(final CheckBox chk, final boolean isChecked) {
        // The offline handling is the same as in the other push setters.
        if (!NetworkInfoUtil.isNetworkEnable(getApplicationContext())) {
            YDialogUtils.buildMessageDialog(this, R.string.msg_offline_and_changes_not_saved, null)
                        .show();
            chk.setChecked(!isChecked);
        } else {
            // The recommended opt-in takes the new state directly, then starts the same request
            // chain.
            PushOptinProvider.setRecommendationOptin(isChecked);
            PushUtils.performToken(getPushSettingListener(chk, isChecked));
        }
    }

    /**
     * メール通知の設定処理
     *
     * @param isChecked true: ONの状態
     */
    private void setMailSetting(final boolean isChecked) {
        // The dependent interval and YMail rows follow the mail switch at once.
        MailCheckView.setEnabled(isChecked);
        MailYMailView.setEnabled(isChecked);
        // The mail start flag is written under its raw key name.
        sHelper.writeBoolean("mail_notification_start", isChecked);

        if (isChecked) {
            // Turning mail on starts the check alarm; turning it off also clears any shown mail
            // notification before stopping the alarm.
            YJAMailNotificationUtils.startAlarm();
        } else {
            YJAMailNotificationUtils.cancelNotification();
            YJAMailNotificationUtils.stopAlarm();
        }
    }

    /**
     * メール更新間隔の選択ダイアログを表示します
     */
    private void showMailCheckTimeDialog() {
        // ダイアログ部品の生成
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The adapter reads the saved interval once at construction, so the radio mark shows the
        // value stored when the dialog opens.
        final MailIntervalAdapter adapter = new MailIntervalAdapter(this);
        alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The stored value comes from the values array at the tapped position, not from
                // the display text.
                String time = adapter.getValue(which);
                sHelper.setMailNotificationPeriod(time);
                // サマリー表示更新
                MailRefreshValue.setText(time + NOTIFY_PERIOD);
                // アラーム時間の再設定
                YJAMailNotificationUtils.startAlarm(YNumberUtils.parseInt(time, 15));
            }
        });
        // The positive button has a cancel label and no listener, so it only closes the dialog.
        alertDialog.setPositiveButton(R.string.common_dialog_button_cancel, null);
        alertDialog.setTitle(mRes.getText(R.string.melk_mail_refresh));
        alertDialog.show();
    }

    /**
     * 現時点で、すべてのプッシュ通知を受け取らないかどうかを判定します
     *
     * @return すべての通知を受け取らない場合は true
     */
    final boolean isCurrentPushDisable() {
        // 全てのプッシュ通知を送らないかの判定
        return !mPushToplineCheckBox.isChecked() && !mPushSportsMainCheckBox.isChecked()
                       && !mPushSportsBaseballCheckBox.isChecked() && !mPushSportsSoccerCheckBox.isChecked()
                       && !mPushRecommendedCheckBox.isChecked();
    }

    /**
     * スポーツのオプトインリクエストを取得
     *
     * @return スポーツ一覧
     */
    private ArrayList<String> getPushSportsOptin() {
        // Each checked sports box adds its key in a fixed order; for example, main and soccer
        // checked gives ["main", "soccer"], and none checked gives an empty list.
        ArrayList<String> optin = new ArrayList<String>();
        if (mPushSportsMainCheckBox.isChecked()) {
            optin.add("main");
        }
        if (mPushSportsBaseballCheckBox.isChecked()) {
            optin.add("baseball");
        }
        if (mPushSportsSoccerCheckBox.isChecked()) {
            optin.add("soccer");
        }
        return optin;
    }

    private ForegroundStoreChangeListener getPushSettingListener(final CheckBox chk,
                                                                 final boolean isChecked) {
        // One listener drives the whole push request chain; each completed step reports a store id
        // and starts the next request.
        return new ForegroundStoreChangeListener(this) {
            @Override
            protected void handleStoreStartUpdate(final int storeId) {
                // Called when any chained request starts; the guard in showPushProgressDialog
                // keeps it to a single dialog.
                showPushProgressDialog();
            }

            @Override
            protected void handleStoreFailed(final int storeId, final ErrorModel errorModel) {
                // On any failure the checkbox goes back to its state before the tap, nothing is
                // saved, and the listener is unregistered.
                chk.setChecked(!isChecked);
                ToastUtil.showApiRequestError(SettingNotificationActivity.this.getApplicationContext(),
                        R.string.msg_server_error);
                dismissPushProgressDialog(this);
            }

            @Override
            protected void handleStoreChange(final int storeId) {
                boolean isEnable;

                // オプトイン送信
                if (storeId == -905) {
                    // After store id -905 completes, the opt-in step is sent with the same
                    // listener so the chain continues.
                    PushUtils.performOptinHelper(this);
                }

                if (storeId == -907) {
                    // For store id -907, if all five push boxes are now unchecked, push is
                    // disabled and the device is re-registered; that result arrives as -906.
                    if (isCurrentPushDisable()) {
                        // すべてのプッシュ通知をおくらない場合は無効にして登録リクエスト
                        PushEnableProvider.setPushEnable(false);
                        PushUtils.performRegistrationDeviceHelper(this);
                        return;
                    }
                    // Otherwise, with at least one box still checked, the chain continues with the
                    // active-time request.
                    PushUtils.performActiveTimeHelper(this);
                }

                if (storeId == -908) {
                    // For store id -908, if push is stored as disabled, it is enabled and the
                    // device re-registered; the result arrives as -906.
                    if (!sHelper.isPushEnable()) {
                        // プッシュが無効な場合は有効にして登録リクエスト
                        PushEnableProvider.setPushEnable(true);
                        PushUtils.performRegistrationDeviceHelper(this);
                        return;
                    }
                    // When push is already enabled, -908 ends the chain: the checkbox state is
                    // saved and the listener removed.
                    successPushRequest(chk);
                    dismissPushProgressDialog(this);
                }

                // 端末登録リクエスト後処理
                if (storeId == -906) {
                    // After device registration, the provider's push-enable flag is copied into
                    // preferences before the checkbox state is saved.
                    isEnable = PushEnableProvider.getPushEnable();
                    sHelper.setPushEnable(isEnable);
                    successPushRequest(chk);
                    dismissPushProgressDialog(this);
                }
            }
        };
    }

    /**
     * プッシュ設定リクエスト成功時に設定値を保存します
     */
    final void successPushRequest(final CheckBox chk) {
        // The checkbox's current state is read here rather than the state passed when the request
        // began.
        final int id = chk.getId();
        final boolean isChecked = chk.isChecked();

        // The id selects which preference to save and which opt-in tag to send; an unknown id
        // saves nothing.
        if (id == R.id.push_topline_chk) {
            sHelper.setPushToplineEnable(isChecked);
            YJASrdService.sendRdsigPushOptin("topline", isChecked);
        } else if (id == R.id.push_sport_main_chk) {
            sHelper.setPushSportsMainEnable(isChecked);
            YJASrdService.sendRdsigPushOptin("sprots", isChecked);
        } else if (id == R.id.push_sport_baseball_chk) {
            sHelper.setPushSportsBaseballEnable(isChecked);
            YJASrdService.sendRdsigPushOptin("baseball", isChecked);
        } else if (id == R.id.push_sport_soccer_chk) {
            sHelper.setPushSportsSoccerEnable(isChecked);
            YJASrdService.sendRdsigPushOptin("soccer", isChecked);
        } else if (id == R.id.push_recommended_chk) {
            sHelper.setPushRecommendationEnable(isChecked);
            YJASrdService.sendRdsigPushOptin("recommend", isChecked);
        }
    }

    /**
     * ProgressDialog を破棄します.
     */
    final void dismissPushProgressDialog(final ForegroundStoreChangeListener listen) {
        // The dialog is dismissed and the listener removed from all four store ids, on both the
        // success and failure paths, so a finished chain gets no more callbacks.
        DialogUtil.dismissProgress(mProgressDialog);
        DataStoreReceiver.removeListener(-905, listen);
        DataStoreReceiver.removeListener(-907, listen);
        DataStoreReceiver.removeListener(-908, listen);
        DataStoreReceiver.removeListener(-906, listen);
    }

    /**
     * メール更新間隔ダイアログのAdapter
     */
    public static class MailIntervalAdapter extends BaseAdapter {
        /**
         * Kept to read resources and create the inflater in the constructor.
         */
        private final Context mContext;
        private final LayoutInflater mInflater;
        /** 表示画面の文字列群 */
        private final String[] mEntries;
        /** 設定値の文字列群 */
        private final String[] mValues;
        /** 既存の設定値 */
        private final String mSaveValue;

        /** 更新間隔（分） */
        private final int[] mInterval = { 5, 10, 15, 30, 45, 60 };

        /**
         * コンストラクタ
         *
         * @param context
         */
        public MailIntervalAdapter(final Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);

            final Resources resources = mContext.getResources();
            // The entries and values arrays are parallel: position i in one matches position i in
            // the other, and getCount uses the entries length.
            mEntries = resources.getStringArray(R.array.config_notification_mail_check_interval);
            mValues = resources.getStringArray(R.array.config_notification_mail_check_interval_values);

            // The saved interval string, with "15" when none is stored, is used only to mark the
            // selected radio button.
            mSaveValue = SettingNotificationActivity.sHelper.readString("mail_notification_period", "15");
        }

        @Override
        public int getCount() {
            // The number of rows equals the number of display entries.
            return mEntries.length;
        }

        @Override
        public Object getItem(final int position) {
            // Returns the display text, not the stored value.
            return mEntries[position];
        }

        @Override
        public long getItemId(final int position) {
            // A row's id is its position.
            return position;
        }

        /**
         * 表示中の item値を取得
         */
        public String getValue(final int position) {
            // Returns the stored value string at the same position as the shown entry.
            return mValues[position];
        }

        /**
         * 指定位置の更新間隔（分）を取得
         */
        public int getColorIconRes(final int position) {
            // Looks up the minute table by position; for example, position 2 gives 15, and any
            // position past 5 throws.
            return mInterval[position];
        }

        /**
         * 指定した位置にあるデータを表示するためのViewを取得します。
         *
         * @param position アイテムがアダプタのデータセット内にある位置
         * @param convertView 画面更新の再利用 View
         * @param parent Viewグループ
         * @return position で位置にある アイテムのビュー
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // A new row view is inflated only when no recycled view is given; otherwise the holder
            // stored in its tag is reused.
            ViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.settings_mailinterval_item, parent, false);
                holder = new ViewHolder();
                holder.txtTitle = TextView.class.cast(view.findViewById(R.id.txt_sub_title));
                holder.radioBtn = RadioButton.class.cast(view.findViewById(R.id.radioButton_selected));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.txtTitle.setText(mEntries[position]);

            // The radio is cleared first because a recycled view may still be checked from another
            // position.
            holder.radioBtn.setChecked(false);
            // The saved value is compared as a string; if it matches no entry in the values array,
            // no radio is checked.
            if (mValues[position].equals(mSaveValue)) {
                holder.radioBtn.setChecked(true);
            }

            return view;
        }

        /**
         * メール更新間隔ダイアログのHolder
         */
        static class ViewHolder {
            /** 分 */
            TextView txtTitle;

            /** ラジオボタン */
            RadioButton radioBtn;
        }
    }
}
