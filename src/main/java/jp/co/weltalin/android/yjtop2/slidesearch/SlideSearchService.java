/*
 * Runs as an unbound, sticky foreground service that keeps the slide-search overlay
 * (SlideSearchLayout) alive while the preference flag is on. Each start command goes through
 * setSlideSearchAction. A tap on the ongoing notification opens the search panel, and other intent
 * actions open or close the tab, pass dialog, file, auth and SSL results to the layout, or call
 * enable, which creates and starts the layout once. The shared state is mSlideSearchLayout: enable
 * sets it, disable stops and clears it, and the forwarding helpers do nothing while it is null.
 * Opting out clears the preferences, may launch EnqueteDialogActivity, and stops the service.
 */
package jp.co.weltalin.android.yjtop2.slidesearch;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.PermissionDialog;
import jp.co.weltalin.android.yjtop2.slidesearch.ui.EnqueteDialogActivity;
import jp.co.weltalin.android.yjtop2.slidesearch.ui.SlideSearchLayout;

/**
 * スライド検索サービス
 */
public class SlideSearchService extends Service {

	/** テキスト追加アクション文字列 */
	public static final String ACTION_ADD_EDIT_TEXT = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_ADD_EDIT_TEXT";

	/** スライド検索オープンアクション文字列 */
    public static final String ACTION_OPEN_SLIDE_SEARCH = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPEN_SLIDE_SEARCH";

	/** スライド検索クローズアクション文字列 */
    public static final String ACTION_CLOSE_SLIDE_SEARCH = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_CLOSE_SLIDE_SEARCH";

	/** スライド検索JavaScript確認ダイアログ表示(Positive)アクション文字列 */
	public static final String ACTION_OPEN_AND_JS_CONFIRM_POSITIVE = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPEN_AND_JS_CONFIRM_POSITIVE";

	/** スライド検索JavaScript確認ダイアログ表示(Negative)アクション文字列 */
	public static final String ACTION_OPEN_AND_JS_CONFIRM_NEGATIVE = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPEN_AND_JS_CONFIRM_NEGATIVE";

	/** スライド検索無効設定アクション文字列 */
	public static final String ACTION_DISABLE_SLIDE_SEARCH = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_DISABLE_SLIDE_SEARCH";

	/** スライド検索VIEWアクション文字列 */
	public static final String ACTION_VIEW_SEARCH = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_VIEW_SEARCH";

	/** スライド検索タブ表示アクション文字列 */
	public static final String ACTION_VISIBLE_SLIDE_SEARCH = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_VISIBLE_SLIDE_SEARCH";

	/** FileOPEN結果アクション文字列 */
	public static final String ACTION_RESULT_OPEN_FILE = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_RESULT_OPEN_FILE";

	/** HTTP認証結果アクション文字列 */
	public static final String ACTION_RESULT_HTTP_AUTH = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_RESULT_HTTP_AUTH";

	/** SSLエラー結果アクション文字列 */
	public static final String ACTION_RESULT_SSL_ERROR = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_RESULT_SSL_ERROR";

	/** FILE URLアクション文字列 */
	public static final String ACTION_OPEN_AND_FILE_OPEN = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPEN_AND_FILE_OPEN";

	/** FILE URLアクション文字列 */
	public static final String ACTION_CLOSE_AND_FILE_CLOSE = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_CLOSE_AND_FILE_CLOSE";

	/** スライド検索オプトインアクション文字列 */
	public static final String ACTION_OPTIN = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPTIN";

	/** スライド検索オプトアウトアクション文字列 */
	public static final String ACTION_OPTOUT = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPTOUT";

	/** URL読み込みアクション文字列 */
	public static final String ACTION_LOAD_URL = "jp.co.weltalin.android.yjtop2.slidesearch.ACTION_LOAD_URL";

	/** Threadコールバック: 初期化 */
	protected static final int THREAD_CB_INIT = 0;

	/** Threadコールバック: 終了 */
	protected static final int THREAD_CB_UNINIT = 1;

	/** Threadコールバック: データ追加 */
	protected static final int THREAD_CB_ADD_EDIT_TEXT = 3;

	/** Threadコールバック: 検索サジェストアダプタ */
	protected static final int THREAD_CB_SEARCH_SUGGEST_ADAPTER = 4;

	/** yjtopパッケージAuthorityデータ */
	private static final String PACKAGE_AUTHORITY = "package:jp.co.weltalin.android.yjtop";

	/** スライド検索Notification ID */
	private static final int SLIDE_SEARCH_NOTIFICATION_ID = 7777;

	/** YJASharedPreferencesHelper */
	private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

	/** Receiver */
	private SlideSearchReceiver mReceiver = null;

