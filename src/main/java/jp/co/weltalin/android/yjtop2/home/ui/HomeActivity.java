/*
 * Serves as the app's home screen: onCreate sets up a process-wide analytics session manager, a
 * receiver that closes the screen on a slide-search opt-in broadcast, the terms-agreement gate,
 * push registration and first-boot or normal-boot setup, and then routes the launching intent
 * through showContent. On each resume not caused by a push, onResume runs daily reporting and feed
 * reloads through DataUpdaterService, and starts a version check service; the first such resume
 * also runs the preference migrations in bootVersionUpgrade. Most methods share state kept in
 * mPreferenceHelper. mInitialized separates the first resume from later ones, and
 * reloadDataUpdateService reads it before onResume sets it. A login re-prompt dialog is tracked in
 * mLoginAlertDialog and dismissed with a cookie logout if the screen stops while it is open.
 */
package jp.co.weltalin.android.yjtop2.home.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.co.weltalin.android.common.YNumberUtils;
import jp.co.weltalin.android.common.agreementlib.YJAgreementHelper;
import jp.co.weltalin.android.common.browser.YCBSettings;
import jp.co.weltalin.android.common.versioncheck.YVersionCheckService;
import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.toptab.autobackup.AutoBackupUtils;
import jp.co.weltalin.android.toptab.pim.util.WeatherLocalNotificationUtil;
import jp.co.weltalin.android.toptab.pim.util.WeatherUtil;
import jp.co.weltalin.android.toptab.search.ui.ToptabSearchActivity;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.browser.YJAMiniBrowserActivity;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.module.topics.YJAMainTopicsListActivity;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJACleanupViewUtils;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop.utils.YJADistribusionUtils;
import jp.co.weltalin.android.yjtop.utils.YJAInstalledStrageCheck;
import jp.co.weltalin.android.yjtop.utils.YJALauncherHelper;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop.utils.YJAPackageInfoUtils;
import jp.co.weltalin.android.yjtop.utils.YJAPreferredCheckUtils;
import jp.co.weltalin.android.yjtop.utils.YJAShortcutUtils;
import jp.co.weltalin.android.yjtop2.ad.AdHelper;
import jp.co.weltalin.android.yjtop2.common.UrlLauncher;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.provider.BuzzWordProvider;
import jp.co.weltalin.android.yjtop2.provider.LookHardAtProvider;
import jp.co.weltalin.android.yjtop2.provider.QuriosityProvider;
import jp.co.weltalin.android.yjtop2.push.PushUtils;
import jp.co.weltalin.android.yjtop2.receiver.PushTokenListener;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;
import jp.co.weltalin.android.yjtop2.utils.BrowserActivityUtil;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;
import jp.co.weltalin.android.yjtop2.utils.ImageCache;
import jp.co.weltalin.android.yjtop2.yconnect.InvisibleWebViewActivity;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

