/*
 * Search settings screen with four toggle rows (suggestions, history suggestions, voice search,
 * Yahoo suggestion) and one row that clears search history. Each row's click reaches
 * dispatchEvent, which picks the action by view id. Toggles flip their checkbox and save the new
 * value under a fixed preference key. The clear row shows a confirmation dialog whose listener
 * deletes all history. Turning history suggestions off, or clearing history, also blanks the
 * stored last search query.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;

public class SettingSearchActivity extends Activity implements OnClickListener {

    /**
     * Static helper used both to seed the checkboxes and to persist every change.
     */
    private static final YJASharedPreferencesHelper sHelper = YJASharedPreferencesHelper
            .getInstance();

    private Resources mRes;

    private static final String EXTRA_FROM_HOME = "extra_from_home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the setup calls, which look up their rows with findViewById.
        setContentView(R.layout.toptab_layout_setting_search);

        // リソースの取得
        mRes = getResources();
        if (mRes == null) {
            finish();
        }
        setTitle(mRes.getText(R.string.setting_headline_search));

        // Each toggle row gets its own flipping listener; only the clear row uses this activity's
        // onClick.
        setupTypeSupportViews();
        setupSeachHistoryViews();
        setupVoiceSearchViews();
        setupYahooSeachViews();
        setupDeleteSearchHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-adjusts the window height after every resume and every configuration change.
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
    }

    /**
     * Used from the settings screen, always with fromHome false.
     */
    public static void startActivityFromSetting(Activity activity) {
        startActivity(activity, false);
    }

    public static void startActivity(Activity activity, boolean fromHome) {
        Intent intent = new Intent(YJAApplication.getAppContext(),
                SettingSearchActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        activity.startActivity(intent);
    }

    /**
     * 候補表示設定
     */
    private void setupTypeSupportViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_search_typesupport_layout);
        final CheckBox box = (CheckBox) findViewById(R.id.setting_dispatch_search_typesupport_checkbox);
        // Each checkbox starts from its saved preference value, so the screen opens showing the
        // stored state.
        box.setChecked(sHelper.getSearchSuggestEnabled());

        setupCheckBoxViews(layout, box);
    }

    /**
     * 履歴候補表示設定
     */
    private void setupSeachHistoryViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_search_history_layout);
        final CheckBox box = (CheckBox) findViewById(R.id.setting_dispatch_search_history_checkbox);
        box.setChecked(sHelper.getSearchHistoryEnabled());

        setupCheckBoxViews(layout, box);
    }

    /**
     * 音声設定
     */
    private void setupVoiceSearchViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_search_voice_layout);
        final CheckBox box = (CheckBox) findViewById(R.id.setting_dispatch_search_voice_checkbox);
        box.setChecked(sHelper.getSearchVoiceEnabled());

        setupCheckBoxViews(layout, box);
    }

    /**
     * Yahooサジェスト設定
     */
    private void setupYahooSeachViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_search_change_yahoo_layout);
        final CheckBox box = (CheckBox) findViewById(R.id.setting_dispatch_search_change_yahoo_checkbox);
        box.setChecked(sHelper.getSearchChangeYahoo());

        setupCheckBoxViews(layout, box);
    }

    /**
     * 検索履歴削除
     */
    private void setupDeleteSearchHistory() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_dispatch_search_history_clear_layout);
        layout.setOnClickListener(this);
    }

    private void setupCheckBoxViews(RelativeLayout layout,
            final CheckBox box) {
        // If either view is missing, the row is left without a listener.
        if (layout != null && box != null) {
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (box.isChecked()) {
                        box.setChecked(false);
                    } else {
                        box.setChecked(true);
                    }
                    // The box is flipped before dispatch, so dispatchEvent receives the new state:
                    // an unchecked box becomes checked and true is saved.
                    dispatchEvent(v, box.isChecked());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the clear row reaches this; true just fills the parameter and the clear branch
        // ignores it.
        dispatchEvent(v, true);
    }

    final void dispatchEvent(View v, boolean isChecked) {
        final int id = v.getId();
        if (id == R.id.setting_dispatch_search_typesupport_layout) {
            // 候補表示設定保存
            sHelper.writeBoolean("search_suggest", isChecked);

        } else if (id == R.id.setting_dispatch_search_history_layout) {
            // 履歴候補表示設定保存
            sHelper.writeBoolean("search_history", isChecked);
            // Only on switching off: unchecking history suggestions saves false under
            // "search_history" and then sets the last query to an empty string. Switching on
            // leaves the last query untouched.
            if (!isChecked) {
                // OFF
                // 履歴の前回検索未完了ｷｰﾜｰﾄﾞの削除
                sHelper.setSearchLastQuery("");
            }

        } else if (id == R.id.setting_dispatch_search_voice_layout) {
            // 音声設定保存
            sHelper.writeBoolean("search_voice", isChecked);

        } else if (id == R.id.setting_dispatch_search_change_yahoo_layout) {
            // Yahooサジェスト設定保存
            sHelper.writeBoolean("search_change_yahoo",
                    isChecked);
        } else if (id == R.id.setting_dispatch_search_history_clear_layout) {
            // 検索履歴削除
            onClickSearchHistoryClear();
        }
    }

    /**
     * 履歴削除
     */
    private void onClickSearchHistoryClear() {
        // ダイアログ表示
        DialogInterface.OnClickListener lisn = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                performClearSearchHistory();
            }
        };

        // Clearing runs only through the supplied positive listener. It deletes every stored
        // search history entry and then empties the last query.
        YJADialogUtils
                .showAlertComfirmDialog(this, getString(R.string.dialog_button_clear),
                        R.string.message_delete_searchhistory, lisn, null);
    }

    /**
     * 個人情報 履歴の削除
     */
    final void performClearSearchHistory() {
        // 履歴をすべて削除
        YJADataSearchHistory.deleteAll();
        // 前回検索の未完了ｷｰﾜｰﾄﾞの削除
        sHelper.setSearchLastQuery("");
    }
}