	/** スライド検索レイアウト */
	private SlideSearchLayout mSlideSearchLayout = null;

	/** Foreground設定完了Flag */
	private boolean mIsForegroundSetting = false;

    @Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only reach the service through start intents
		// handled in onStartCommand.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// レシーバー生成
		mReceiver = new SlideSearchReceiver();
		// Registered once per service instance and unregistered in onDestroy, not on every start
		// command.
		mReceiver.registerReceiver(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command checks the enable flag first. When the flag is off the service stops
		// without touching the layout. When the flag is on but the overlay permission is missing,
		// optout clears the flag and stops the service.
		if (sPref.isSlideSearchEnable()) {
			if (!PermissionDialog.enableOverlayPermission(getApplicationContext())) {
				// 設定画面OFF設定
				optout();
			} else {
				// The action is handled before the service goes foreground, so the first plain
				// start both creates the layout and posts the notification.
				setSlideSearchAction(intent);
				// 起動側ActivityStop、OSタスクキルなどにより
				// Serviceが強制的に終了されても起動するようForgroundに設定
				if (!mIsForegroundSetting) {
					startForeground(SLIDE_SEARCH_NOTIFICATION_ID, getNotification(getPendingIntent()));
					// Makes startForeground run once per service instance; later commands skip it.
					mIsForegroundSetting = true;
				}
			}
		} else {
			stopSelf();
		}
		// Serviceを強制的に終了されてもプロセスが生存する場合は
		// 自動的にServiceが再起動されるようSTART_STICKYを設定
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// disable runs first so the layout is stopped before the notification is removed and the
		// receiver is unregistered.
		disable();
		stopForeground(true);
		mReceiver.unregisterReceiver(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes reach the layout only if it exists.
		update();
	}

	/**
	 * スライド検索アクション設定
	 * @param intent インテント
	 * @return なし
	 */
	private void setSlideSearchAction(Intent intent) {
		String action = null;
		boolean isAllAction = false;
		// Intents built by getPendingIntent skip the action dispatch entirely. The panel opens
		// only if a layout exists and its contents are not already shown, so repeated notification
		// taps do not resend the signal or the PV.
		if ((intent != null) && (intent.getBooleanExtra("EXTRA_BY_NOTIFICATION", false))) {
			// Notification経由の場合、検索画面を表示
			if (mSlideSearchLayout != null) {
				if (!mSlideSearchLayout.isShowContentsDisplay()) {
					open();
					YJASrdService.sendRdsigSlideSerchNotificationOpen();
					mSlideSearchLayout.sendSearchContentsPv();
				}
			}
		} else {
			// インテントアクション取得
			if (intent != null) {
				action = intent.getAction();
			}

			// アクションがnullの場合は、サービス起動時と判定
			if (TextUtils.isEmpty(action)) {
				// A null intent or an empty action counts as a plain start and falls through to
				// enable. Android delivers a null intent when it restarts a sticky service.
				isAllAction = true;
			}

			// The branches are tested in order and the first matching action wins.
			if (isAllAction) {
				enable();
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				close();
			} else if (ACTION_OPEN_SLIDE_SEARCH.equals(action)) {
				open();
			} else if (ACTION_CLOSE_SLIDE_SEARCH.equals(action)) {
				close();
			} else if (ACTION_OPEN_AND_JS_CONFIRM_POSITIVE.equals(action)) {
				open();
				onJsConfirmResult(true);
			} else if (ACTION_OPEN_AND_JS_CONFIRM_NEGATIVE.equals(action)) {
				open();
				onJsConfirmResult(false);
			} else if (ACTION_DISABLE_SLIDE_SEARCH.equals(action)) {
				close();
			} else if (ACTION_VIEW_SEARCH.equals(action)) {
				showSearchContents();
			} else if (ACTION_VISIBLE_SLIDE_SEARCH.equals(action)) {
				open();
			} else if (ACTION_RESULT_OPEN_FILE.equals(action)) {
				// A missing result code defaults to RESULT_CANCELED, and the data intent may be
				// null.
				onResultOpenFile(
					intent.getIntExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_RESULT_CODE", Activity.RESULT_CANCELED),
					(Intent)intent.getParcelableExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_RESULT_DATA")
				);
			} else if (ACTION_RESULT_HTTP_AUTH.equals(action)) {
				onResultHttpAuth(intent.getStringExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_USER_NAME"),intent.getStringExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_PASSWORD"));
			} else if (ACTION_RESULT_SSL_ERROR.equals(action)) {
				onResultSslError(intent.getBooleanExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_RESULT_TYPE", false));
			} else if (ACTION_OPTIN.equals(action)) {
				long curentTimeMillis = System.currentTimeMillis();
				// The opt-in time is stored, then the layout is ensured, then the once-a-day
				// active signal may be sent.
				sPref.setSlideSearchOptInTime(curentTimeMillis);
				enable();
				sendSlideSerchActive();
			} else if (ACTION_OPTOUT.equals(action)) {
				optout();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				sendSlideSerchActive();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// The screen-off, power, user-present and boot actions only make sure the layout
				// exists; because enable is idempotent, repeats have no extra effect.
				enable();
			} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				enable();
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				enable();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				enable();
			} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				enable();
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				String strAuthority = intent.getData().toString();
				// The data URI is compared as a whole string with PACKAGE_AUTHORITY, so
				// replacement of any other package is ignored.
				if (PACKAGE_AUTHORITY.equals(strAuthority) == true) {
					// yjtopの更新された場合のみスライド検索を有効にする
					enable();
				}
			} else if (!isAllAction && ACTION_OPEN_AND_FILE_OPEN.equals(action)) {
				open();
			} else if (!isAllAction && ACTION_CLOSE_AND_FILE_CLOSE.equals(action)) {
				close();
			} else if (!isAllAction && ACTION_LOAD_URL.equals(action)) {
				// A URL is loaded only when a layout exists and the intent carries a data URI;
				// otherwise the intent is dropped.
				if ((mSlideSearchLayout != null) && (null != intent.getData())) {
					mSlideSearchLayout.toBrowse(intent.getData().toString(), null);
				}
			} else {
				// Any unrecognised action falls back to enable.
				enable();
			}
		}
	}

	/**
	 * PendingIntent取得
	 * @return PendingIntent
	 */
	private PendingIntent getPendingIntent() {
		Intent intent = new Intent(getApplicationContext(),SlideSearchService.class);
		intent.putExtra("EXTRA_BY_NOTIFICATION",true);
		// Request code 0 with FLAG_UPDATE_CURRENT means repeated calls share one PendingIntent and
		// refresh its extras. A tap sends this service a start command with EXTRA_BY_NOTIFICATION
		// set to true.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	/**
	 * Notification取得
	 * @param pendingIntent PendingIntent
	 * @return Notification
	 */
	private Notification getNotification(PendingIntent pendingIntent) {
		// setOngoing(true) keeps the notification from being swiped away while the service runs in
		// the foreground.
		Notification notification =
			new NotificationCompat.Builder(getApplicationContext())
			.setContentIntent(pendingIntent)
			.setContentTitle(getString(R.string.slidesearch_notification_title))
			.setContentText(getString(R.string.slidesearch_notification_description))
			.setSmallIcon(R.drawable.ic_stat_notification_search)
			.setOngoing(true)
			.build();
		return notification;
	}

	/**
	 * 待ち受け有効化
	 */
	private synchronized void enable() {
		// The null check and synchronized make enable idempotent: getInstance and start run only
		// while no layout is held. Example: OPTIN followed by BOOT_COMPLETED calls start only
		// once.
		if (mSlideSearchLayout == null) {
			mSlideSearchLayout = SlideSearchLayout.getInstance(this);
			mSlideSearchLayout.start();
		}
	}

	/**
	 * 待ち受け無効化
	 */
	private synchronized void disable() {
		// When no layout is held, an instance is fetched anyway so stop is still called. The field
		// is then cleared, so the next enable calls start again.
		if (mSlideSearchLayout == null) {
			mSlideSearchLayout = SlideSearchLayout.getInstance(getApplicationContext());
		}
		mSlideSearchLayout.stop();
		mSlideSearchLayout = null;
	}

	/**
	 * タブを開く
	 */
	private void open() {
		if (mSlideSearchLayout != null) {
			mSlideSearchLayout.startSlideOpen(true);
		}
	}

	/**
	 * タブを閉じる
	 */
	private void close() {
		if (mSlideSearchLayout != null) {
			mSlideSearchLayout.startCloseAnimation(150, 1);
		}
	}

	/**
	 * 画面回転状態を更新する
	 */
	private void update() {
		if (mSlideSearchLayout != null) {
			mSlideSearchLayout.updateView();
		}
	}

	/**
	 * JavaScript確認ダイアログ結果を取得
	 * @param result true：OK / false：キャンセル
	 */
	private void onJsConfirmResult(boolean result) {
		if (mSlideSearchLayout != null) {
			mSlideSearchLayout.onJsConfirmResult(result);
		}
	}

	/**
	 * 検索内容表示
	 */
	private void showSearchContents() {
		if (mSlideSearchLayout != null) {
			// The tab is slid open before the search contents are shown, using the same argument
			// as open.
			mSlideSearchLayout.startSlideOpen(true);
			mSlideSearchLayout.showSearchContents();
		}
	}

	/**
	 * FILE結果取得
	 * @param resultCode 結果コード
	 * @param data データ
	 */
	private void onResultOpenFile(int resultCode, Intent data) {
		if (mSlideSearchLayout != null) {
			mSlideSearchLayout.onResultOpenFile(resultCode, data);
		}
	}

	/**
	 * HTTP認証結果取得
	 * @param userName ユーザ名
	 * @param password パスワード
	 */
	private void onResultHttpAuth(String userName, String password) {
		if (mSlideSearchLayout != null) {
			mSlideSearchLayout.onResultHttpAuth(userName, password);
		}
	}

	/**
	 * SSLエラー結果を取得
	 * @param resultType true：Ok/false：Cancel
	 * @return なし
	 */
	private void onResultSslError(boolean resultType) {
		// スライド検索安全でないWEBページ表示時の対応
		if (mSlideSearchLayout != null) {
			mSlideSearchLayout.onResultSslError(resultType);
		}
	}

	/**
	 * EnqueteDialogActivityを起動する
	 * @return なし
	 */
	private void onStartEnqueteDialogActivity(boolean checkSsBox,boolean isEnqueteShowing) {
		// The activity is launched only if slide search was enabled and no enquete is already
		// showing. NEW_TASK is required to start an activity from a service context.
		if (checkSsBox && !isEnqueteShowing) {
			try {
				Intent intent = new Intent();
				intent.setClass(this, EnqueteDialogActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// The flag is set only after startActivity returns, so a later opt-out will not
				// launch the dialog again. If the activity is not found, the flag stays unchanged.
				sPref.setSlideSearchEnqueteShowing(true);
			} catch (ActivityNotFoundException e) {
				;
			}
		}
	}

	/**
	 * スライド検索アクティブ送信
	 */
	private void sendSlideSerchActive() {
		// Once-a-day gate: the stored count time and the current time are compared by local year,
		// month and day of month. Example: stored at 23:50 on day N and now 00:10 on day N+1, so
		// the day of month differs and the signal is sent. A second call on the same day sends
		// nothing.
		Time start = new Time();
		start.set(sPref.getSlideSearchActiveCountTime());
		Time now = new Time();
		now.setToNow();

		// yyyy/mm月/dd/日の変化で変化を検出する
		if (start.year != now.year || start.month != now.month ||
				start.monthDay != now.monthDay) {
			// アクティブは、１日一回のみ渡す
			YJASrdService.sendRdsigSlideSerchActive();
			YJAAdSdkUtil.sendPvCount("2080285867");

			// タブ位置をアップ
			sendSlideSerchTabPositionActive();

			// カウント日時を更新
			long curentTimeMillis = System.currentTimeMillis();
			// The count time is updated only after sending, so later calls on the same day skip
			// the block.
			sPref.setSlideSearchActiveCountTime(curentTimeMillis);
		}
	}

	/**
	 * タブ位置更新送信
	 */
	private void sendSlideSerchTabPositionActive() {
		// An X of -1, the value optout writes, is reported as right. Any other X is mapped by the
		// layout: 0 is reported as right and any other result as left.
		if (mSlideSearchLayout != null) {
			// 表示位置座標取得
			int layoutXPos = sPref.getSlideSearchTabLocationX();
			// 初期位置の場合はRight送信
			if (layoutXPos == -1) {
				YJASrdService.sendRdsigSlideSerchTabPositionRight();
			} else {
				// 表示位置取得
				int width = mSlideSearchLayout.getTabDisplayPosition(layoutXPos);
				if (width == 0) {
					YJASrdService.sendRdsigSlideSerchTabPositionRight();
				} else {
					YJASrdService.sendRdsigSlideSerchTabPositionLeft();
				}
			}
		}
	}

	/**
	 * スライド検索オプトアウト
	 */
	private void optout() {
		// Both flags are read before they are cleared below, so the enquete decision sees the
		// state from before the opt-out.
		boolean isSlideSearchEnable = sPref.isSlideSearchEnable();
		boolean isSlideSearchEnqueteShowing = sPref.isSlideSearchEnqueteShowing();
		// システムオーバーレイダイアログを許可してからアンケート表示する
		if (PermissionDialog.enableOverlayPermission(getApplicationContext())) {
			onStartEnqueteDialogActivity(isSlideSearchEnable, isSlideSearchEnqueteShowing);
		}

		// オプトイン有効解除
		sPref.setSlideSearchEnable(false);
		// 表示位置座標初期化
		sPref.setSlideSearchTabLocationX(-1);
		// Resetting both coordinates to -1 restores the initial position, which
		// sendSlideSerchTabPositionActive reports as right.
		sPref.setSlideSearchTabLocationY(-1);

		// サービス終了
		stopSelf();
	}
}