public class HomeActivity extends Activity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Static, so it is created once per process by the first onCreate and reused by later
     * instances; setBCookie does nothing until that has happened.
     */
    private static SmartSensorManager sSmartSensorManager;

    /** YConnect 再ログイン時のダイアログ. */
    AlertDialog mLoginAlertDialog;

    /** YConnect 再ログイン同期が開始された場合True. */
    public boolean mIsLoginSyncStarted;

    /** GCMリスナー. */
    ForegroundStoreChangeListener mPushAllDayListener = new ForegroundStoreChangeListener(this) {
        @Override
        protected void handleStoreStartUpdate(int operationId) {
        }

        // Only two operation ids are acted on and any other id is ignored. After -908 the all-day
        // push flag is stored as enabled, so later calls to setPushAllDay stop requesting a token.
        @Override
        protected void handleStoreChange(int operationId) {
            if (operationId == -905) {
                PushUtils.performActiveTimeHelper(this);
            } else if (operationId == -908) {
                mPreferenceHelper.setPushAllDayEnable(true);
            }
        }

        @Override
        protected void handleStoreFailed(int operationId, ErrorModel error) {
        }
    };


    /**
     * Rebuilt on each non-push resume from the current distribution code.
     */
    private Intent mVersionCheckServiceIntent;

    /**
     * Stays false until the first non-push onResume. reloadDataUpdateService reads it before it is
     * set, so that first reload takes the full-refresh branch.
     */
    private boolean mInitialized = false;

    /** スライド検索の初回オプトイン完了を受け取るIntentFilter */
    private IntentFilter mRequestFilter = new IntentFilter();

    /** スライド検索の初回オプトイン完了を受け取るBROADCAST. */
    private BroadcastReceiver mReciever;

    /**
     * Assigned in onCreate; the listener, receiver and dialog callbacks all read it, so none of
     * them may run before onCreate.
     */
    YJASharedPreferencesHelper mPreferenceHelper;

    private AdHelper mAdInstance = null;
    /**
     * True only when reloadDataUpdateService ran a full refresh during the current resume; each
     * non-push resume resets it before reloading.
     */
    private boolean mHasReloaded = false;

    /**
     * Callback fired from AggreementListener.onAgree after the user accepts the terms; it is
     * registered through setOnAgreementClickListener.
     */
    public interface OnAgreementClickListener {
        void onAgree();
    }

    OnAgreementClickListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cookies passed here come from whichever instance creates the manager first; later
        // instances update them only through setBCookie.
        if (sSmartSensorManager == null) {
            sSmartSensorManager = new SmartSensorManager(this, "yjapp_tab",
                    AdSdkHelper.getBCookie(this.getApplicationContext()), CookieUtil.getYahooCookieRemoveBCookie());
        }
        // Paired with endApplicationSession in onDestroy, while startSession and endSession follow
        // onStart and onStop.
        sSmartSensorManager.startApplicationSession();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mPreferenceHelper = YJASharedPreferencesHelper.getInstance();

        // スライド検索の初回オプトイン完了で終了するBROADCAST
        mReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other action delivered to this receiver is ignored.
                if ("jp.co.weltalin.android.yjtop.ACTION_SLIDE_SEARCH_FIRST_OPTIN_FINISHED".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        mRequestFilter.addAction("jp.co.weltalin.android.yjtop.ACTION_SLIDE_SEARCH_FIRST_OPTIN_FINISHED");
        // Registered once per instance here and unregistered in onDestroy.
        registerReceiver(mReciever, mRequestFilter);

        // 特定の配布元では初回起動時に利用規約の同意を求める
        if (!mPreferenceHelper.getFirstBootFinished()) {
            YJADistribusionUtils util = new YJADistribusionUtils();
            String frCode = util.getFrCode("");
            // This check runs only while first boot is unfinished. For the listed distribution
            // codes, permission is reset to false, so the agreement dialog further down is shown
            // on the first launch.
            if ("mvasmmp".equals(frCode)
                    || "lenovo_2015jul".equals(frCode)
                    || "lenovo_2015sep".equals(frCode)
                    || "lenovo_2016jan".equals(frCode)
                    || "lenovo_2016apr".equals(frCode)
                    || "lenovo_2016oct".equals(frCode)
                    || "asus_2016apr".equals(frCode)
                    || "asus_2016jul".equals(frCode)
                    || "ymgdz".equals(frCode)
                    || "nec_2015jul".equals(frCode)
                    || "nec_2016jun".equals(frCode)) {
                mPreferenceHelper.setAppPermission(false);
            }
        }

        Intent intent = getIntent();
        // Without permission, GCM registration is deferred until AggreementListener.onAgree. A
        // launch from a push also skips it here.
        if (mPreferenceHelper.hasAppPermission()) {
            boolean isPushLaunched = intent.getBooleanExtra("EXTRA_BY_PUSH", false);
            if (!isPushLaunched) {
                PushUtils.registerGCMClient(getApplicationContext());
            }
        }

        // Assistの開始を送る
        String action = intent.getAction();
        if ("android.intent.action.ASSIST".equals(action)) {
            YJASrdService.sendSrdAssistStartYJApp();
        }

        // bootFirst sets the first-boot flag itself, so it runs on one launch and every later
        // launch takes bootNormal.
        if (mPreferenceHelper.getFirstBootFinished()) {
            bootNormal();
        } else {
            bootFirst();
        }

        if (mPreferenceHelper.isSlideSearchEnable()) {
            startService(new Intent(getApplicationContext(), SlideSearchService.class));
        }

        // Shown after the boot steps. Disagreeing finishes the activity, and agreeing stores the
        // permission.
        if (!mPreferenceHelper.hasAppPermission()) {
            YJAgreementHelper.show(this, new AggreementListener());
        }

        // Skipped when the activity is recreated from saved state, so a restored screen does not
        // open the browser or search screen for the same intent a second time.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }
    }

    /**
     * onAgree stores the permission, performs the GCM registration that onCreate skipped, and then
     * forwards to mListener if one is set.
     */
    private class AggreementListener implements YJAgreementHelper.OnAggreementListener {
        @Override
        public void onDisagree() {
            HomeActivity.this.finish();
        }

        @Override
        public void onAgree() {
            mPreferenceHelper.setAppPermission(true);
            PushUtils.registerGCMClient(getApplicationContext());
            if (mListener != null) mListener.onAgree();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Also reached from onCreate on a fresh start, so showContent handles both the launching
        // intent and later ones.
        showContent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sSmartSensorManager.startSession("home");
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsManager.sendStartSession(getApplicationContext());

        Intent intent = getIntent();
        // The push flag is consumed once: clearing it on the intent lets the next resume run the
        // normal resume work.
        if (intent.getBooleanExtra("EXTRA_BY_PUSH", false)) {
            intent.putExtra("EXTRA_BY_PUSH", false);
        } else {

            // 2回以降起動で初めて実行される処理
            afterInitialBooting();

            // 1日一回起動で実行される処理
            bootAfterDay();

            // Reset before reloading so that hasReloaded reflects only this resume.
            mHasReloaded = false;
            // On the first resume, bootVersionUpgrade and the full reload run before mInitialized
            // becomes true. Moving that assignment earlier would send the first reload down the
            // timed branch instead.
            if (!mInitialized) {
                // バージョンアップ時の処理(初回表示時のみ)
                bootVersionUpgrade();

                // フィードの更新。本通信。
                reloadDataUpdateService(null);

                mInitialized = true;

                // PUSH同時配信を受信予約
                setPushAllDay();
            } else {
                // Later resumes reload (fully only once the configured elapse has passed) and also
                // run the storage check.
                reloadDataUpdateService(null);

                // ストレージ容量チェック
                YJAInstalledStrageCheck.sdCheck(this, mPreferenceHelper);
            }

            // Android Update
            YJADistribusionUtils util = new YJADistribusionUtils();

            // The update file name carries the distribution code returned by getFrCode("-").
            String url = String.format("http://cdn.example/dl/yjtop_tab/android/update%s.xml", util.getFrCode("-"));
            mVersionCheckServiceIntent = YVersionCheckService.getServiceIntent(getApplicationContext(), url);
            startService(mVersionCheckServiceIntent);

        } // end if - push
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // mIsLoginSyncStarted may be set by bootVersionUpgrade during onResume, so it stays true
        // only until this point of the same resume.
        mIsLoginSyncStarted = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // LookHardAtのデータをDBへ書き出す
        LookHardAtProvider.exportToDatabase();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping while the re-login dialog is open is treated like cancelling it: the dialog is
        // dropped and the login cookies are cleared.
        if (mLoginAlertDialog != null && mLoginAlertDialog.isShowing()) {
            mLoginAlertDialog.dismiss();
            mLoginAlertDialog = null;

            // 再ログイン時のダイアログを表示中に画面が止まった場合
            YJAYConnect.logoutCookie(this);
        }

        // Ends the home session opened in onStart.
        sSmartSensorManager.endSession();
    }

    @Override
    protected void onDestroy() {
        // The application session opened in onCreate is ended before super.onDestroy.
        sSmartSensorManager.endApplicationSession();
        super.onDestroy();

        // Releases the ad web view when an ad helper is held.
        if (mAdInstance != null) {
            mAdInstance.cleanAdWebView();
            mAdInstance = null;
        }
        // テンポラリーキャッシュのセッション切れチェック
        ImageCache.removeExpireCache();

        // レシーバの開放
        unregisterReceiver(mReciever);

        // Viewの解放
        YJACleanupViewUtils.cleanupView(findViewById(R.id.all_layout));
    }

    /**
     * 初回起動時のみ実行.
     */
    private void bootFirst() {
        // The browser activity component is disabled on the first launch only; bootNormal enables
        // it again on the next launch.
        BrowserActivityUtil.setBrowserActivityEnabled(getApplicationContext(), false);
        // アトリビューション
        AdManager adManager = new AdManager(this);

        try {
            // Failures of the conversion call are only logged, so first-boot setup continues.
            adManager.sendConversion("http://promo.example/yjapp/init/");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // ショートカットを設置
        if (Build.VERSION.SDK_INT < 14) {
            // A launcher shortcut is created only on platform versions below API 14.
            YJAShortcutUtils.makeAppliShortcut(this, getString(R.string.app_name), R.drawable.icon);
        }
        int version = YJAPackageInfoUtils.getVersionCode(getApplicationContext());

        // フラグのセット
        mPreferenceHelper.setFirstBootFinished(true);
        // Storing the current version here means the first resume's bootVersionUpgrade sees equal
        // codes and runs no migrations.
        mPreferenceHelper.setBeforeVersionCode(version);

        mPreferenceHelper.setHomeBootTime(System.currentTimeMillis());

        // 自動バックアップ
        Context context = this.getApplicationContext();
        AutoBackupUtils autoBackupUtils = AutoBackupUtils.getInstance();
        // If the backup flag is already set, preferences are restored; otherwise the flag is set,
        // so a later first boot will restore.
        if (autoBackupUtils.getAutoBackupFlag(context)) {
            autoBackupUtils.restorePreferences(context);
        } else { // FIXME: 初回起動とアップグレードかによって処理を分けたい
            autoBackupUtils.setAutoBackupFlag(context);
        }
    }

    /**
     * 初回起動以外のすべての起動で毎回実行.
     */
    private void bootNormal() {
        // Undoes the disable done by bootFirst; the component is only written when it is currently
        // off.
        if (!BrowserActivityUtil.isBrowserActivityEnabled(getApplicationContext())) {
            BrowserActivityUtil.setBrowserActivityEnabled(getApplicationContext(), true);
        }
    }

    /**
     * バージョンアップ時に毎回実行.<br>
     * プリファレンスのマイグレーション
     */
    private void bootVersionUpgrade() {
        int version = YJAPackageInfoUtils.getVersionCode(getApplicationContext());
        int beforeVersionCode = mPreferenceHelper.getBeforeVersionCode();

        // A stored code of 0 skips every migration and leaves the stored code unchanged.
        if (beforeVersionCode != 0) {
            // Each block tests the old code on its own, so one upgrade runs every step that
            // applies, in order. For example, old 70 to new 1040 runs the <72, <77, <80, <1006,
            // <1010, <1011, <1012, <1018, <1025 and <1035 steps and the >=1040 step, but not <59,
            // <67, <68 or <69.
            if (version > beforeVersionCode) {
                // アップデート時
                if (beforeVersionCode < 59) {
                    // Buzzレーダーのデータを削除する
                    BuzzWordProvider.clear();
                    mPreferenceHelper.clearBuzzData();

                    mPreferenceHelper.setDataCacheTime(-801, 0L);

                }
                if (beforeVersionCode < 67) {
                    mPreferenceHelper.clearKiipSettings();
                }
                if (beforeVersionCode < 68) {
                    mPreferenceHelper.clearLocalNotificationSetting();
                }

                if (beforeVersionCode < 69) {
                    mPreferenceHelper.migratePushSettings();
                }
                if (beforeVersionCode < 72) {
                    mPreferenceHelper.setPushSportsOptin(false);
                }
                if (beforeVersionCode < 77) {
                    mPreferenceHelper.clearMenuTabCheckedId();
                }
                if (beforeVersionCode < 80) {
                    mPreferenceHelper.setSlideSearchTabMoved(false);
                    mPreferenceHelper.clearSlideSearchTabUpDownGuideSettings();
                }
                if (beforeVersionCode < 1006) {
                    mPreferenceHelper.clearPushStartAndEndHourSettings();
                }
                if (beforeVersionCode < 1010) {
                    mPreferenceHelper.setPushSportsOptin(false);
                }
                if (beforeVersionCode < 1011) {
                    // Login sync starts only when the YConnect state says logged out but the
                    // cookie says logged in. It opens the authorization URI in an invisible web
                    // view and sets mIsLoginSyncStarted.
                    if (!YJAYConnect.isLogin() && CookieUtil.isLogin()) {
                        mIsLoginSyncStarted = true;
                        // ユーザーのログイン状態を同期
                        Uri url = YJAYConnect.generateAuthorizationUri("none");
                        Intent intent = new Intent(this, InvisibleWebViewActivity.class);
                        intent.setData(url);
                        startActivity(intent);
                    }
                }
                // 天気情報の設定があれば引き継ぐようにする
                if (beforeVersionCode < 1012) {
                    // Weather notification is switched on only when a weather setting already
                    // exists; the fetch time is computed once and stored before notifications
                    // start.
                    if (WeatherUtil.hasSetting()) {
                        // 天気のローカル通知を有効にする
                        mPreferenceHelper.setLocalNotificationWeatherEnabled(true);

                        // 取得時刻を決定
                        int fetchTime = WeatherLocalNotificationUtil.makeFetchTime();
                        mPreferenceHelper.setLocalNotificationWeatherFetchTime(fetchTime);

                        WeatherLocalNotificationUtil.startNotification();
                    }
                }
                if (beforeVersionCode < 1018) {
                    // 特定の配布元ではPush設定のオプトアウトを引き継ぐ
                    YJADistribusionUtils util = new YJADistribusionUtils();
                    String frCode = util.getFrCode("");
                    // The three opt-out migrations run only for these two distribution codes,
                    // while migratePushOptin and the login popup reset run for all.
                    if ("lenovo_2014oct".equals(frCode) || "nec_2014oct".equals(frCode)) {
                        mPreferenceHelper.migratePushToplineOptout();
                        mPreferenceHelper.migratePushSportsMainOptout();
                        mPreferenceHelper.migrateVibrationOptout();
                    }

                    mPreferenceHelper.migratePushOptin();
                    mPreferenceHelper.setNextLoginPopupTime(0L);
                }

                if (beforeVersionCode < 1025) {
                    mPreferenceHelper.setNextLoginPopupTime(0L);
                }
                if (beforeVersionCode < 1035) {
                    mPreferenceHelper.setHomeBootTime(System.currentTimeMillis());
                }

                // 自動バックアップの値の移行
                if (version >= 1040) {
                    AutoBackupUtils utils = AutoBackupUtils.getInstance();
                    utils.migrateAutoBackup(getApplicationContext());
                }

                // Recording the new version keeps these migrations from repeating on the next
                // launch; the plugin alert check follows.
                mPreferenceHelper.setBeforeVersionCode(version);

                // アップグレード時にブラウザプラグインの設定状態を表示する
                showBrowserPluginAlertDialog();
            }
        }
    }

    /**
     * pushの設定.<br>
     * いずれかのPushが有効で、終日配信が未設定なら設定を送る
     */
    private void setPushAllDay() {
        // Runs on the background handler. A token is requested only when at least one of the four
        // push categories is on and all-day delivery is not yet enabled; mPushAllDayListener then
        // receives the result.
        YJABackgroundHandler.execute(new Runnable() {

            @Override
            public void run() {
                boolean needSend = false;

                if (mPreferenceHelper.isPushToplineEnable()) {
                    needSend = true;
                }

                if (mPreferenceHelper.isPushSportsMainEnable()) {
                    needSend = true;
                }

                if (mPreferenceHelper.isPushSportsBaseballEnable()) {
                    needSend = true;
                }

                if (mPreferenceHelper.isPushSportsSoccerEnable()) {
                    needSend = true;
                }

                if (needSend) {
                    if (!mPreferenceHelper.isPushAllDayEnable()) {
                        PushUtils.performToken(mPushAllDayListener);
                    }
                }
            }

        });
    }

    /**
     * フラッシュプラグイン警告.
     *
     */
    private void showBrowserPluginAlertDialog() {
        // Shown at most once: only if it has not been shown, the named package is installed and
        // the browser plugin state is "OFF". The flag is stored right after showing.
        if (!mPreferenceHelper.getBrowserPluginAlertShowed()
                && YJALauncherHelper.hasApp(getApplicationContext(), "com.adobe.flashplayer")
                && "OFF".equals(YCBSettings.getInstance().getPluginState())) {
            (new AlertDialog.Builder(this))
                    .setTitle(R.string.main_menu_browser_setting)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.browser_plugin_alert)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            mPreferenceHelper.setBrowserPluginAlertShowed(true);
        }
    }


    /**
     * 1日1回起動の場合の処理.
     *
     */
    private void bootAfterDay() {
        long nowTime = System.currentTimeMillis();
        // 86400000 ms is 24 hours. afterInitialBooting runs first in onResume, so on the first v2
        // resume the boot time is now and the daily report is skipped; a resume at T+25h after
        // boot time T sends it and moves the boot time to now.
        if (nowTime > mPreferenceHelper.getBootTime() + 86400000L) {
            // 1日ごとに送信
            sendSrdSettingState();
            sendPushSetting();
            mPreferenceHelper.setBootTime(nowTime);
        } else if (!mPreferenceHelper.isPushRegisteredApi() && GCMRegistrar.isRegistered(getApplicationContext())) {
            sendPushSetting();
        }
    }

    /**
     * 1日1回起動時に送信される.<br>
     * ユーザの状態を送信
     */
    private void sendSrdSettingState() {
        // YIDの状態を送信する。
        YJASrdService.sendRdsigSettingYid();

        // メールの未読通知の状況を送信する。
        YJASrdService.sendRdsigSettingMail();

        // PIMの表示/非表示の設定状況を送信する。
        YJASrdService.sendRdsigSettingPim();

        // 検索機能を送る。
        YJASrdService.sendRdsigSettingSearch();

        // ブラウザ状態を送る。
        YJASrdService.sendRdsigSettingBrowser();

        // 天気情報のローカル通知の設定状態を送る。
        YJASrdService.sendRdsigSettingWeatherLocalnotification();

        // 通知の設定状態を送る。
        YJASrdService.sendRdsigSettingNotification();

        // Quriosityの設定状態を送る。
        YJASrdService.sendRdsigQuriosityEnable();
    }

    /**
     * 1日1回起動時に送信される.
     */
    private void sendPushSetting() {
        // Uses the shared listener from PushTokenListener, not mPushAllDayListener, so the all-day
        // handling above is not triggered.
        PushUtils.performToken(PushTokenListener.getPushTokenListener());
    }

    private void afterInitialBooting() {
        // v2対応での初回起動
        // 2回目以降起動の処理とは別に切り出す
        if (!mPreferenceHelper.getFirstBootFinishedV2()) {
            // Runs once: the flag keeps later resumes from resetting the boot time.
            mPreferenceHelper.setFirstBootFinishedV2(true);
            mPreferenceHelper.setBootTime(System.currentTimeMillis());
        }
    }

    /**
     * コンテンツ表示.
     *
     * @param intent
     */
    private void showContent(Intent intent) {
        // Routes by intent action; an action matching none of the branches does nothing.
        String action = intent.getAction();
        if ("jp.co.weltalin.android.yjtop.ACTION_SHOW_TOPICS_LIST".equals(action)) {
            YJAMainTopicsListActivity.start(this, 0);
            YJASrdService.sendSrdHomeModule(getApplicationContext(), 1, -1);
        } else if ("jp.co.weltalin.android.yjtop.ACTION_SHOW_CONTENT".equals(action) ||
                "jp.co.weltalin.android.yjtop.ACTION_SHOW_TOPICS".equals(action)) {
            // トップ or トピックスに起因するコンテンツ表示
            showActionContent(intent);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            // 外部リンク表示
            String link = intent.getData().toString();
            // Two deep links are matched exactly: one only sends a report and the other opens
            // search. Any other link goes to showActionBrowser.
            if (link.equals("yahoojapan://home/top")) {
                // RD送出
                final String url
                        = "http://rdsig.example/tablet/app/android/yjapp/top/deeplink/yahoojapan/RV=1/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
                YJASrdService.sendRdWithCookie(url);
            } else if (link.equals("yjand://search")) {
                ToptabSearchActivity.start(this, 7);
            } else {
                showActionBrowser(intent);
            }
        } else if (Intent.ACTION_SEARCH_LONG_PRESS.equals(action)) {
            // 検索ボタン長押しからの検索起動
            ToptabSearchActivity.start(this, 2);
        } else if ("android.search.action.GLOBAL_SEARCH".equals(action)) {
            // グローバル検索からの起動
            ToptabSearchActivity.start(this, 4);

        } else if ("jp.co.weltalin.android.yjtop.ACTION_SLIDE_START_HOME".equals(action)) {
            // スライド版からの起動
            YJAAdSdkUtil.sendPvCount("2080285865");
        }
    }

    /**
     * ブラウザ表示.
     *
     * @param intent
     */
    private void showActionBrowser(Intent intent) {
        // First reports the launch source chosen by the package extra, then opens the URI through
        // UrlLauncher and falls back to the tab browser when launch returns false.
        if (intent.hasExtra("jp.co.weltalin.android.yjtop.EXTRA_START_BROWSER_PACKAGE")) {
            String target = intent.getStringExtra("jp.co.weltalin.android.yjtop.EXTRA_START_BROWSER_PACKAGE");
            if (TextUtils.equals(target, YJAMailNotificationUtils.class.getName())) {
                // メールからの起動
                YJASrdService.sendSrdMailBrowserStart();
                YJAAdSdkUtil.sendPvCount("2080282893");
            } else if (TextUtils.equals(target, WeatherLocalNotificationUtil.class.getName())) {
                // 天気ローカル通知からの起動
                YJASrdService.sendRdsigLocalnotificationWeatherOpened();
            } else {
                // ウィジェットブラウザからの起動
                YJAAdSdkUtil.sendPvCount("2080282962");
                YJASrdService.sendSrdWidgetBrowserStart();
            }
        } else {
            // デフォルトブラウザからの起動
            YJAAdSdkUtil.sendPvCount("2080282892");
            sendSrdDefault();
        }

        Uri data = intent.getData();
        if (!UrlLauncher.launch(data)) {
            YJATabBrowserActivity2.start(this, data);
        }
    }

    /**
     * デフォルトブラウザ利用状況.
     *
     */
    private void sendSrdDefault() {
        // デフォルトブラウザの判定
        // デフォルトブラウザからの起動か、他のアプリからの起動かの管理をする
        Context context = getApplicationContext();
        // Tells whether this package is the preferred browser, so the report separates launches
        // made as the default browser from launches by other apps.
        boolean isDefault = YJAPreferredCheckUtils.isDefault(context, getPackageName());
        YJASrdService.sendSrdBrowserStart(isDefault);
    }

    /**
     * コンテンツ表示.
     *
     * @param intent
     */
    private void showActionContent(Intent intent) {
        Uri data = intent.getData();

        List<String> pathSegments = data.getPathSegments();
        // The path needs at least three segments; a non-numeric segment parses as 0. For example,
        // the path /g/12/345 gives groupId 12 and articleId 345.
        int groupId = YNumberUtils.parseInt(pathSegments.get(1), 0);
        int articleId = YNumberUtils.parseInt(pathSegments.get(2), 0);

        List<YJAModArticle> articles = YJADataArticleStore.getMediafeedArticles(groupId);

        // With no articles for the group, nothing is opened and no widget report is sent.
        if (articles != null) {
            // 一致するIDからmodArticleを探す
            YJAModArticle article = null;
            // Linear search that keeps the first article whose id matches.
            for (int i = 0, size = articles.size(); i < size; i++) {
                YJAModArticle a = articles.get(i);
                if (a.id == articleId) {
                    article = a;
                    break;
                }
            }

            // ウィジェットからのRD送出判定
            Bundle bundle = intent.getExtras();
            // The widget report is sent whenever extras exist, even if no article matches. An
            // EXTRA_TYPE of 2, 4 or 16 maps to a letter; any other value, including 0 when the key
            // is absent, sends an empty string.
            if (bundle != null) {
                String bf = "";
                int type = bundle.getInt("EXTRA_TYPE");
                switch (type) {
                    case 2:
                        bf = "B";
                        break;
                    case 4:
                        bf = "S";
                        break;
                    case 16:
                        bf = "T";
                        break;
                }
                YJASrdService.sendSrdWidget(groupId, bf);
            }

            // 該当する記事がない
            if (article == null) {
                return;
            }

            // An article with a non-empty description opens in the mini browser; one without opens
            // in the tab browser.
            if (article.description.length > 0) {
                // 本文があれば、ミニブラウザ
                YJAMiniBrowserActivity.start(this, article.id, article.url, article.title,
                        false, groupId);
            } else {
                // タブブラウザ
                YJATabBrowserActivity2.start(this, article.url);

            }
        }
    }

    private void reloadDataUpdateService(List<Integer> sectionIds) {
        boolean isEnable = mPreferenceHelper.getReloadStartEnabled();
        // The first call always performs a full refresh and starts the elapse timer.
        if (!mInitialized) {
            // 初回実行。サービス起動
            DataUpdaterService.performAllData();
            mHasReloaded = true;
            mPreferenceHelper.setReloadStartTime(System.currentTimeMillis());
        } else {
            if (isEnable) {
                // アップデートの権限あり
                long start = mPreferenceHelper.getReloadStartTime();

                // milisecondに変換
                long allowTime = mPreferenceHelper.getReloadElapse() * 1000 * 60;
                long currentTime = System.currentTimeMillis() - start;

                // The elapse is converted to milliseconds. For example, an elapse of 30 gives
                // 1,800,000 ms, so a resume 40 minutes after the last full refresh triggers
                // another one and resets the timer. A negative difference, as after a clock moved
                // backwards, also forces a full refresh.
                if (currentTime > allowTime || currentTime < 0) {
                    // Allow auto-reloadだった、かつ、経過時間を超えたら、強制的にすべてを更新する
                    DataUpdaterService.performAllData();
                    mHasReloaded = true;
                    mPreferenceHelper.setReloadStartTime(System.currentTimeMillis());
                    return;
                }
            }

            // When no full refresh is due, any given mediafeed sections are refreshed, and then
            // the three fixed sections are refreshed.
            if (sectionIds != null && sectionIds.size() > 0) {
                DataUpdaterService.performMediafeedSectionIds(sectionIds);
            }

            DataUpdaterService.performSectionId(-102);
            DataUpdaterService.performSectionId(-10006);
            DataUpdaterService.performSectionId(-10004);
        }
    }

    /**
     * Static, so it can be called without an instance; it does nothing until the first onCreate
     * has created the manager.
     */
    public static void setBCookie(String bcookie) {
        if (sSmartSensorManager != null) {
            sSmartSensorManager.setBCookie(bcookie);
            if (QuriosityProvider.getQuriosityArticles().getStatus() == 2) {
                // オプトイン済みなら
                DataUpdaterService.performSectionId(-805);
            }
        }
    }

    /**
     * 初期化済みならTrueを返す.
     *
     * @return
     */
    protected final boolean isInitialized() {
        return mInitialized;
    }

    /**
     * True only when the current resume ran a full refresh.
     */
    protected final boolean hasReloaded() {
        return mHasReloaded;
    }

    /**
     * ログインダイアログ  表示.
     */
    protected void showLoginAlert(String title, String msg) {
        // Keeps at most one re-login dialog and none while the activity is finishing.
        if (isFinishing() || (mLoginAlertDialog != null && mLoginAlertDialog.isShowing())) {
            return;
        }

        AlertDialog.Builder builder = YJADialogUtils.createBuilder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.main_bt_login),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // ログイン
                        mLoginAlertDialog = null;
                        // Clears the dialog reference before starting login with request code
                        // 1061.
                        YJAYConnect.login(HomeActivity.this, 1061);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling logs out the cookies, the same as onStop does for an open dialog.
                mLoginAlertDialog = null;

                // ログインしないが選ばれたのでログアウトします
                YJAYConnect.logoutCookie(HomeActivity.this);
            }
        });
        mLoginAlertDialog = builder.create();
        // Touches outside the dialog do not cancel it, but the back key still does, because the
        // builder is cancelable.
        mLoginAlertDialog.setCanceledOnTouchOutside(false);
        mLoginAlertDialog.show();
    }

    public void setOnAgreementClickListener(OnAgreementClickListener listener) {
        // Replaces any earlier listener; it is invoked only after the user agrees to the terms.
        mListener = listener;
    }
}
