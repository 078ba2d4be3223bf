/*
 * Runs the app's settings screen: onCreate wires every row through the setup methods, and taps
 * reach dispatchEvent either directly or, for the checkbox rows, after setupCheckBoxViews has
 * flipped the box. dispatchEvent then saves a preference, opens a sub-settings screen or browser
 * page, starts login or logout, or starts the slide search service. The slide search opt-in shows
 * a progress dialog until a broadcast from that service reports completion. The app reset runs in
 * three steps: a confirmation dialog, browser and cookie clearing on the UI thread, data and
 * provider clearing on a background handler, and a final UI-thread step that finishes the screen.
 * On finish, section ids enabled here are returned to the caller as a comma-separated intent
 * action.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.common.YDialogUtils;
import jp.co.weltalin.android.common.YProgressDialog;
import jp.co.weltalin.android.common.browser.YCBSettings;
import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.toptab.home.provider.AuctionsProvider;
import jp.co.weltalin.android.toptab.home.provider.ShoppingProvider;
import jp.co.weltalin.android.toptab.media.provider.FinanceProvider;
import jp.co.weltalin.android.toptab.media.provider.PhotoNewsProvider;
import jp.co.weltalin.android.toptab.media.provider.PickupRankingProvider;
import jp.co.weltalin.android.toptab.media.provider.TopLinkProvider;
import jp.co.weltalin.android.toptab.media.provider.VideoTopicsProvider;
import jp.co.weltalin.android.toptab.pim.provider.NPBGameProvider;
import jp.co.weltalin.android.toptab.settings.ui.SettingBrowserActivity;
import jp.co.weltalin.android.toptab.settings.ui.SettingLocationActivity;
import jp.co.weltalin.android.toptab.settings.ui.SettingNotificationActivity;
import jp.co.weltalin.android.toptab.settings.ui.SettingPrivacyActivity;
import jp.co.weltalin.android.toptab.settings.ui.SettingSearchActivity;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.common.YFileTools;
import jp.co.weltalin.android.yjtop.preferences.YJACopyrightActivity;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory;
import jp.co.weltalin.android.yjtop.provider.YJADataStore;
import jp.co.weltalin.android.yjtop.provider.YJADataWebHistoryStore;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop.utils.YJAFortuneHelper;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop2.provider.BuzzWordProvider;
import jp.co.weltalin.android.yjtop2.provider.CloseupProvider;
import jp.co.weltalin.android.yjtop2.provider.EditContentDataProvider;
import jp.co.weltalin.android.yjtop2.provider.FortuneProvider;
import jp.co.weltalin.android.yjtop2.provider.LookHardAtProvider;
import jp.co.weltalin.android.yjtop2.provider.NoticeProvider;
import jp.co.weltalin.android.yjtop2.provider.PicupProvider;
import jp.co.weltalin.android.yjtop2.provider.QuriosityProvider;
import jp.co.weltalin.android.yjtop2.provider.ReadItLaterProvider;
import jp.co.weltalin.android.yjtop2.provider.RssAppliProvider;
import jp.co.weltalin.android.yjtop2.provider.ServiceContentProvider;
import jp.co.weltalin.android.yjtop2.provider.UpsMailProvider;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.provider.YMarketRecommendProvider;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.service.TaskQueueManager;
import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.PermissionDialog;
import jp.co.weltalin.android.yjtop2.utils.BrowserActivityUtil;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;
import jp.co.weltalin.android.yjtop2.utils.DialogUtil;
import jp.co.weltalin.android.yjtop2.utils.ImageCache;
import jp.co.weltalin.android.yjtop2.utils.NetworkInfoUtil;
import jp.co.weltalin.android.yjtop2.yconnect.DeleteTokenActivity;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;
import jp.co.weltalin.yconnect.AppLoginExplicit;

/**
 * アプリ設定画面
 * 
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * バージョンコードを作成するためのラベル.
	 */
	private final static String PRODUCTION = "production";

	private final static String RELEASE = "release";

	/**
	 * Result code passed to setResult in finish when mAddedSectionIdList is non-empty; it is
	 * distinct from Activity.RESULT_OK, which is -1.
	 */
	public static final int RESULT_OK_SECTION_ADDED = -1000;

	/**
	 * Matches only the action that mReciever tests in onReceive, so the receiver is woken solely
	 * by the slide search opt-in completion broadcast.
	 */
	private static final IntentFilter REQUEST_FILTER = new IntentFilter(
			"jp.co.weltalin.android.yjtop.ACTION_SLIDE_SEARCH_OPTIN_FINISHED");

	// SharedPreferences
	final static YJASharedPreferencesHelper sHelper = YJASharedPreferencesHelper.getInstance();

	protected final static String TAG = null;

	private Resources mRes;

	private TextView AccountNameTitle;

	private TextView AccountNameValue;

	private TextView AccountLogout;

	private RelativeLayout AccountName;

	private TextView ServiceFortuneDetailView;

	private TextView AppVersionValue;

	/**
	 * Shows the label of the stored auto-refresh interval; it is set in
	 * setupContentsRefreshTimeViews and again whenever a dialog item is picked.
	 */
	TextView ContentsRefreshTimeValue;

	private final String NOTIFY_PERIOD = "分ごとに通知";
	
	/**
	 * Raw list of Integer section ids switched on during this visit; finish joins it into the
	 * result string, and the quriosity row adds or removes -805 here.
	 */
	private List mAddedSectionIdList = new ArrayList();

	/**
	 * Row that opens the interval dialog; it is enabled only while automatic refresh is on, both
	 * at setup and after each toggle.
	 */
	private RelativeLayout ContentsRefreshView;

	/**
	 * Progress dialog for the slide search opt-in; it is dismissed by mReciever when the service
	 * broadcasts completion.
	 */
	ProgressDialog mProgressDialog = null;

	private SmartSensorManager mSmartSensorManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The session tracker is built here and then opened in onStart and closed in onStop, so it
		// must exist before the first onStart.
		mSmartSensorManager = new SmartSensorManager(this, "yjapp_tab", AdSdkHelper.getBCookie(getApplicationContext()),
				CookieUtil.getYahooCookieRemoveBCookie());

		setContentView(R.layout.setting);

		mRes = getResources();
		if (mRes == null) {
			finish();
		}
		// Views are looked up after setContentView, since every setup method depends on the
		// inflated layout.
		setTitle(mRes.getText(R.string.settings));

		// Viewオブジェクトの作成
		setupViews();

        YJAAdSdkUtil.sendPvCount("2080283054");        
		
		// Created in onCreate but registered only when slide search is switched on. On the
		// completion broadcast it records that the suggestion was shown, closes the progress
		// dialog and unregisters itself. Clearing mRecieverRegistered keeps onDestroy from
		// unregistering it a second time.
		mReciever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("jp.co.weltalin.android.yjtop.ACTION_SLIDE_SEARCH_OPTIN_FINISHED".equals(intent.getAction())) {

					sHelper.setSuggestSlideSearchShowed();
					DialogUtil.dismissProgress(mProgressDialog);
					unregisterReceiver(mReciever);
					mRecieverRegistered = false;
				}

			}
		};

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Window height is recalculated after rotation, as it also is in onResume, so the
		// dialog-styled window keeps filling the screen.
		ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
	}



	@Override
	public void onBackPressed() {
	    // Any exception from the default back handling is logged and replaced by finish, so the
	    // screen still closes and finish can still return the section id result.
	    try {
	        super.onBackPressed();
	    } catch (Exception e) {
	        e.printStackTrace();
	        finish();
	    }
	}

	/**
	 * Each helper binds one row; the order only matters for rows that read the same preference,
	 * such as the refresh toggle and the interval row, which both read "reload_start" with a
	 * default of true.
	 */
	private void setupViews() {
		setupYidAccountViews();
		setupLocalView();
		setupNotificationView();
		setupSearchView();
		setupBrowserView();
		setupPrivacyView();
		setupSlideSearchViews();
		setupContentsAutoRefreshViews();
		setupContentsRefreshTimeViews();
		setupServiceFortuneViews();
		setupServiceQuriosityViews();
		setupOtherAppInitViews();
		setupInfoVersionViews();
		setupInfoCopyrightViews();
		setupInfoToptabTermViews();
		setupInfoCompanyProfileViews();
		setupInfoInvestorRelationsViews();
		setupInfoMediaStatementViews();
	}

	/**
	 * IDアカウントのViewオブジェクトを作成する
	 */
	private void setupYidAccountViews() {

		AccountName = (RelativeLayout) findViewById(R.id.setting_accountname_menu);
		AccountNameTitle = (TextView) findViewById(R.id.setting_accountname_title);
		AccountNameValue = (TextView) findViewById(R.id.setting_accountname_value);
		AccountLogout = (TextView) findViewById(R.id.account_logout);
		// Only the account row gets a listener here; the logout text's listener is attached in
		// refreshAccount each time it runs.
		AccountName.setOnClickListener(this);
	}

	/**
	 * 地域設定のViewオブジェクトを作成する
	 */
	private void setupLocalView() {
		RelativeLayout localView = (RelativeLayout) findViewById(R.id.setting_local_menu);
		localView.setOnClickListener(this);
	}

	private void setupSearchView() {
		RelativeLayout searchView = (RelativeLayout) findViewById(R.id.setting_search_menu);
		searchView.setOnClickListener(this);
	}

	private void setupNotificationView() {
		RelativeLayout localView = (RelativeLayout) findViewById(R.id.setting_notification_menu);
		localView.setOnClickListener(this);
	}

	/**
	 * ブラウザ設定のViewオブジェクトを作成する
	 */
	private void setupBrowserView() {
		RelativeLayout browserView = (RelativeLayout) findViewById(R.id.setting_browser_menu);
		browserView.setOnClickListener(this);
	}
	
	/**
	 * プライバシーのViewオブジェクトを作成する
	 */
	private void setupPrivacyView() {
		RelativeLayout Privacy = (RelativeLayout) findViewById(R.id.setting_acount_privacy_menu);
		Privacy.setOnClickListener(this);
	}
	/**
	 * スライド検索機能のViewオブジェクトを作成する
	 */
	private void setupSlideSearchViews() {
		RelativeLayout notificationBox = (RelativeLayout) findViewById(R.id.setting_slidesearch_menu);
		CheckBox notificationCheckBox = (CheckBox) findViewById(R.id.slidesearch_checkbox);
		// The box reflects the stored preference; refresh() may uncheck it later if overlay
		// permission has been revoked, without changing the preference.
		notificationCheckBox.setChecked(sHelper.isSlideSearchEnable());
		setupCheckBoxViews(notificationBox, notificationCheckBox);
	}

	/**
	 * コンテンツの自動更新Viewオブジェクトを作成する
	 */
	private void setupContentsAutoRefreshViews() {

		RelativeLayout contentsRefreshAutoView = (RelativeLayout) findViewById(R.id.setting_content_refresh_box);
		CheckBox contentsRefreshAutoCheckBox = (CheckBox) findViewById(R.id.setting_content_refresh_toggle);
		// Automatic refresh defaults to on when "reload_start" has never been written.
		contentsRefreshAutoCheckBox.setChecked(sHelper.readBoolean("reload_start", true));
		setupCheckBoxViews(contentsRefreshAutoView, contentsRefreshAutoCheckBox);
	}

	/**
	 * コンテンツの自動更新の時間Viewオブジェクトを作成する
	 */
	private void setupContentsRefreshTimeViews() {
		ContentsRefreshView = (RelativeLayout) findViewById(R.id.setting_content_refresh_value_box);
		ContentsRefreshTimeValue = (TextView) findViewById(R.id.setting_content_refresh_value_text);
		Resources res = this.getResources();
		// "15" is the default stored value when none has been saved; findRefreshTimeValue turns it
		// into its display label.
		String value = sHelper.readString("reload_elapse", "15");
		value = findRefreshTimeValue(value, res);

		ContentsRefreshTimeValue.setText(value);
		ContentsRefreshView.setOnClickListener(this);
		// Keeps the interval row disabled whenever automatic refresh is off, matching the checkbox
		// state read above.
		ContentsRefreshView.setEnabled(sHelper.readBoolean("reload_start", true));
	}

	/**
	 * アプリ連動 今日の運勢のViewオブジェクトを作成する
	 */
	private void setupServiceFortuneViews() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.setting_fortune_detail_menu);
		ServiceFortuneDetailView = (TextView) findViewById(R.id.setting_fortune_detail_text);
		view.setOnClickListener(this);
	}

	/**
	 * 知りたがりサービスのViewオブジェクトを作成する
	 */
	private void setupServiceQuriosityViews() {
		RelativeLayout box = (RelativeLayout) findViewById(R.id.setting_quriosity_box);
		CheckBox checkBox = (CheckBox) findViewById(R.id.setting_quriosity_toggle);
		// The checkbox state comes from the provider instead of from sHelper, and dispatchEvent
		// writes it back through saveQuriosityEnable.
		checkBox.setChecked(QuriosityProvider.isQuriosityEnable());
		setupCheckBoxViews(box, checkBox);
	}

	/**
	 * その他初期化のViewオブジェクトを作成する
	 */
	private void setupOtherAppInitViews() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.setting_init_box);
		view.setOnClickListener(this);
	}

	/**
	 * バージョン情報のViewオブジェクトを作成する
	 */
	private void setupInfoVersionViews() {
		RelativeLayout box = (RelativeLayout) findViewById(R.id.setting_info_version_box);
		AppVersionValue = (TextView) findViewById(R.id.app_version_value);

		// バージョン情報取得
		String version = getAppVersion();

		AppVersionValue.setText(version);
	}

	private String getAppVersion() {
		String version = null;
		// Each label is compared with itself, so the first branch is taken and the bare version
		// number is shown. The else branch would add the distribution and build type in
		// parentheses, giving "10.1.13 (googleplay-production)".
		if (PRODUCTION.equals(PRODUCTION) && RELEASE.equals(RELEASE)) {
			version = "10.1.13";
		} else {
	        StringBuilder sb = new StringBuilder();
	        
		    sb.append("10.1.13").append(" (").append("googleplay").append("-").append("production").append(")");
		    version = sb.toString();
		}
		return version;
	}

	/**
	 * 著作権表示のViewオブジェクトを作成する
	 */
	private void setupInfoCopyrightViews() {
		RelativeLayout box = (RelativeLayout) findViewById(R.id.setting_info_copyright_box);
		box.setOnClickListener(this);
	}

	/**
	 * Toptab情報のViewオブジェクトを作成する
	 */
	private void setupInfoToptabTermViews() {

		// These five rows are plain Views rather than RelativeLayouts; each opens its own page
		// from dispatchEvent.
		View box = findViewById(R.id.setting_info_terms_privacy_box);
		box.setOnClickListener(this);
		View ykbox = findViewById(R.id.setting_info_terms_privacy_yk_box);
		ykbox.setOnClickListener(this);
		View trmsbox = findViewById(R.id.setting_info_terms_box);
		trmsbox.setOnClickListener(this);
		View disclaimerbox = findViewById(R.id.setting_info_disclaimer_box);
		disclaimerbox.setOnClickListener(this);
		View withhelpbox = findViewById(R.id.setting_info_with_help_box);
		withhelpbox.setOnClickListener(this);
	}

	/**
	 * 会社概要のViewオブジェクトを作成する
	 */
	private void setupInfoCompanyProfileViews() {
		RelativeLayout box = (RelativeLayout) findViewById(R.id.setting_info_company_profile_box);
		box.setOnClickListener(this);
	}

	/**
	 * 投資家情報のViewオブジェクトを作成する
	 */
	private void setupInfoInvestorRelationsViews() {
		RelativeLayout box = (RelativeLayout) findViewById(R.id.setting_info_investor_relations_box);
		box.setOnClickListener(this);
	}

	/**
	 * 報道関係者情報のViewオブジェクトを作成する
	 */
	private void setupInfoMediaStatementViews() {
		RelativeLayout box = (RelativeLayout) findViewById(R.id.setting_info_media_statement_box);
		box.setOnClickListener(this);
	}

	/**
	 * チェックボックス設定のViewオブジェクトを作成する
	 */
	private void setupCheckBoxViews(RelativeLayout parent, final CheckBox checkBox) {

		// Rows whose parent or checkbox is missing get no listener at all, so a layout lacking
		// either id leaves that row inert instead of crashing.
		if ((parent != null) && (checkBox != null)) {
			parent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This is the state before the tap; the box is flipped by hand below, because
					// the whole row, not just the checkbox, takes the click.
					boolean isChecked = checkBox.isChecked();

					// Slide search has two early exits, both only when turning it on from
					// unchecked. If it is off in preferences and overlay permission is missing,
					// the permission dialog is shown. Otherwise, if the suggestion has never been
					// shown, the opt-in explanation screen opens. In both cases the box stays
					// unchecked and nothing is saved.
					if (v.getId() == R.id.setting_slidesearch_menu) {
						// SlideSearchがオフなら処理を変える
						if (isSlideSearchPermissionDialog(isChecked)) {
							// OverlayPermissionDialog表示
							DialogFragment newFragment = PermissionDialog.newInstance(0);

							newFragment.show(getFragmentManager(), "slidesearch_permission_dialog");
							
							return;
						} else if (isSlideSearchFirstSetting(isChecked)) {
							// SlideSearch説明画面表示
							YJATabBrowserActivity2.startSlideSearchOptIn(SettingActivity.this, 9);
							return;
						}
					}

					// The flipped state is what dispatchEvent receives. For example, an unchecked
					// refresh box becomes checked, so "reload_start" is written as true.
					if (isChecked) {
						checkBox.setChecked(false);
					} else {
						checkBox.setChecked(true);
					}

					// 設定反映
					dispatchEvent(v, checkBox.isChecked());
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Plain rows always pass true; the flag only matters for the checkbox rows, which call
		// dispatchEvent themselves with the new state.
		dispatchEvent(v, true);
	}

	/**
	 * Routes a tap by view id, and every branch is independent. Ids not listed here fall through
	 * with no effect.
	 */
	final void dispatchEvent(View v, boolean isChecked) {
		int id = v.getId();
		if (id == R.id.setting_accountname_menu) {
			// The row is made unclickable while the login screen is open; refreshAccount makes it
			// clickable again when the user is still logged out on return. The browser activity
			// component is also switched on if disabled, which the login flow started here may
			// rely on.
			AccountName.setClickable(false);
			YJAYConnect.login(SettingActivity.this, 1061);
			boolean value = BrowserActivityUtil.isBrowserActivityEnabled(getApplicationContext());
			if (!value) {
				BrowserActivityUtil.setBrowserActivityEnabled(getApplicationContext(), true);
			}
		} else if (id == R.id.account_logout) {

			// Logout needs a network connection; offline, a message dialog is shown and nothing is
			// cleared.
			if (!NetworkInfoUtil.isNetworkEnable(getApplicationContext())) {
				YDialogUtils.buildMessageDialog(this, jp.co.weltalin.android.yjtop.R.string.no_online, null).show();
				return;
			}

			YJASrdService.sendRdsigLogoutButton();

			// The stored authorization intent is cleared before logout, so a later login does not
			// reuse it. Request code 1062 routes the result to the logout branch of
			// onActivityResult.
			YJAYConnect.setAuthzIntent(null);

			// ログアウト処理
			AppLoginExplicit.getInstance().logout(this, 1062);

			// The account rows are updated right away instead of waiting for onResume.
			refreshAccount();
		} else if (id == R.id.setting_local_menu) {
			SettingLocationActivity.startActivityFromSetting(this);
		} else if (id == R.id.setting_notification_menu) {
			SettingNotificationActivity.startActivityFromSetting(this);
		} else if (id == R.id.setting_search_menu) {
			SettingSearchActivity.startActivityFromSetting(this);
		} else if (id == R.id.setting_browser_menu) {
			SettingBrowserActivity.startActivityFromSetting(this);
		} else if (id == R.id.setting_acount_privacy_menu) {
			SettingPrivacyActivity.startActivityFromSetting(this);
		} else if (id == R.id.setting_slidesearch_menu) {
			setSlideSearchSetting(isChecked);
		} else if (id == R.id.setting_fortune_detail_menu) {
			SettingFortuneActivity.startActivityFromSetting(this);
		} else if (id == R.id.setting_quriosity_box) {
			QuriosityProvider.saveQuriosityEnable(isChecked);
			// Kept as a boxed Integer so that remove below uses List.remove(Object) and matches by
			// value; an int would call remove(int) and delete by position.
			Integer id_quri = -805;
			if (isChecked) {
				// 有効化された場合、追加
				mAddedSectionIdList.add(id_quri);
			} else {
				// 無効化された場合、除去
				mAddedSectionIdList.remove(id_quri);
			}
		} else if (id == R.id.setting_content_refresh_box) {
			// The preference is written first, and then the interval row's enabled state follows
			// it.
			sHelper.writeBoolean("reload_start", isChecked);
			setContentsSetting(isChecked);
		} else if (id == R.id.setting_content_refresh_value_box) {
			refreshContentDialog();
		} else if (id == R.id.setting_init_box) {
			onClickMiscInit();
		} else if (id == R.id.setting_info_copyright_box) {
			// 著作権表示
			YJACopyrightActivity.start(this);
		} else if (id == R.id.setting_info_terms_privacy_box) {
			// 利用規約 第1章 第2節
			YJATabBrowserActivity2.start(this, "http://docs.example/docs/info/terms/chapter1.html#cf2nd");
		}
		 else if (id == R.id.setting_info_terms_privacy_yk_box) {
	            // 利用規約 第1章 第5節
	            YJATabBrowserActivity2.start(this, "http://docs.example/docs/info/terms/chapter1.html#cf5th");
	        } else if (id == R.id.setting_info_terms_box) {
			// 利用規約
			YJATabBrowserActivity2.start(this, "http://docs.example/docs/info/terms/");
		}
		 else if (id == R.id.setting_info_disclaimer_box) {
			// 免責事項
			YJATabBrowserActivity2.start(this, "http://docs.example/docs/pr/disclaimer.html");
		} else if (id == R.id.setting_info_with_help_box) {
			// ヘルプ
			YJATabBrowserActivity2.start(this, "http://support.example/app/home/p/10505");
		} else if (id == R.id.setting_info_company_profile_box) {
			// 会社概要
			YJATabBrowserActivity2.start(this, "http://docs.example/");
		} else if (id == R.id.setting_info_investor_relations_box) {
			// 投資家情報
			YJATabBrowserActivity2.start(this, "http://ir.example/");
		} else if (id == R.id.setting_info_media_statement_box) {
			// 報道関係者情報
			YJATabBrowserActivity2.start(this, "http://docs.example/info/mediastatement/");
		}
	}

	/**
	 * Turning slide search on saves the preference, registers mReciever and shows the progress
	 * dialog before starting the service with the opt-in action, so a quick completion broadcast
	 * is not missed. The reported value is 9 if the suggestion was never shown and 10 otherwise.
	 * Turning it off only sends the opt-out action to the service and reports it.
	 */
	private void setSlideSearchSetting(boolean isChecked) {
		Intent i = new Intent(getApplicationContext(), SlideSearchService.class);
		if (isChecked) {
			// オンの時の処理
			// 設定保存
			sHelper.setSlideSearchEnable(isChecked);

			// SlideSearchサービスへオプトインを要求
			registerReceiver(mReciever, REQUEST_FILTER);
			// Tracks registration so that onDestroy unregisters only a receiver that is still
			// registered.
			mRecieverRegistered = true;
			showPushProgressDialog();
			i.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPTIN");
			startService(i);
			
			if (!sHelper.isSuggestSlideSearchShowed()) {
				YJASrdService.sendRdsigSlideSerchOptIn(9);
			} else {
				YJASrdService.sendRdsigSlideSerchOptIn(10);
			}

		} else {
			// オフにした時の処理
			i.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPTOUT");
			startService(i);

			YJASrdService.sendRdsigSlideSerchOptOut(3);
			YJASrdService.sendRdsigSlideSerchNotMove();
		}
	}

	BroadcastReceiver mReciever;

	private boolean mRecieverRegistered = false;

	private void showPushProgressDialog() {
		// A new dialog is created only when none is showing, so repeated opt-ins do not stack
		// dialogs.
		if ((mProgressDialog == null) || (!mProgressDialog.isShowing())) {
			mProgressDialog = DialogUtil.createProgress(this, R.string.slide_search_opt_in_progress);
			mProgressDialog.show();
		}
	}

	/**
	 * Only the interval row's enabled state changes; the stored interval is kept.
	 */
	private void setContentsSetting(boolean isChecked) {
		ContentsRefreshView.setEnabled(isChecked);
	}

	final void performClearSearchHistory() {
		YJADataSearchHistory.deleteAll();
	}

	/**
	 * Cookieをクリア
	 */
	final void performClearCookie() {
		// The sync manager is created before clearing and synced afterwards so the cookie removal
		// is written out. DeleteTokenActivity is then started, the push option logout runs only if
		// still logged in, and refreshAccount updates the account rows.
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieSyncMngr.sync();

		Intent intent = new Intent(this, DeleteTokenActivity.class);
		startActivity(intent);

		// ログインしている場合のみ
		if (YJAYConnect.isLogin()) {
			DataUpdaterService.performPushOptionLogout();
		}

		refreshAccount();
	}

	final void performClearCache() {
		// A throwaway WebView is used only to reach the shared WebView cache; true also removes
		// disk files, and the view is destroyed right after.
		WebView wv = new WebView(this);
		wv.clearCache(true);
		wv.destroy();
	}

	final void performClearWebHistory() {
		YJADataWebHistoryStore.deleteAll();
	}

	final void performClearGeo() {
		YCBSettings.getInstance().clearLocationAccess(getApplicationContext());
	}

	final void performClearSlideSearch() {
		// クリアキャッシュ時にSlideSearchサービスを停止
		Intent intent = new Intent(getApplicationContext(), SlideSearchService.class);
		stopService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both refreshes run on every resume, so changes made in sub-screens or in the login and
		// logout flows show when the user returns.
		refresh();

		refreshAccount();

		ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
	}

	@Override
	protected void onStart() {
		super.onStart();
		mSmartSensorManager.startSession("setting");
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSmartSensorManager.endSession();
	}

	@Override
	protected void onDestroy() {
		// The receiver is still registered only if no completion broadcast arrived, so it is
		// unregistered here to avoid leaking it.
		if (mRecieverRegistered) {
			unregisterReceiver(mReciever);
			mRecieverRegistered = false;
		}
		super.onDestroy();
	}

	private void refresh() {
		// The stored fortune type, 0 by default, picks the title shown on the fortune row.
		int fortuneType = sHelper.readInt("fortune_ac", 0);

		String title = YJAFortuneHelper.getTitle(fortuneType);
		ServiceFortuneDetailView.setText(title);

		// スライド検索の表示を更新する 
		if(!PermissionDialog.enableOverlayPermission(SettingActivity.this) && sHelper.isSlideSearchEnable()){
				CheckBox cb = (CheckBox)findViewById(R.id.slidesearch_checkbox);
				cb.setChecked(false);
			}
	}

	/**
	 * ログインユーザ変更時にタイトルを更新 ログイン状態切り替え時更新
	 */
	private void refreshAccount() {
		// Read before the login check and shown only in the logged-in branch.
		String id = YJAYConnect.getYid();
		TextView logout = (TextView) findViewById(R.id.account_logout);

		// Logged out, mail alarms and notifications are stopped and the account row becomes
		// clickable for login. Logged in, the alarm is started, the row is locked and the user id
		// and logout link are shown.
		if (!YJAYConnect.isLogin()) {
			// アラーム停止
			YJAMailNotificationUtils.stopAlarm();
			// 通知停止
			YJAMailNotificationUtils.cancelNotification();

			AccountName.setClickable(true);

			// ログアウト時
			AccountNameTitle.setText(getString(R.string.settings_account_login));
			AccountNameValue.setVisibility(View.GONE);
			AccountLogout.setVisibility(View.GONE);
		} else {
			// アラーム起動
			YJAMailNotificationUtils.startAlarm();
			AccountName.setClickable(false);

			// ログイン時
			AccountNameTitle.setText(getString(R.string.settings_account_logined));
			AccountNameValue.setText(id);
			AccountNameValue.setVisibility(View.VISIBLE);
			AccountLogout.setVisibility(View.VISIBLE);
		}

		logout.setOnClickListener(this);
	}

	/**
	 * Lists the intervals with the current one's radio button checked. Picking an item stores its
	 * value and updates the row label; the positive button only closes the dialog.
	 */
	private void refreshContentDialog() {
		final Resources res = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		final refreshContentAdapter adapter = new refreshContentAdapter(this);

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = adapter.getValue(which);

				sHelper.writeString("reload_elapse", value);
				value = findRefreshTimeValue(value, res);
				ContentsRefreshTimeValue.setText(value);
			}
		});

		builder.setPositiveButton(R.string.cancel, null);
		builder.setTitle(res.getText(R.string.content_refresh_value));

		builder.show();
	}

	/**
	 * Also stores the value it is given, so every call rewrites "reload_elapse". The value is
	 * looked up in the values array and the label at the same index is returned. An unknown value
	 * falls back to index 0, so with values {"0","15",...} a stored "15" gives entries[1] and an
	 * unknown "20" gives entries[0]. The two arrays must be the same length and order.
	 */
	final String findRefreshTimeValue(String value, Resources res) {
		sHelper.writeString("reload_elapse", value);
		String[] values = res.getStringArray(R.array.setting_refresh_value);
		String[] entries = res.getStringArray(R.array.setting_refresh_keys);

		int index = 0;

		for (int i = 0; i < values.length; i++) {
			if (value.equals(values[i])) {
				index = i;
				break;
			}
		}

		value = entries[index];
		return value;
	}

	ProgressDialog mInitProgressDialog;

	/**
	 * First reset step, run on the UI thread because it shows the progress dialog and touches
	 * WebView and cookie state. It resets browser preferences, cookies, the WebView cache,
	 * location permissions and the slide search service, and then hands over to
	 * MiscInitBackgroundRunnable.
	 */
	Runnable MiscInitStartRunnable = new Runnable() {
		@Override
		public void run() {
			if (mInitProgressDialog == null || !mInitProgressDialog.isShowing()) {

				mInitProgressDialog = new YProgressDialog(SettingActivity.this, R.string.common_processing);
				mInitProgressDialog.show();
			}
			YCBSettings.getInstance().resetDefaultPreferences(getApplicationContext());
			// cookie削除
			performClearCookie();
			// WebViewのキャッシュ削除
			performClearCache();
			// 位置情報設定をリセット
			performClearGeo();
			// SlideSearch停止
			performClearSlideSearch();

			YJABackgroundHandler.execute(MiscInitBackgroundRunnable);
		}
	};

	// その他初期化に成功したか
	boolean mIsSuccessDeleteAll = false;

	/**
	 * Second reset step, run off the UI thread: it clears preferences, waits for queued tasks,
	 * wipes the databases and every content provider, reloads a few defaults and rebuilds the
	 * image cache directory. It ends by posting MiscInitEndFrontRunnable back to the UI thread.
	 */
	Runnable MiscInitBackgroundRunnable = new Runnable() {

		@Override
		public void run() {
			// プリファレンスをリセット
			sHelper.clearAll();
			// タスクが実行中なら最大15秒待つ
			final long timeoutElapsed = SystemClock.elapsedRealtime();
			while (TaskQueueManager.isRunning()) {
				Thread.yield();
				final long elapsed = SystemClock.elapsedRealtime();
				final long MAX_TIMEOUT_ELAPSED = 15 * DateUtils.SECOND_IN_MILLIS;
				if (elapsed - timeoutElapsed > MAX_TIMEOUT_ELAPSED) {
					break;
				}
			}
			// DBを全削除
			YJADataStore.deleteAll();
			// 記事を削除
			mIsSuccessDeleteAll = YJADataArticleStore.deleteArticleAll();
			// 検索キーワード履歴を削除
			performClearSearchHistory();
			// ウェブ履歴を削除
			performClearWebHistory();

			YJADataArticleStore.clearMediafeedArticles();
			BuzzWordProvider.clear();
			CloseupProvider.clear();
			EditContentDataProvider.clear();
			LookHardAtProvider.clear();
			NoticeProvider.clear();
			ReadItLaterProvider.clear();
			RssAppliProvider.clear();
			ServiceContentProvider.clear();
			WeatherProvider.clearWeatherAll();
			PicupProvider.clear();
			QuriosityProvider.clear();
			ShoppingProvider.clear();
			AuctionsProvider.clear();
			VideoTopicsProvider.clear();
			TopLinkProvider.clear();
			PickupRankingProvider.clear();
			PhotoNewsProvider.clear();
			FinanceProvider.clear();
			NPBGameProvider.clear();
			
			// クリアしたものを再ロード
			FortuneProvider.loadFortuneArticle();
			UpsMailProvider.loadUpsMailArticle();
			WeatherProvider.loadWeatherArticle();
			YMarketRecommendProvider.loadYMarketRecommendArticle();			
			QuriosityProvider.loadQuriosityEnable();

			// イメージキャッシュメモリ削除
			ImageCache.clearCache();
			// イメージの画像ファイルをクリア
			String path = YFileTools.getImageCacheDir();
			// The image directory is deleted and then created again, so later image caching finds
			// an empty but existing directory.
			YFileTools.deleteDir(path);
			// ディレクトリ再生成
			YFileTools.makeDirs(path);

			// キャッシュクリア後に明示的にsleepさせる
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 終了処理をUIスレッドで実行
			runOnUiThread(MiscInitEndFrontRunnable);
		}

	};

	/**
	 * Final reset step on the UI thread: it dismisses the progress dialog, reports success and, if
	 * the article deletion failed, also shows a failure message and sends an error report. It then
	 * requests a full data update and closes the screen.
	 */
	Runnable MiscInitEndFrontRunnable = new Runnable() {

		@Override
		public void run() {
			DialogUtil.dismissProgress(mInitProgressDialog);
			Toast.makeText(getApplicationContext(), R.string.mi_run_80shelf_toast_end, Toast.LENGTH_SHORT).show();
			// DBの削除に失敗した場合
			if (!mIsSuccessDeleteAll) {
				Toast.makeText(getApplicationContext(), R.string.mi_run_80shelf_toast_failer, Toast.LENGTH_SHORT)
						.show();
				// SRD
				YJASrdService.sendSrdErrorApplicationInit();
			}

			// 初期化後に最新取得通知
			DataUpdaterService.performAllData();

			// The screen closes after the reset, and the overridden finish still returns any
			// section ids that were collected.
			finish();
		}

	};

	// 初期化ボタンが押された時処理
	private void onClickMiscInit() {
		// The reset chain starts only from the confirmation dialog's positive button; cancelling
		// does nothing.
		DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				runOnUiThread(MiscInitStartRunnable);
			}
		};

		YJADialogUtils.showAlertComfirmDialog(
				this,
				getString(R.string.mi_run_80shelf_dialog_message),
				jp.co.weltalin.android.yjtop.R.string.mi_run_80shelf_dialog_run,
				positiveClickListener, null);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1061 is the request code passed to the login call and 1062 the one passed to logout.
		// Each branch runs regardless of resultCode, so the follow-up updates are requested even
		// if the flow was cancelled.
		if (requestCode == 1061) {
			DataUpdaterService.performSectionId(-10006);
			DataUpdaterService.performQuriosity(true);
			DataUpdaterService.performPushOptionLogin();
	        
		} else if (requestCode == 1062) {
			sHelper.clearYmobile();
			DataUpdaterService.performQuriosity(true);
			DataUpdaterService.performPushOptionLogout();
		}
	}

	public static void startActivity(Activity activity) {
		// The intent is built from the application context; only its component matters, and the
		// caller's activity starts it.
		Context context = YJAApplication.getAppContext();
		activity.startActivity(new Intent(context, SettingActivity.class));
	}

	public static void startForResult(Activity activity, int resultStart) {
		Context context = YJAApplication.getAppContext();
		activity.startActivityForResult(new Intent(context, SettingActivity.class), resultStart);
	}

	@Override
	public void finish() {
		
		// 何かあれば、文字列を組み立てて設定
		if (!mAddedSectionIdList.isEmpty()) {
			StringBuilder builder = new StringBuilder(mAddedSectionIdList.get(0).toString());
			mAddedSectionIdList.remove(0);
			for (Object obj : mAddedSectionIdList) {
				Integer id = (Integer) obj;
				builder.append(',').append(id.toString());
			}
			setResult(RESULT_OK_SECTION_ADDED, new Intent().setAction(builder.toString()));
		}

		super.finish();
	}

	/**
	 * スライド検索のPermissionダイアログを出すかの判定
	 * 
	 * @param isChecked
	 *            チェック状態
	 * @return true/false
	 */
	final boolean isSlideSearchPermissionDialog(boolean isChecked) {
		// アプリが権限を持ってない場合に表示される
		return !isChecked && !sHelper.isSlideSearchEnable() && !PermissionDialog.enableOverlayPermission(SettingActivity.this);
	}

	/**
	 * スライド検索の説明画面を出すかの判定
	 * 
	 * @param isChecked
	 *            チェック状態
	 * @return true:説明画面あり/false:説明画面無し
	 */
	final boolean isSlideSearchFirstSetting(boolean isChecked) {
		// オフからオンにする操作のときに初回かどうかチェック
		return !isChecked && !sHelper.isSuggestSlideSearchShowed();
	}

	/**
	 * Adapter for the refresh interval dialog: position i shows the label mEntries[i], stands for
	 * the stored value mValues[i], and has its radio button checked when that value equals the one
	 * saved when the adapter was built.
	 */
	public static class refreshContentAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final String[] mEntries;
		private final String[] mValues;
		private final String mSaveValue;

		private final Context mContext;

		private final int[] mInterval = { 0, 15, 30, 45, 60 };

		public refreshContentAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

			Resources res = mContext.getResources();
			mEntries = res.getStringArray(R.array.setting_refresh_keys);
			mValues = res.getStringArray(R.array.setting_refresh_value);
			// Read once, so the checked row shows the value from when the dialog opened; the
			// dialog closes once an item is picked.
			mSaveValue = SettingActivity.sHelper
					.readString(
							"reload_elapse",
							"15");
		}

		@Override
		public int getCount() {
			return mEntries.length;
		}

		@Override
		public Object getItem(int index) {
			return mEntries[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		public String getValue(int index) {
			return mValues[index];
		}

		/**
		 * Returns the entry at index from a fixed five-element table; an index above 4 throws.
		 */
		public int getColorIconRes(int index) {
			return mInterval[index];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered, and the holder kept in the
			// tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.refresh_interval_dialog_list_item, parent, false);
				holder = new ViewHolder();

				holder.txtTitle = (TextView) convertView.findViewById(R.id.setting_title_text);
				holder.radioBtn = (RadioButton) convertView.findViewById(R.id.setting_radio_button);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtTitle.setText(mEntries[position]);

			// Reset first, because a recycled row may still have its radio button checked from
			// another position.
			holder.radioBtn.setChecked(false);

			if (mValues[position].equals(mSaveValue)) {
				holder.radioBtn.setChecked(true);
			}
			return convertView;
		}

		static class ViewHolder {
			TextView txtTitle;
			RadioButton radioBtn;
		}
	}
}
