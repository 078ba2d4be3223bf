/*
 * Settings screen for the in-app browser's privacy data. Each row is a RelativeLayout whose click
 * ends in dispatchEvent, which picks an action by the row's view id. Rows that clear data
 * (cookies, cache, web history, location permissions, form data) first show a confirmation dialog,
 * and only that dialog's listener runs the matching perform method. The one toggle row, form
 * saving, flips its checkbox and writes the new state both to the shared preferences helper and to
 * YCBSettings. Clear rows use the activity itself as listener, so they reach dispatchEvent with a
 * fixed true that only the toggle branch reads.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import jp.co.weltalin.android.common.browser.YCBSettings;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataWebHistoryStore;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.yconnect.DeleteTokenActivity;

public class SettingPrivacyActivity extends Activity implements OnClickListener {

    /**
     * Process-wide preferences helper held statically, so the initial checkbox state and later
     * writes go through the same instance.
     */
    private static final YJASharedPreferencesHelper sHelper = YJASharedPreferencesHelper
            .getInstance();

    private Resources mRes;

    /**
     * Intent extra key under which startActivity stores the fromHome flag.
     */
    private static final String EXTRA_FROM_HOME = "extra_from_home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the setup calls below, since each one looks up its row
        // with findViewById and calls methods on the result.
        setContentView(R.layout.toptab_layout_setting_privacy);

        // リソースの取得
        mRes = getResources();
        if (mRes == null) {
            finish();
        }
        setTitle(mRes.getText(R.string.preference_group_title_browser));

        // Each setup call binds one row; only the form-save row gets its own toggling listener,
        // and the rest share this activity's onClick.
        setupBrowserCookieViews();
        setupBrowserCacheViews();
        setupBrowserHistoryViews();
        setupBrowserGeoViews();
        setupBrowserFormSaveViews();
        setupBrowserFormDataDelViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Window height is adjusted on every resume and again after each configuration change,
        // such as rotation, so the window follows the current screen size.
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
    }

    /**
     * Entry point used from the settings screen; it always passes fromHome as false.
     */
    public static void startActivityFromSetting(Activity activity) {
        startActivity(activity, false);
    }

    public static void startActivity(Activity activity, boolean fromHome) {
        // The intent is built with the application context but launched through the caller
        // activity's startActivity.
        Intent intent = new Intent(YJAApplication.getAppContext(),
                SettingPrivacyActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        activity.startActivity(intent);
    }

    /**
     * ブラウザ設定の個人情報削除
     */
    private void setupBrowserCookieViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_broswer_clear_cookie_layout);
        layout.setOnClickListener(this);
    }

    /**
     * ブラウザのキャッシュ削除
     */
    private void setupBrowserCacheViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_broswer_clear_cache_layout);
        layout.setOnClickListener(this);
    }

    /**
     * 履歴のクリア
     */
    private void setupBrowserHistoryViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_broswer_clear_history_layout);
        layout.setOnClickListener(this);
    }

    /**
     * 位置情報のデータ削除
     */
    private void setupBrowserGeoViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_broswer_clear_geo_layout);
        layout.setOnClickListener(this);
    }

    /**
     * フォームデータの保存 on/off
     */
    private void setupBrowserFormSaveViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_broswer_save_form_layout);
        final CheckBox box = (CheckBox) findViewById(R.id.setting_dispatch_broswer_save_form_checkbox);
        // Seeded from the stored preference so the box shows the saved state before any click.
        box.setChecked(sHelper.getBrowserFormSaveData());

        setupCheckBoxViews(layout, box);
    }

    /**
     * フォームデータ削除
     */
    private void setupBrowserFormDataDelViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_broswer_clear_form_layout);
        layout.setOnClickListener(this);
    }

    private void setupCheckBoxViews(RelativeLayout layout,
            final CheckBox box) {
        // If either view is missing, no listener is set and the row ignores taps.
        if (layout != null && box != null) {
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle first, then report the new state: a checked box becomes unchecked,
                    // dispatchEvent receives false, and false is saved.
                    if (box.isChecked()) {
                        box.setChecked(false);
                    } else {
                        box.setChecked(true);
                    }
                    dispatchEvent(v, box.isChecked());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Clear rows carry no checkbox, so true only fills the parameter; their branches in
        // dispatchEvent ignore it.
        dispatchEvent(v, true);
    }

    final void dispatchEvent(View v, boolean isChecked) {
        final int id = v.getId();
        // Ids not listed here fall through with no action. In the form-save branch the preference
        // is written under "browser_save_form" first and then applied to YCBSettings, so the
        // browser setting matches the stored value.
        if (id == R.id.setting_dispatch_broswer_clear_cookie_layout) {
            // ブラウザCookie削除
            onClickBrowserClearCookie();
        } else if (id == R.id.setting_dispatch_broswer_clear_cache_layout) {
            // ブラウザキャッシュ削除
            onClickBrowserClearCache();
        } else if (id == R.id.setting_dispatch_broswer_clear_history_layout) {
            // ブラウザ履歴削除
            onClickBrowserClearHistory();
        } else if (id == R.id.setting_dispatch_broswer_clear_geo_layout) {
            // ブラウザ位置情報削除
            onClickBrowserClearGeo();
        } else if (id == R.id.setting_dispatch_broswer_save_form_layout) {
            // フォーム保存
            sHelper.writeBoolean("browser_save_form", isChecked);
            // 続けて設定値を設定
            YCBSettings.getInstance().setSaveFormData(isChecked);
        } else if (id == R.id.setting_dispatch_broswer_clear_form_layout) {
            // フォーム削除
            onClickBrowserClearForm();
        }
    }

    /**
     * Cookie
     */
    private void onClickBrowserClearCookie() {
        // ダイアログ表示
        DialogInterface.OnClickListener lisn = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                performClearCookie();
            }
        };

        // Only a positive listener is supplied and null is passed for the other, so declining runs
        // no clearing code here.
        YJADialogUtils.showAlertComfirmDialog(this, getString(R.string.dialog_button_clear),
                R.string.message_delete_cookie, lisn, null);
    }

    /**
     * Cache
     */
    private void onClickBrowserClearCache() {
        // ダイアログ表示
        DialogInterface.OnClickListener lisn = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // performClearCache creates a temporary WebView only to call clearCache(true),
                // which also removes disk cache files, and destroys it right after.
                performClearCache();
            }
        };

        YJADialogUtils.showAlertComfirmDialog(this, getString(R.string.dialog_button_clear),
                R.string.message_delete_cache, lisn, null);
    }

    /**
     * WebHistory
     */
    private void onClickBrowserClearHistory() {
        // ダイアログ表示
        DialogInterface.OnClickListener lisn = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                performClearWebHistory();
            }
        };

        // History clearing deletes every entry in YJADataWebHistoryStore.
        YJADialogUtils.showAlertComfirmDialog(this, getString(R.string.dialog_button_clear),
                R.string.message_delete_history, lisn, null);
    }

    /**
     * Geo
     */
    private void onClickBrowserClearGeo() {
        // ダイアログ表示
        DialogInterface.OnClickListener lisn = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                performClearGeo();
            }
        };

        YJADialogUtils.showAlertComfirmDialog(this, getString(R.string.dialog_button_clear),
                R.string.message_delete_geo, lisn, null);
    }

    /**
     * Form
     */
    private void onClickBrowserClearForm() {
        // ダイアログ表示
        DialogInterface.OnClickListener lisn = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                performClearForm();
            }
        };

        YJADialogUtils.showAlertComfirmDialog(this, getString(R.string.dialog_button_clear),
                R.string.message_delete_form, lisn, null);
    }

    /**
     * Clear Cookie
     */
    final void performClearCookie() {
        // CookieSyncManagerの生成
        CookieSyncManager.createInstance(getApplicationContext());
        // Cookie削除
        CookieManager cookieManager = CookieManager.getInstance();
        // createInstance above must run before CookieSyncManager.getInstance is used for sync. The
        // sync call then writes the cookie removal through to storage.
        cookieManager.removeAllCookie();
        // Cookie保存
        CookieSyncManager.getInstance().sync();

        // YConnect
        Intent intent = new Intent(this, DeleteTokenActivity.class);
        // Clearing cookies also resets account-related state: DeleteTokenActivity is launched, the
        // mail alarm and notification are stopped, and the steps below reset Ymobile data.
        startActivity(intent);

        // アラームストップ
        YJAMailNotificationUtils.stopAlarm();
        // Ymailメールを非表示
        YJAMailNotificationUtils.cancelNotification();

        // Ymobileクリア
        DataUpdaterService.performQuriosityWithoutLogin(true);
        DataUpdaterService.performPushOptionLogout();
        // Stored Ymobile values are cleared after the DataUpdaterService calls.
        sHelper.clearYmobile();
    }

    /**
     * Clear Cache
     */
    final void performClearCache() {
        // Webビューを生成
        WebView webView = new WebView(this);
        // キャッシュクリア
        webView.clearCache(true);
        // Webビューの破棄
        webView.destroy();
    }

    /**
     * Clear WebHistory
     */
    final void performClearWebHistory() {
        // 履歴を削除
        YJADataWebHistoryStore.deleteAll();
    }

    /**
     * Clear Geo
     */
    final void performClearGeo() {
        // 位置情報の設定削除
        YCBSettings.getInstance().clearLocationAccess(this.getApplicationContext());
    }

    /**
     * Clear Form
     */
    final void performClearForm() {
        // Context
        Context context = this.getApplicationContext();
        // WebViewDatabase
        WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(context);

        // 入力フォームデータの削除
        YCBSettings.getInstance().clearFormData(context);

        // Webビューを生成
        WebView webView = new WebView(this);
        // 入力フォームデータの削除
        webView.clearFormData();
        // Webビューの破棄
        webView.destroy();

        // オートコンプリートのクリア
        webViewDatabase.clearUsernamePassword();
        // The WebViewDatabase handle obtained at the top removes both saved site logins and HTTP
        // authentication credentials. Form data itself was cleared earlier, through YCBSettings
        // and through a throwaway WebView that is destroyed right after use.
        webViewDatabase.clearHttpAuthUsernamePassword();
    }
}
