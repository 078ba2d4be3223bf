/*
 * Reads and writes the app's key-value settings through one eagerly built shared instance, with
 * each accessor mapping a stored key to a typed value and a fixed default returned when the key is
 * absent. Single values go through the inherited read and write helpers, while grouped changes
 * such as weather, TV location or topics time stage several puts or removes on one editor and
 * publish them together with applyOrCommit or commit. onUpdate drops outdated keys when the stored
 * version changes, and clearAll wipes a fixed list of keys plus the separate auto-backup store.
 * Weather location writes also copy address and coordinates into that backup helper. Several keys
 * are a prefix joined with an id, giving per-widget, per-section and per-article values.
 */
package jp.co.weltalin.android.yjtop.preferences;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.co.weltalin.android.common.YDisplayUtils;
import jp.co.weltalin.android.common.YNumberUtils;
import jp.co.weltalin.android.toptab.ToptabConstants;
import jp.co.weltalin.android.toptab.autobackup.AutoBackupPreferenceHelper;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.YJAConstants;
import jp.co.weltalin.android.yjtop.utils.YJADistribusionUtils;
import jp.co.weltalin.android.yjtop2.model.BuzzModel;

/**
 * Declares no mutable state of its own; every value lives in the parent's backing preferences, so
 * separate calls on the shared instance see each other's writes once they are applied.
 */
public class YJASharedPreferencesHelper extends YJASharedPreferencesHelperParent {

	/**
	 * Passed to the parent constructor as the current schema version; onUpdate only recognises
	 * this exact number as newVersion, so raising it without adding a matching switch case makes
	 * onUpdate throw.
	 */
	private static final int VERSION = 1001;
	/**
	 * Created in the static initializer, so YJAApplication.getAppContext() must already return the
	 * application context the first time this class is loaded; every caller then shares this
	 * single instance.
	 */
	private static final YJASharedPreferencesHelper sInstance = new YJASharedPreferencesHelper();

	/**
	 * Returns the same instance on every call, with no lazy creation or locking involved.
	 */
	public static YJASharedPreferencesHelper getInstance() {
		return sInstance;
	}

	/**
	 * Private so that the static field stays the only instance; the context and VERSION are handed
	 * to the parent, which owns the preferences file.
	 */
	private YJASharedPreferencesHelper() {
		super(YJAApplication.getAppContext(), VERSION);
	}

	/**
	 * Nothing has to be seeded on first creation, because every getter supplies its own default
	 * for a missing key.
	 */
	@Override
	protected void onCreate() {
		//Do nothing
	}

	/**
	 * Migration entry point for a stored version that differs from VERSION.
	 */
	@Override
	protected void onUpdate(int oldVersion, int newVersion) {

		// Only newVersion equal to VERSION is handled; any other value reaches the default branch
		// and throws IllegalStateException, so a version bump needs a new case here.
		switch (newVersion) {
		case VERSION:
			// Example: upgrading from 1 runs removeFrCode and then the key cleanup, since 1 is at
			// most 999; upgrading from 1000 skips both steps and changes nothing.
			if (oldVersion == 1) {
				YJADistribusionUtils utils = new YJADistribusionUtils();
				utils.removeFrCode();
			}
			// Runs for every handled upgrade and decides for itself, from oldVersion, whether any
			// keys are dropped.
			onUpgrade2To1k(oldVersion);
			break;
		default:
			throw new IllegalStateException("WRITE CODES FOR DATABASE MIGRATION");
		}

	}

	/**
	 * Removes keys that older stored versions used and the current code no longer expects to be
	 * present.
	 */
	private void onUpgrade2To1k(int oldVersion) {
		// Only versions up to 999 are cleaned; all removals share one editor and are published by
		// a single applyOrCommit, so a half-finished cleanup is never visible to readers.
		if (oldVersion <= 999) {
			final SharedPreferences.Editor ed = getPreferenceEditor();
			ed.remove("buzz_data");
			ed.remove("buzz_ascending_data");
			ed.remove("buzz_scroll_data");
			ed.remove("mail_count");
			ed.remove("weather_url");
			ed.remove("content_tab_selected_section_id");
			// Cache times are stored per section under data_cache_time_ plus the id, for example
			// data_cache_time_5, so every id in the array needs its own remove.
			for (int sectionId : YJAConstants.GROUP_SECTION_ARRAY_ALL) {
				ed.remove("data_cache_time_" + sectionId);
			}
			applyOrCommit(ed);
		}
	}

	/** Clear all shared preference setting. */
	@Override
	public void clearAll() {
        // The auto-backup store is cleared and its flag set before the main preferences are
        // touched; otherwise the address and coordinates copied there by setWeatherSetting would
        // remain in the backup after the reset.
        final AutoBackupPreferenceHelper backup = new AutoBackupPreferenceHelper(YJAApplication.getAppContext());
        backup.clear();
        backup.setAutoBackupFlag();

        // All removals below are staged on this one editor and take effect only at the final
        // commit. Keys that are not listed, such as uuid, the widget_section_id_ entries or
        // version_before_boot, survive a full clear.
        final SharedPreferences.Editor ed = getPreferenceEditor();
		ed.remove("reload_start");
		ed.remove("reload_elapse");
		ed.remove("search_suggest");
		ed.remove("search_history");
		ed.remove("search_voice");
		ed.remove("browser_lock");
		ed.remove("browser_menu");
		ed.remove("browser_save_form");
		ed.remove("help_startup");
		ed.remove("srd_referer");
		ed.remove("vibration");
		ed.remove("mail_notification_period");
		ed.remove("mail_notification_start");
		ed.remove("yjnotification_enable");
		ed.remove("push_topline_enable");
		ed.remove("push_sports_main_enable");
		ed.remove("push_sports_baseball_enable");
		ed.remove("push_sports_soccer_enable");
		ed.remove("push_all_day_enable");
		ed.remove("push_start_hour");
		ed.remove("push_end_hour");
		ed.remove("push_registered_api");
		ed.remove("push_sports_optin");
		ed.remove("push_recommendation_enable");
		ed.remove("widget_color");
		ed.remove("widget_update_period");
		ed.remove("browser_open_new_window");
		ed.remove("browser_open_last_window");
		ed.remove("schedule_cache_expire_check_time");
		ed.remove("pickup_backgruond_image_path");
		ed.remove("search_change_yahoo");
		ed.remove("search_change_yahoo_is_optin");
		ed.remove("browser_result_move_home");
		ed.remove("browser_window_url_list");
        // data_cache_time
		for (int sectionId : YJAConstants.GROUP_SECTION_ARRAY_ALL) {
			ed.remove("data_cache_time_" + sectionId);
		}
		// Top Info
		ed.remove("home_has_new_app");
		ed.remove("home_has_new_service");
		ed.remove("service_list_rss_last_build_date");
		// Weather
        ed.remove("weather_area_code");
        ed.remove("weather_pref_code");
        ed.remove("weather_address");
        ed.remove("weather_latitude");
        ed.remove("weather_longitude");
        ed.remove("weather_location");
        ed.remove("weather_url");
        ed.remove("weather_data_tomorrow");
		// Disaster
        ed.remove("disaster_government_code");
        ed.remove("disaster_address");
		// Fortune
        ed.remove("fortune_ac");
        ed.remove("fortune_totalpoint");
        ed.remove("fortune_url");
        ed.remove("fortune_day");
		// Mail
        ed.remove("mail_count");
        ed.remove("mail_account");
        ed.remove("mail_app_cooperation_dialog");
        ed.remove("mail_app_cooperation_status");
		// Edit/Resrt Content
        ed.remove("edit_content_data");
        ed.remove("help_startup");
		ed.remove("storage_check");
		ed.remove("search_change_yahoo");
		ed.remove("search_change_yahoo_is_optin");
		ed.remove("first_boot_finished");
		ed.remove("browser_plugin_alert_showed");
		ed.remove("tv_lineup_selected_location_id");
		ed.remove("tv_lineup_selected_location_name");
		ed.remove("slide_search");
		ed.remove("slide_search_first_settings_finished");
		ed.remove("slide_search_suggest");
		ed.remove("slidesearch_optin_time");
		ed.remove("slidesearch_active_time");
		ed.remove("slidesearch_tab_moved");
		ed.remove("slidesearch_guide_move");
		ed.remove("slidesearch_tab_location");
		ed.remove("slidesearch_tab_location_x");
		ed.remove("slidesearch_enquete_showing");
		ed.remove("slidesearch_select_tag_disabled_count");
		ed.remove("pref_quriosity_enable");

		// User Contents 
		for (int sectionId : YJAConstants.GROUP_SECTION_ARRAY_USER_CONTENTS_ALL) {
			ed.remove("user_contents_expand_flag_" + sectionId);
		}

		ed.remove("point_balance");

		ed.remove("ymobile_subscrib_status");

		ed.remove("transit_diainfo_prefecture");

		ed.remove("yc_access_token");

		ed.remove("home_next_login_popup");
		ed.remove("quriosity_next_login_appeal");

		ed.remove("npb_team");
		ed.remove("npb_team_name");
		ed.remove("npb_game");
		ed.remove("npb_game_read");

		ed.remove("local_notification_weather_enabled");
		ed.remove("local_notification_weather_fetch_time");
		ed.remove("local_notification_weather_popup");

		ed.remove("setting_popup_next_time");
		// Covers the second section array that shares the data_cache_time_ prefix; an id present
		// in both arrays is simply removed twice, which has no further effect.
		for (int sectionId : ToptabConstants.GROUP_SECTION_ARRAY_ALL) {
			ed.remove("data_cache_time_" + sectionId);
		}

		ed.remove("ymobile_packet_charge_connected_time");
		ed.remove("ymobile_subscrib_status");

		ed.remove("search_last_query");

		// Uses the synchronous commit instead of applyOrCommit, so the cleared state has been
		// written before clearAll returns; the boolean result of commit is ignored.
		ed.commit();

	}

	/**
	 * Auto reload at start counts as enabled until the user stores false.
	 */
	public boolean getReloadStartEnabled() {
		return readBoolean("reload_start", true);
	}

	/**
	 * Reads help_startup, a flag kept apart from first_boot_finished, which getFirstBootFinishedV2
	 * reads; clearAll resets both to their false default.
	 */
	public boolean getFirstBootFinished() {
		// ini run
		return readBoolean("help_startup", false);
	}

	public void setFirstBootFinished(boolean flag) {
		// ini run
		writeBoolean("help_startup", flag);
	}

	/**
	 * The interval is stored as a string with default "15"; a stored value that is not a decimal
	 * integer makes Integer.parseInt throw NumberFormatException.
	 */
	public int getReloadElapse() {
		final String elapse = readString("reload_elapse", "15");
		return Integer.parseInt(elapse);
	}

	public boolean getSearchSuggestEnabled() {
		return readBoolean("search_suggest", true);
	}

	public boolean getSearchHistoryEnabled() {
		return readBoolean("search_history", true);
	}

	public boolean getSearchVoiceEnabled() {
		return readBoolean("search_voice", true);
	}

	/**
	 * Returns one of the ActivityInfo screen orientation constants; the default
	 * SCREEN_ORIENTATION_UNSPECIFIED means no lock is stored.
	 */
	public int getBrowserLock() {
		return readInt("browser_lock", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Flips between unlocked and locked to the orientation the display has at the moment of the
	 * call.
	 */
	public void toggleBrowserLock() {
		final int lock = getBrowserLock();
		if (lock == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			// In portrait this stores SCREEN_ORIENTATION_PORTRAIT, otherwise LANDSCAPE; any stored
			// locked value, whichever direction, becomes UNSPECIFIED on the next call.
			if (YDisplayUtils.isPortrait(getContext())) {
				writeInt("browser_lock", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				writeInt("browser_lock", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			writeInt("browser_lock", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public int getBrowserMenu() {
		return readInt("browser_menu", 1);
	}

	/**
	 * Builds the menu resource name from the stored index, so the default 1 looks up
	 * yja_menu_browser_1 in this package; Resources.getIdentifier returns 0 when no menu of that
	 * name exists.
	 */
	public int getBrowserMenuRes() {
		final int menu = getBrowserMenu();
		return getContext().getResources().getIdentifier("yja_menu_browser_" + menu, "menu",
                getContext().getPackageName());
	}

	/**
	 * The index must match an existing yja_menu_browser_ menu resource, or getBrowserMenuRes
	 * yields 0.
	 */
	public void setBrowserMenu(int index) {
		writeInt("browser_menu", index);
	}

	/**
	 * Returns a new mutable list on each call, so callers can change it without touching stored
	 * data until they call setBrowserWindowUrlList.
	 */
	public List getBrowserWindowUrlList() {
		final List urlList = new ArrayList();
		final String source = readString("browser_window_url_list", null);
		if (source != null) {
			// TextUtils.split on the stored tab-joined string; an empty stored string gives an
			// empty array and so an empty list, and a missing key skips the split.
			urlList.addAll(Arrays.asList(TextUtils.split(source, "\t")));
		}

		return urlList;
	}

	public void setBrowserWindowUrlList(List urlList) {
		// Entries are joined with tabs, so ["a", "b"] is stored as "a\tb"; an entry that itself
		// contains a tab would come back split into two entries.
		final String source = TextUtils.join("\t", urlList);
		writeString("browser_window_url_list", source);
	}

	public boolean isBrowserResultMoveHome() {
		return readBoolean("browser_result_move_home", false);
	}

	public void setBrowserResultMoveHome(boolean moveHome) {
		writeBoolean("browser_result_move_home", moveHome);
	}

	public boolean getBrowserFormSaveData() {
		return readBoolean("browser_save_form", true);
	}

	public void setBrowserOpenNewWindow(boolean isNew) {
		writeBoolean("browser_open_new_window", isNew);
	}

	public boolean isBrowserOpenNewWindow() {
		// A missing key means new windows open by default.
		return readBoolean("browser_open_new_window", true);
	}

	/**
	 * Stored window position, 0 when nothing is saved.
	 */
	public int getBrowserLastWindow() {
		return readInt("browser_open_last_window", 0);
	}

	public void setBrowserLastWindow(int position) {
		writeInt("browser_open_last_window", position);
	}

	/**
	 * Defaults to false until setSrdInst stores a value; clearAll does not list this key, while it
	 * does remove the referrer.
	 */
	public boolean getSrdInst() {
		return readBoolean("srd_inst", false);
	}

	public void setSrdInst(boolean inst) {
		writeBoolean("srd_inst", inst);
	}

	public String getSrdReferrer() {
		// Null when no referrer has been stored.
		return readString("srd_referer", null);
	}

	public void setSrdReferrer(String referrer) {
		writeString("srd_referer", referrer);
	}

	/**
	 * Kept under cache_expire_check_time, which is not among the keys clearAll removes, so this
	 * time survives a full clear.
	 */
	public long getCacheExpireCheckTime() {
		return readLong("cache_expire_check_time", 0);
	}

	public void setCacheExpireCheckTime(long time) {
		writeLong("cache_expire_check_time", time);
	}

	public boolean getMailNotificationStart() {
		return readBoolean("mail_notification_start", true);
	}

	/**
	 * Stored as a string by setMailNotificationPeriod, default "15"; a non-numeric stored string
	 * makes parseInt throw NumberFormatException.
	 */
	public int getMailNotificationPeriod() {
		return Integer.parseInt(readString("mail_notification_period", "15"));
	}

	public void setMailNotificationPeriod(String period) {
		writeString("mail_notification_period", period);
	}

	/**
	 * One key per widget, widget_section_id_ plus the widget id, so widget 7 uses
	 * widget_section_id_7.
	 */
	public void setWidgetSectionId(int appWidgetId, int sectionId) {
		writeInt("widget_section_id_" + appWidgetId, sectionId);
	}

	/**
	 * Returns -1 when the widget has no stored section, for example after removeWidgetSectionId.
	 */
	public int getWidgetSectionId(int appWidgetId) {
		return readInt("widget_section_id_" + appWidgetId, -1);
	}

	public void removeWidgetSectionId(int appWidgetId) {
		remove("widget_section_id_" + appWidgetId);
	}
	/**
	 * 時間合わせ実行必要かどうかのフラグ
	 */
	public boolean getWidgetAlarmFlag() {
		return readBoolean("widget_alarm_flag", false);
	}

	/**
	 * 時間合わせの必要性を指定します
	 * @param flag
	 */
	public void setWidgetAlarmFlag(boolean flag) {
		writeBoolean("widget_alarm_flag", flag);
	}

	public String getWidgetColor() {
		// Color is stored as a string with default "white".
		return readString("widget_color", "white");
	}

	public void setWidgetColor(String type) {
		writeString("widget_color", type);
	}

	/**
	 * 更新間隔を取得します
	 *
	 * @return 指定時間が不正な場合は15分を返します
	 */
	public long getWidgetUpdatePeriod() {
		// The period is stored as a string; 900000 is both the default when the key is missing and
		// the fallback passed to YNumberUtils.parseLong for a stored value it cannot parse.
		final String time = readString("widget_update_period", "900000");
		return YNumberUtils.parseLong(time, 900000);
	}

	/**
	 * ウィジェットの更新時間を取得します
	 */
	public long getWidgetUpdateTime() {
		return readLong("widget_update_time", 0);
	}

	/**
	 * ウィジェットの更新時間を指定します
	 */
	public void setWidgetUpdateTime(long time) {
		writeLong("widget_update_time", time);
	}

	public boolean getWidgetReloadFlag(int appWidgetId) {
		// ウィジェットごとに指定可能
		return readBoolean("widget_reload" + appWidgetId, false);
	}

	public void setWidgetReloadFlag(int appWidgetId, boolean flag) {
		writeBoolean("widget_reload" + appWidgetId, flag);
	}

	/**
	 * ウィジェットのアップデートダイアログフラグ
	 */
	public boolean isVerUpDialogFlag(int version) {
		// One flag per version number, key versionup_dialog plus the version, so a dialog shown
		// for one version does not mark any other version as shown.
		return readBoolean("versionup_dialog" + version, false);
	}

	/**
	 * ウィジェットのアップデートダイアログ
	 */
	public void setVerUpDialogFlag(int version, boolean value) {
		writeBoolean("versionup_dialog" + version, value);
	}

	/**
	 * 初期化フラグ
	 */
	public boolean isInitFlag() {
		return readBoolean("misc_init", false);
	}

	/**
	 * 初期化フラグ
	 */
	public void setInitFlag(boolean value) {
		writeBoolean("misc_init", value);
	}

	/**
	 * ストレージチェック
	 */
	public boolean isHelpStorageCheckFinished() {
		// False until setHelpStorageCheckFinished stores true; clearAll removes the key again.
		return readBoolean("storage_check", false);
	}

	/**
	 * ストレージチェック
	 */
	public void setHelpStorageCheckFinished(boolean value) {
		writeBoolean("storage_check", value);
	}

	public boolean isSlideSearchEnable() {
		return readBoolean("slide_search", false);
	}

	public void setSlideSearchEnable(boolean enabled) {
		writeBoolean("slide_search", enabled);
	}

	public boolean isSlideSearchFirstSettingsFinished() {
		return readBoolean("slide_search_first_settings_finished", false);
	}

	public void setSlideSearchFirstSettingsFinished(boolean finished) {
		writeBoolean("slide_search_first_settings_finished", finished);
	}

	public boolean isSuggestSlideSearchShowed() {
		return readBoolean("slide_search_suggest", false);
	}

	public void setSuggestSlideSearchShowed() {
		// Can only set the flag to true; it returns to false only when clearAll removes
		// slide_search_suggest.
		writeBoolean("slide_search_suggest", true);
	}

	// モバイルサブスクライバか否か(ログイン必須)
	public void setYmobileSubscriber(boolean isSubscriber) {
		writeBoolean("ymobile_subscrib_status", isSubscriber);
	}
	public boolean isYmobileSubscriber() {
		return readBoolean("ymobile_subscrib_status", false);
	}

	// モバイル ステータス取得APIのパケット定額オプション設定状態の取得時間
	public void setYmobilePacketMileageConnectedTime(long time) {
		writeLong("ymobile_packet_charge_connected_time", time);
	}

	public long getYmobilePacketMileageConnectedTime() {
		return readLong("ymobile_packet_charge_connected_time", 0);
	}

	/**
	 * モバイル関連の設定情報をクリアします
	 */
	public void clearYmobile() {
		// Removes the same two keys that clearAll removes for the packet time and subscriber
		// status, and commits synchronously so both are gone before the method returns.
		final SharedPreferences.Editor ed = getPreferenceEditor();
		ed.remove("ymobile_packet_charge_connected_time");
		ed.remove("ymobile_subscrib_status");
		ed.commit();
	}

	public boolean isVibrationEnable() {
		return readBoolean("vibration", true);
	}

	public void setVibrationEnable(boolean isEnable) {
		writeBoolean("vibration", isEnable);
	}

	public boolean getMailAppCooperationStatus() {
		return readBoolean("mail_app_cooperation_status", false);
	}

	public void setMailAppCooperationStatus(boolean status) {
		writeBoolean("mail_app_cooperation_status", status);
	}

	public boolean isMailAppCooperationDialog() {
		return readBoolean("mail_app_cooperation_dialog", false);
	}

	public void setMailAppCooperationDialog(boolean isShown) {
		writeBoolean("mail_app_cooperation_dialog", isShown);
	}

	public long getWidgetLongAdCheckTime() {
		// Zero when no check time has been stored; the two following ad times work the same way
		// under their own keys.
		return readLong("widget_long_ad_time", 0);
	}

	public void setWidgetLongAdCheckTime(long time) {
		writeLong("widget_long_ad_time", time);
	}

	public long getWidgetShortAdCheckTime() {
		return readLong("widget_short_ad_time", 0);
	}

	public void setWidgetShortAdCheckTime(long time) {
		writeLong("widget_short_ad_time", time);
	}

	public long getWidgetTopicsAdCheckTime() {
		return readLong("widget_topics_ad_time", 0);
	}

	public void setWidgetTopicsAdCheckTime(long time) {
		writeLong("widget_topics_ad_time", time);
	}

	public void setTopicsNotificationStart(boolean isEnable) {
		writeBoolean("topics_notification_start", isEnable);
	}

	public boolean isTopicsNotificationStart() {
		return readBoolean("topics_notification_start", false);
	}

	public int getTopicsNotificationType() {
		// The type is stored as a string, default "0"; a stored value that is not a decimal
		// integer makes parseInt throw.
		return Integer.parseInt(readString("topics_notification_type", "0"));
	}

	/**
	 * トピックスアプリ通知時間を設定します
	 * @param hour 0-23
	 * @param minute 0-59
	 */
	public void setTopicsNotificationTime(int hour, int minute) {
		// Hour and minute share one editor, so a reader never sees a new hour with an old minute;
		// neither value is range-checked here.
		final SharedPreferences.Editor ed = getPreferenceEditor();
		ed.putInt("topics_notification_time_hour", hour);
		ed.putInt("topics_notification_time_minutes", minute);
		applyOrCommit(ed);
	}

	public int getTopicsNotificationTimeHour() {
		// With nothing stored, the time reads as hour 5 and, from the next getter, minute 0.
		return readInt("topics_notification_time_hour", 5);
	}

	public int getTopicsNotificationTimeMinutes() {
		return readInt("topics_notification_time_minutes", 0);
	}

	// 検索結果の表示を変更する
	public boolean getSearchChangeYahoo() {
		return readBoolean("search_change_yahoo", false);
	}

	public void setSearchChangeYahoo(boolean isYahoo) {
		writeBoolean("search_change_yahoo", isYahoo);
	}

	// 検索結果の表示変更をオプトインしているか
	public boolean getSearchChangeYahooIsOptin() {
		return readBoolean("search_change_yahoo_is_optin", false);
	}

	public void setSearchChangeYahooIsOptin(boolean isYahoo) {
		writeBoolean("search_change_yahoo_is_optin", isYahoo);
	}
	/**
	 * セクションのデバイス毎キャッシュ時間
	 * @param sectionId セクションID
	 * @return デバイス毎キャッシュ時間
	 */
	public long getDataCacheTime(int sectionId) {
		// Returns 0 for a section with no stored time, which is the same value the weather setters
		// write to reset a section's cache time.
		return readLong("data_cache_time_" + sectionId, 0);
	}
	/**
	 * セクションのデバイス毎キャッシュ時間を設定します
	 * @param sectionId セクションID
	 * @param time 現在時間
	 */
	public void setDataCacheTime(int sectionId, long time) {
		writeLong("data_cache_time_" + sectionId, time);
	}
	/**
	 * yJobs データ
	 * @return String
	 */
	public String getBuzzData() {
		// Returns an empty string, never null, when no data has been stored.
		return readString("buzz_data", "");
	}
	/**
	 * yJobs データ
	 * @param data
	 */
	public void setBuzzData(List data) {
		// 受信したデータをタブ区切りの文字列にして保存する
		final StringBuilder sb = new StringBuilder();
		// Every element is cast to BuzzModel. Each becomes query!=!url followed by at most two
		// related words, with records separated by tabs; query q, url u and related words x, y, z
		// give q!=!u!=!x!=!y.
		for (BuzzModel model : (List<BuzzModel>)data) {
			if (sb.length() > 0) {
				sb.append("\t");
			}
			sb.append(model.query);
			sb.append("!=!");
			sb.append(model.url);
			// 関連ワードは最大2個
			for (int i = 0, len = model.relatedWords.size(); i < 2 && i < len; i++) {
				sb.append("!=!");
				// Related words are cast to String, so the list must hold only strings.
				sb.append((String) model.relatedWords.get(i));
			}
		}
		// Overwrites any earlier data; an empty list stores an empty string.
		writeString("buzz_data", sb.toString());
	}
	/**
	 * yJobs 段階表示JSON
	 */
	public String getBuzzAscendingData() {
		return readString("buzz_ascending_data", "");
	}
	/**
	 * yJobs 段階表示JSON
	 * @param data
	 */
	public void setBuzzAscendingData(String data) {
		writeString("buzz_ascending_data", data);
	}
	/**
	* BUZZ　スクロール回数
	*/
	public int getBuzzScrollCount() {
		// The scroll count starts at 0 when unset.
		return readInt("buzz_scroll_data", 0);
	}

	public void incrementBuzzScrollCount() {
		// Reads the current count and writes count plus one, so the first call stores 1.
		writeInt("buzz_scroll_data", getBuzzScrollCount() + 1);
	}

	public void clearBuzzData() {
		// Removes only buzz_data; the ascending data and scroll count keep their values.
		final SharedPreferences.Editor ed = getPreferenceEditor();
		ed.remove("buzz_data");
		applyOrCommit(ed);
	}

	/**
	* サービスコンテンツ　スクロール回数
	*/
	public int getContentScrollCount() {
		return readInt("service_content_data", 0);
	}

	public void incrementContentScrollCount() {
		// Same read-then-write increment as the buzz count, under service_content_data, so the
		// first call stores 1.
		writeInt("service_content_data", getContentScrollCount() + 1);
	}

	/**
	 * 天気JSON
	 * @return String
	 */
	public String getWeatherData() {
		// Null when no weather data is stored; setWeatherSettingInit also writes null here.
		return readString("weather_data", null);
	}
	public void setWeatherData(String data) {
		writeString("weather_data", data);
	}
	/**
	 * ショッピング　おすすめJSON
	 * @return String
	 */
	public String getYmarketRecomenndData() {
		return readString("ymarket_recommend_data", null);
	}
	public void setYmarketRecomenndData(String data) {
		writeString("ymarket_recommend_data", data);
	}
	/**
	 * UUID
	 * @return String
	 */
	public String getUuid() {
		// A missing or empty stored value is replaced by a random UUID that is saved at once, so
		// later calls return the same string until the key is changed.
		String uuid = readString("uuid", null);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			setUuid(uuid);
		}
		return uuid;
	}

	/**
	 * Private so the identifier is only created through getUuid.
	 */
	private void setUuid(String uuid) {
		writeString("uuid", uuid);
	}

	/**
	 * メール件数
	 * @return String
	 */
	public String getMailCount() {
		// The count is kept as a string with default "0", and callers get it back unparsed.
		return readString("mail_count", "0");
	}
	/**
	 * メール件数
	 * @param count
	 */
	public void setMailCount(String count) {
		writeString("mail_count", count);
	}
	/**
	 * 占いA.C.
	 */
	public int getFortuneAc() {
		return readInt("fortune_ac", 0);
	}
	/**
	 * 占いA.C.
	 * @param ac
	 */
	public void setFortuneAc(int ac) {
		writeInt("fortune_ac", ac);
	}
	/**
	 * 占いトータルポイント
	 */
	public int getFortuneTotalPoint() {
		return readInt("fortune_totalpoint", 0);
	}
	/**
	 * 占いトータルポイント
	 * @param totalpoint
	 */
	public void setFortuneTotalPoint(int totalpoint) {
		writeInt("fortune_totalpoint", totalpoint);
	}
	/**
	 * 占いWEB版URL
	 */
	public String getFortuneUrl() {
		return readString("fortune_url", null);
	}
	/**
	 * 占いWEB版URL
	 * @param url
	 */
	public void setFortuneUrl(String url) {
		writeString("fortune_url", url);
	}
	/**
	 * 占い対象日
	 */
	public String getFortuneDay() {
		return readString("fortune_day", null);
	}
	/**
	 * 占い対象日
	 * @param day
	 */
	public void setFortuneDay(String day) {
		writeString("fortune_day", day);
	}

	/** 最後にMagic Wordを表示した時間 */
	public long getLookHardAtLastTime() {
		return readLong("look_hard_at_last_time", 0);
	}
	public void setLookHardAtLastTime(long time) {
		writeLong("look_hard_at_last_time", time);
	}
	/**
	 * 変換前Idを取得します
	 * @param originalId セクションID
	 * @param parentId 親セクションID
	 */
	public int getArticlePreviousId(int originalId, int parentId) {
		// Key is article_previous_id_ then the parent id, an underscore and the original id, so
		// parent 10 and original 3 give article_previous_id_10_3; the separator keeps parent 1
		// with original 23 apart from parent 12 with original 3.
		return readInt("article_previous_id_" + parentId + "_" + originalId, 0);
	}
	/**
	 * 変換前Idを登録します
	 * @param originalId セクションID
	 * @param parentId 親セクションID
	 * @param previousId 変換前ID
	 */
	public void setArticlePreviousId(int originalId, int parentId, int previousId) {
		writeInt("article_previous_id_" + parentId + "_" + originalId, previousId);
	}

	/**
	 * @param originalId セクションID
	 * @param parentId 親セクションID
	 */
	public void removeArticlePreviousId(int originalId, int parentId) {
		// Uses the same key layout as the getter and setter, so the arguments must be passed in
		// the same order.
		remove("article_previous_id_" + parentId + "_" + originalId);
	}

	/**
	 * コンテンツのカスタマイズバージョン(positionName-token)
	 */
	public String getEditContentData() {
		return readString("edit_content_data", null);
	}
	/**
	 * コンテンツのカスタマイズバージョン(positionName-token)
	 * @param data
	 */
	public void setEditContentData(String data) {
		writeString("edit_content_data", data);
	}
	/**
	 * 天気の市区町村緯度
	 */
	public double getWeatherLatitude() {
		// Coordinates are stored as the raw bit pattern of the double; the default 0 decodes to
		// 0.0, so an unset latitude reads as 0.0.
		return Double.longBitsToDouble(readLong("weather_latitude", 0));
	}
	/**
	 * 天気の市区町村経度
	 */
	public double getWeatherLongitude() {
		return Double.longBitsToDouble(readLong("weather_longitude", 0));
	}
	/**
	 * 天気の市区町村緯度
	 * @param data
	 */
	public void setWeatherLatitude(double data) {
		// Double.doubleToLongBits keeps the exact value; writing 35.5 and reading it back gives
		// 35.5 without rounding.
		writeLong("weather_latitude", Double.doubleToLongBits(data));
	}
	/**
	 * 天気の市区町村経度
	 * @param data
	 */
	public void setWeatherLongitude(double data) {
		writeLong("weather_longitude", Double.doubleToLongBits(data));
	}
	/**
	 * 天気の住所
	 */
	public String getWeatherAddress() {
		return readString("weather_address", null);
	}
	/**
	 * 天気の住所
	 * @param data
	 */
	public void setWeatherAddress(String data) {
		writeString("weather_address", data);
	}

	/**
	 * 天気の再取得時に変更する必要があるPreferenceを固めてセットします
	 * @param address 住所
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @param weather 天気情報
	 */
	public void setWeatherSetting(String address, double latitude, double longitude, String weather) {
		// All weather fields and the cache reset share one editor, so readers see the new address,
		// coordinates and data together.
		final SharedPreferences.Editor ed = getPreferenceEditor();
		ed.putString("weather_address", address);
		ed.putLong("weather_latitude", Double.doubleToLongBits(latitude));
		ed.putLong("weather_longitude", Double.doubleToLongBits(longitude));
		ed.putString("weather_data", weather);
		// データキャッシュをクリア
		ed.putLong("data_cache_time_-101", 0);
		// Resetting the -101 cache time to 0 happens in this same batch, so that section's cache
		// time reads as unset just as the new weather data appears.
		applyOrCommit(ed);

		// バックアップを更新
		AutoBackupPreferenceHelper pref = new AutoBackupPreferenceHelper(YJAApplication.getAppContext());
		// Only the address and coordinates are copied into the auto-backup helper, not the weather
		// data, and only after the main preferences were written.
		pref.put(getSharedPreferenceName(), "weather_address", address);
		pref.put(getSharedPreferenceName(), "weather_latitude", Double.doubleToLongBits(latitude));
		pref.put(getSharedPreferenceName(), "weather_longitude", Double.doubleToLongBits(longitude));
	}

	/**
	 * 天気の再取得時に変更する必要があるPreferenceの値を初期化します
	 */
	public void setWeatherSettingInit() {
		// Resets the same group of keys as setWeatherSetting, including tomorrow's data, and
		// clears the -101 cache time in the same batch.
		final SharedPreferences.Editor ed = getPreferenceEditor();
		ed.putString("weather_address", null);
		ed.putLong("weather_latitude", 0);
		ed.putLong("weather_longitude", 0);
		ed.putString("weather_data", null);
		ed.putString("weather_data_tomorrow", null);
		// データキャッシュをクリア
		ed.putLong("data_cache_time_-101", 0);
		applyOrCommit(ed);

		AutoBackupPreferenceHelper pref = new AutoBackupPreferenceHelper(YJAApplication.getAppContext());
		pref.put(getSharedPreferenceName(), "weather_address", null);
		// Double.doubleToLongBits(0) is 0, so the backup holds the same stored value that the main
		// preferences just received.
		pref.put(getSharedPreferenceName(), "weather_latitude", Double.doubleToLongBits(0));
		pref.put(getSharedPreferenceName(), "weather_longitude", Double.doubleToLongBits(0));
	}

	/**
	 * Magic Wordが有効かどうか
	 * @param enable
	 */
	public void setLookHardAtEnable(boolean enable) {
		writeBoolean("look_hard_at_enable", enable);
	}

	/**
	 * Magic Wordが有効かどうか
	 */
	public boolean getLookHardAtEnable() {
		// The setting counts as enabled until false is stored.
		return readBoolean("look_hard_at_enable", true);
	}

	public void setContentTabSelectedSectionId(int sectionId) {
		writeInt("content_tab_selected_section_id", sectionId);
	}
	public int getContentTabSelectedSectionId() {
		// Falls back to -401 when nothing is stored; onUpgrade2To1k removes this key, so after
		// such an upgrade the default applies again.
		return readInt("content_tab_selected_section_id", -401);
	}

	public void setTopicsTabSelectedSectionId(int sectionId) {
		writeInt("topics_tab_selected_section_id", sectionId);
	}
	public int getTopicsTabSelectedSectionId() {
		// Falls back to 1 when no section has been chosen.
		return readInt("topics_tab_selected_section_id", 1);
	}
	/**
	 * リロード時間を取得します
	 */
	public long getReloadStartTime() {
		return readLong("reload_start_time", 0);
	}

	/**
	 * リロード時間を保存します
	 * @param time リロード時間
	 */
	public void setReloadStartTime(long time) {
		writeLong("reload_start_time", time);
	}

	/**
	 * テレビの設定を保存します
	 * @param locationName ロケーション名
	 * @param locationId ロケーションID
	 */
	public void setTvLineupSelectedLocation(String locationName, int locationId) {
		// Name and id are written in one batch so they always belong together.
		SharedPreferences.Editor e = getPreferenceEditor();
		e.putString("tv_lineup_selected_location_name", locationName);
		e.putInt("tv_lineup_selected_location_id", locationId);
		applyOrCommit(e);
	}

	/**
	 * テレビのロケーションIDを取得します
	 */
	public int getTvLineupSelectedLocationId() {
		// Returns -1 when no location has been stored.
		return readInt("tv_lineup_selected_location_id", -1);
	}

	/**
	 * テレビのロケーション名を取得します
	 */
	public String getTvLineupSelectedLocationName() {
		return readString("tv_lineup_selected_location_name", null);
	}

	/**
	 * きゅりオの有効値を変更します
	 * @param isEnable
	 */
	public void setQuriosityEnable(boolean isEnable) {
		writeBoolean("pref_quriosity_enable", isEnable);
	}

	/**
	 * きゅりオの有効値を返します
	 */
	public boolean isQuriosityEnable() {
		return readBoolean("pref_quriosity_enable", true);
	}

	/**
	 * メニュータブのcheckedIdをクリア
	 */
	public void clearMenuTabCheckedId() {
		// Removes only menu_tab_checked_id; the stored current tab id is kept.
		SharedPreferences.Editor e = getPreferenceEditor();
		e.remove("menu_tab_checked_id");
		applyOrCommit(e);
	}
	/**
	 * メニュータブの前回選択IDを保存
	 */
	public void setMenuCurrentTabId(int id) {
		writeInt("menu_current_tab_id", id);
	}

	public int getMenuCurrentTabId() {
		// Falls back to -302 when no tab id has been stored.
		return readInt("menu_current_tab_id", -302);
	}

	/**
	 * 前回起動時のversionCodeを取得します
	 * このクラスに存在していない場合には0を返します
	 */
	public int getBeforeVersionCode() {
		// Reads 0 when no earlier version code exists, such as on a first run; clearAll does not
		// remove this key.
		return readInt("version_before_boot", 0);
	}

	/** 前回起動時のversionCodeを保存します */
	public void setBeforeVersionCode(int versionCode) {
		writeInt("version_before_boot", versionCode);
	}
	
	public boolean isPushEnable() {
		// Push notifications count as enabled until false is stored.
		return readBoolean("yjnotification_enable", true);
	}
	public void setPushEnable(boolean isEnable) {
		writeBoolean("yjnotification_enable", isEnable);
	}

	public boolean isPushRegisteredApi() {
		// Defaults to false until registration is recorded.
		return readBoolean("push_registered_api", false);
	}
	
	public void setPushRegisteredApi(boolean isEnable) {
		writeBoolean("push_registered_api", isEnable);
	}
	
	public boolean isPushToplineEnable() {
		return readBoolean("push_topline_enable", true);
	}
	public void setPushToplineEnable(boolean isEnable) {
		writeBoolean("push_topline_enable", isEnable);
	}

	/** おすすめ通知のために前回選択値を保存します */
	public void setPushRecommendationEnable(boolean value) {
		writeBoolean("push_recommendation_enable", value);
	}
	/** おすすめ通知のために前回選択値を取得します */
	public boolean isPushRecommendationEnable() {
		return readBoolean("push_recommendation_enable", true);
	}

	public boolean isPushSportsMainEnable() {
		// Main sports alerts default to enabled, while the baseball and soccer flags below default
		// to disabled.
		return readBoolean("push_sports_main_enable", true);
	}
	public void setPushSportsMainEnable(boolean isEnable) {
		writeBoolean("push_sports_main_enable", isEnable);
	}
	public boolean isPushSportsBaseballEnable() {
		return readBoolean("push_sports_baseball_enable", false);
	}	
	public void setPushSportsBaseballEnable(boolean isEnable) {
		writeBoolean("push_sports_baseball_enable", isEnable);
	}
	public boolean isPushSportsSoccerEnable() {
		return readBoolean("push_sports_soccer_enable", false);
	}
	public void setPushSportsSoccerEnable(boolean isEnable) {
		writeBoolean("push_sports_soccer_enable", isEnable);
	}
	public void setPushAllDayEnable(boolean isAllDay) {
		writeBoolean("push_all_day_enable", isAllDay);
	}
	/**
	 *  Push配信時間指定をしないかを取得します
	 */
	public boolean isPushAllDayEnable() {
		// Returns true when nothing is stored, meaning no delivery window applies.
		return readBoolean("push_all_day_enable", true);
	}
	/** Push設定テスト用メッセージ */
	public void setPushNotificationBeforeMessage(String message) {
		writeString("push_before_message", message);
	}
	public String getPushNotificationBeforeMessage() {
		return readString("push_before_message", null);
	}
	/** Push設定テスト用Id */
	public void setPushNotificationBeforeSpaceId(String id) {
		writeString("push_before_spaceid", id);
	}
	public String getPushNotificationBeforeSpaceId() {
		return readString("push_before_spaceid", null);
	}

	/** スポーツ速報オプトイン設定を保存します */
	public void setPushSportsOptin(boolean isOptin) {
		writeBoolean("push_sports_optin", isOptin);
	}
	/** スポーツ速報のオプトイン設定を取得します */
	public boolean isPushSportsOptin() {
		return readBoolean("push_sports_optin", false);
	}

	/** 次回デフォルト通知のIndexを保存します */
	public void setPushNextNotificationIndex(int index) {
		writeInt("push_next_notification_index", index);
	}
	public int getPushNextNotificationIndex() {
		// Returns 0 when no index has been stored.
		return readInt("push_next_notification_index", 0);
	}

	/** 現在設定している住所の都道府県コードを保存します */
	public void setDisasterGovernmentCode(String code) {
		writeString("disaster_government_code", code);
	}
	public String getDisasterGovernmentCode() {
		// Returns the string "00000" when no code is stored.
		return readString("disaster_government_code", "00000");
	}

	/** 現在設定している住所を保存します */
	public void setDisasterAddress(String address) {
		writeString("disaster_address", address);
	}
	public String getDisasterAddress() {
		return readString("disaster_address", null);
	}

	// Positioning: RDの拡張の展開状態を取得します
	public boolean getUserContentsExpandFlag(int sectionId) {
		// One flag per section, key user_contents_expand_flag_ plus the id; collapsed until set.
		return readBoolean("user_contents_expand_flag_" + sectionId, false);
	}

	// Positioning: RDの拡張の展開状態を変更します
	public void setUserContentsExpandFlag(int sectionId, boolean flag) {
		writeBoolean("user_contents_expand_flag_" + sectionId, flag);
	}

	// アプリ初回起動完了フラグを保存します
	public void setFirstBootFinishedV2(boolean flag) {
		// Writes first_boot_finished, a separate key from help_startup used by
		// setFirstBootFinished.
		writeBoolean("first_boot_finished", flag);
	}

	// アプリ初回起動完了フラグを取得します
	public boolean getFirstBootFinishedV2() {
		return readBoolean("first_boot_finished", false);
	}

	// ブート時間を保存します
	public void setBootTime(long time) {
		writeLong("boot_time", time);
	}

	// ブート時間を取得します
	public long getBootTime() {
		return readLong("boot_time", 0);
	}

	// 検索候補の通知の間隔チェック用の時間を取得します
	public long getSuggestNotificationLastTime() {
		return readLong("suggest_notification_last_time", 0);
	}
	// 検索候補の通知の間隔チェック用の時間を設定します
	public void setSuggestNotificationLastTime(long time) {
		writeLong("suggest_notification_last_time", time);
	}

	// プラグインアラート表示
	public boolean getBrowserPluginAlertShowed() {
		return readBoolean("browser_plugin_alert_showed", false);
	}
	public void setBrowserPluginAlertShowed(boolean flag) {
		writeBoolean("browser_plugin_alert_showed", flag);
	}

	// ローカル通知の設定をクリアします
	public void clearLocalNotificationSetting() {
		// The six time-window keys and the finished flag are removed in one batch.
		SharedPreferences.Editor e = getPreferenceEditor();
		e.remove("local_notification_time_first_start");
		e.remove("local_notification_time_first_end");
		e.remove("local_notification_time_second_start");
		e.remove("local_notification_time_second_end");
		e.remove("local_notification_time_third_start");
		e.remove("local_notification_time_third_end");
		e.remove("local_notification_finished");

		applyOrCommit(e);
	}

	// kiipの設定をクリアします
	public void clearKiipSettings() {
		// The four listed keys are removed in one batch.
		SharedPreferences.Editor e = getPreferenceEditor();
		e.remove("kiip_pim_moment_enabled");
		e.remove("kiip_registered_user_contents");
		e.remove("kiip_topics_last_read_time");
		e.remove("kiip_topics_read_count");

		applyOrCommit(e);
	}

	public void migratePushSettings() {
		// When the master push switch is off, each category flag is stored as false; each setter
		// writes on its own, so the five changes are not published as one batch.
		if (isPushEnable() == false) {
			setPushToplineEnable(false);
			setPushSportsMainEnable(false);
			setPushSportsBaseballEnable(false);
			setPushSportsSoccerEnable(false);
			setPushRecommendationEnable(false);
		}
	}

	public void clearSlideSearchTabUpDownGuideSettings() {
		SharedPreferences.Editor e = getPreferenceEditor();
		e.remove("slidesearch_guide_updown");
		applyOrCommit(e);
	}

	public void migratePushToplineOptout() {
		// Reads with default false, unlike isPushToplineEnable, which defaults to true; an absent
		// key therefore ends up stored as false and later reads no longer fall back to true. A
		// stored value is rewritten unchanged.
		final boolean flag = readBoolean("push_topline_enable", false);
		setPushToplineEnable(flag);
	}
	public void migratePushSportsMainOptout() {
		// Same pattern as the topline migration: an absent key becomes an explicit false, a stored
		// value stays as it is.
		final boolean flag = readBoolean("push_sports_main_enable", false);
		setPushSportsMainEnable(flag);
	}
	public void migrateVibrationOptout() {
		// An absent key becomes an explicit false, overriding the true default that
		// isVibrationEnable would otherwise return.
		final boolean flag = readBoolean("vibration", false);
		setVibrationEnable(flag);
	}
	public void migrateMailNotificationOptout() {
		// An absent key becomes an explicit false, so getMailNotificationStart no longer returns
		// its true default.
		final boolean flag = readBoolean("mail_notification_start", false);
		writeBoolean("mail_notification_start", flag);

	}
	public void migratePushOptin() {
		// Uses isPushToplineEnable, whose default is true, so an absent topline key leaves the
		// recommendation flag untouched.
		if (isPushToplineEnable() == false) {
			setPushRecommendationEnable(false);
		}
		
	}

	public void setSlideSearchOptInTime(long time) {
		writeLong("slidesearch_optin_time", time);
	}

	public long getSlideSearchOptInTime() {
		return readLong("slidesearch_optin_time", 0);
	}

	public void setSlideSearchActiveCountTime(long time) {
		writeLong("slidesearch_active_time", time);
	}

	public long getSlideSearchActiveCountTime() {
		return readLong("slidesearch_active_time", 0);
	}

	public void setSlideSearchTabMoved(boolean isMoved) {
		writeBoolean("slidesearch_tab_moved", isMoved);
	}

	public boolean isSlideSearchTabMoved() {
		return readBoolean("slidesearch_tab_moved", false);
	}

	public void setSlideSearchTabLocationX(int locationX) {
		writeInt("slidesearch_tab_location_x", locationX);
	}

	public int getSlideSearchTabLocationX() {
		return readInt("slidesearch_tab_location_x", -1);
	}

	public void setSlideSearchTabLocationY(int locationY) {
		// The Y position is stored under slidesearch_tab_location, and X under the same name with
		// _x; clearAll removes both.
		writeInt("slidesearch_tab_location", locationY);
	}

	public int getSlideSearchTabLocationY() {
		return readInt("slidesearch_tab_location", -1);
	}

	public void setSlideSearchGuideMove(boolean isMoved) {
		writeBoolean("slidesearch_guide_move", isMoved);
	}

	public boolean isSlideSearchGuideMove() {
		return readBoolean("slidesearch_guide_move", false);
	}

	public void setSlideSearchEnqueteShowing(boolean isMoved) {
		writeBoolean("slidesearch_enquete_showing", isMoved);
	}

	public boolean isSlideSearchEnqueteShowing() {
		return readBoolean("slidesearch_enquete_showing", false);
	}

	public int getSlideSearchSelectDisabledCount() {
		return readInt("slidesearch_select_tag_disabled_count", 0);
	}

	public long getQuriosityUpdate() {
		return readLong("quriosity_update_time", 0);
	}

	public void setQuriosityUpdate(long time) {
		writeLong("quriosity_update_time", time);
	}

	public int getQuriosityIpaddress() {
		return readInt("quriosity_ipaddress", 0);
	}

	public void setQuriosityIpaddress(int ipaddress) {
		writeInt("quriosity_ipaddress", ipaddress);
	}

	public int getQuriositySequenceNumber() {
		return readInt("quriosity_sequence_number", 0);
	}

	public void setQuriositySequenceNumber(int seq) {
		writeInt("quriosity_sequence_number", seq);
	}

	public String getQuriosityLastViewLogUrl() {
		return readString("quriosity_view_log_url", null);
	}

	public void setQuriosityLastViewLogUrl(String url) {
		writeString("quriosity_view_log_url", url);
	}

	public int getQuriosityRandomId() {
		// Returns -1 when no id is stored, while the neighbouring int getters default to 0.
		return readInt("quriosity_link_id_random", -1);
	}

	public void setQuriosityRandomId(int id) {
		writeInt("quriosity_link_id_random", id);
	}

	public void incrementSlideSearchSelectDisabledCount() {
		// Read-then-write increment starting from 0, so the first call stores 1.
		writeInt("slidesearch_select_tag_disabled_count", getSlideSearchSelectDisabledCount() + 1);
	}

	public String getTomorrowWeatherData() {
		return readString("weather_data_tomorrow", null);
	}

	public void setTomorrowWeatherData(String data) {
		writeString("weather_data_tomorrow", data);
	}

	/**
	 * 天気の再取得時に変更する必要があるPreferenceを固めてセットします
	 * @param address 住所
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @param weather 天気情報
	 * @param weatherTomorrow 天気予報情報
	 */
	public void setWeatherSetting(String address, double latitude, double longitude, String weather, String weatherTomorrow) {
		// Same batch as the four-argument version, plus tomorrow's data, so today's and tomorrow's
		// forecasts are replaced together.
		final SharedPreferences.Editor ed = getPreferenceEditor();

		ed.putString("weather_address", address);
		ed.putLong("weather_latitude", Double.doubleToLongBits(latitude));
		ed.putLong("weather_longitude", Double.doubleToLongBits(longitude));
		ed.putString("weather_data", weather);
		ed.putString("weather_data_tomorrow", weatherTomorrow);

		// データキャッシュをクリア
		ed.putLong("data_cache_time_-101", 0);

		applyOrCommit(ed);

		// バックアップを更新
		AutoBackupPreferenceHelper pref = new AutoBackupPreferenceHelper(YJAApplication.getAppContext());
		// As in the shorter overload, only the address and coordinates go to the backup helper;
		// neither forecast is copied there.
		pref.put(getSharedPreferenceName(), "weather_address", address);
		pref.put(getSharedPreferenceName(), "weather_latitude", Double.doubleToLongBits(latitude));
		pref.put(getSharedPreferenceName(), "weather_longitude", Double.doubleToLongBits(longitude));

	}

	/**
	 * ポイント残高を取得します
	 */
	public int getPointBalance() {
		return readInt("point_balance", 0);
	}

	/**
	 * ポイント残高を設定します
	 * @param balance
	 */
	public void setPointBalance(int balance) {
		writeInt("point_balance", balance);
	}
	public int getTransitDiainfoPrefecture() {
		return readInt("transit_diainfo_prefecture", 0);
	}
	public void setTransitDiainfoPrefecture(int prefecture) {
		writeInt("transit_diainfo_prefecture", prefecture);
	}
	public String getAccessToken() {
		return readString("yc_access_token", null);
	}
	public void setAccessToken(String token) {
		writeString("yc_access_token", token);
	}
	public void clearPushStartAndEndHourSettings() {
		// Both hour keys are removed together, so a reader never sees a start hour without its end
		// hour.
		final SharedPreferences.Editor ed = getPreferenceEditor();
		ed.remove("push_start_hour");
		ed.remove("push_end_hour");
		applyOrCommit(ed);
	}
	/**
	 * データ通知をキャッチした時間を取得します
	 */
	public long getNotificationMailTime() {
		return readLong("notification_mail_time", 0);
	}

	/**
	 * データ通知をキャッチした時間を保存します
	 */
	public void setNotificationMailTime(long time) {
		writeLong("notification_mail_time", time);
	}

	/**
	 * アプリが起動した一番最初の時間を取得します
	 */
	public long getHomeBootTime() {
		return readLong("home_boot_time", 0);
	}

	/**
	 * アプリが起動した一番最初の時間を保存します
	 */
	public void setHomeBootTime(long time) {
		writeLong("home_boot_time", time);
	}
	public long getNextLoginPopupTime() {
		return readLong("home_next_login_popup", 0);
	}
	public void setNextLoginPopupTime(long time) {
		writeLong("home_next_login_popup", time);
	}
	public long getNextQuriosityLoginAppealTime() {
		return readLong("quriosity_next_login_appeal", 0);
	}
	public void setNextQuriosityLoginAppealTime(long time) {
		writeLong("quriosity_next_login_appeal", time);
	}

	/**
	 * 応援中の球団を取得します
	 */
	public int getNPBTeamId() {
		// Returns -1 when no team has been chosen; name, game and last read game default to an
		// empty string instead.
		return readInt("npb_team", -1);
	}
	public void setNPBTeamId(int teamId) {
		writeInt("npb_team", teamId);
	}
	public String getNPBTeamName() {
		return readString("npb_team_name", "");
	}
	public void setNPBTeamName(String teamName) {
		writeString("npb_team_name", teamName);
	}
	public String getNPBGame() {
		return readString("npb_game", "");
	}
	public void setNPBGame(String game) {
		writeString("npb_game", game);
	}
	public String getNPBLastReadGame() {
		return readString("npb_game_read", "");
	}
	public void setNPBLastReadGame(String game) {
		writeString("npb_game_read", game);
	}

	// 天気のローカル通知設定の有効化チェックを取得します
	public boolean isLocalNotificationWeatherEnabled() {
		return readBoolean("local_notification_weather_enabled", false);
	}
	public void setLocalNotificationWeatherEnabled(boolean enabled) {
		writeBoolean("local_notification_weather_enabled", enabled);
	}

	// 天気のローカル通知のアラーム発行時間を取得します
	public int getLocalNotificationWeatherFetchTime() {
		return readInt("local_notification_weather_fetch_time", -1);
	}
	public void setLocalNotificationWeatherFetchTime(int time) {
		writeInt("local_notification_weather_fetch_time", time);
	}

	// 天気のローカル通知のポップアップ閉じたか
	public boolean isLocalNotificationWeatherPopupClosed() {
		return readBoolean("local_notification_weather_popup", false);
	}
	public void setLocalNotificationWeatherPopup(boolean closed) {
		writeBoolean("local_notification_weather_popup", closed);
	}

	/** 設定ポップアップの次回表示用のタイミングを取得します */
	public long getSettingPopupNextTime() {
		return readLong("setting_popup_next_time", 0);
	}
	public void setSettingPopupNextTime(long time) {
		writeLong("setting_popup_next_time", time);	
	}

	/** 許可証を受け取ったかどうかを返します */
	public boolean hasAppPermission() {
		// Counts as granted until false is stored.
		return readBoolean("app_permission", true);
	}
	public void setAppPermission(boolean permission) {
		writeBoolean("app_permission", permission);
	}

	/** プリインストール適応インストールの前回時間を取得します */
	public long getPreInstallLastSentTime() {
		return readLong("prein_last_sent_date", 0);
	}
	public void setPreInstallLastSentTime(long time) {
		writeLong("prein_last_sent_date", time);
	}

	/** 入力した最後の検索クエリ */
	public String getSearchLastQuery() {
		// Returns an empty string, not null, when no query has been stored.
		return readString("search_last_query", "");
	}
	public void setSearchLastQuery(String last_query) {
		writeString("search_last_query", last_query);
	}

    // IDユーザーの引き継ぎ機能
    public boolean getYConnectZeroTapLogin() {
        // False until setYConnectZeroTapLogin stores true; clearAll does not remove this key.
        return readBoolean("yc_zero_tap_login", false);
    }
    public void setYConnectZeroTapLogin(boolean login) {
        writeBoolean("yc_zero_tap_login", login);
    }
}
