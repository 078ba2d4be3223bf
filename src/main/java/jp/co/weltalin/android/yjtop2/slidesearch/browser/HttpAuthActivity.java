/*
 * Shows an HTTP authentication prompt for the slide browser and returns the entered credentials to
 * SlideSearchService. onCreate closes the browser, builds the title from the host and realm, and
 * shows a dialog with user and password fields. Every way out goes through setHttpAuth, which
 * reopens the browser, sends ACTION_RESULT_HTTP_AUTH with the two values, and finishes. Submitting
 * sends the typed text. Cancel, back, leaving the app and a flick broadcast all send null for both
 * values. The flick receiver is built once in onCreate but listens only between onResume and
 * onPause, through LocalBroadcastManager.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;

/**
 * HTTP認証ダイアログ用アクティビティ
 *
 */
public class HttpAuthActivity extends Activity{
	/**
	 * Host and realm come in to build the title. User name and password go out to the service and
	 * are null when authentication is dropped.
	 */
	public static final String EXTRA_HOST_NAME = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_HOST_NAME";
	public static final String EXTRA_REALM_NAME = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_REALM_NAME";
	public static final String EXTRA_USER_NAME  = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_USER_NAME";
	public static final String EXTRA_PASSWORD   = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_PASSWORD";

	/**
	 * Created in onCreate, registered in every onResume, and removed in every onPause.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_search_dialog_layout);

		/// スライドのブラウザを閉じる
		Intent closeIntent = new Intent(getApplicationContext(), SlideSearchService.class);
		closeIntent.setAction(SlideSearchService.ACTION_CLOSE_SLIDE_SEARCH);
		this.startService(closeIntent);

		Intent intent = this.getIntent();
		String hostName = intent.getStringExtra(EXTRA_HOST_NAME);
		String realmName = intent.getStringExtra(EXTRA_REALM_NAME);

		final View dialogView = LayoutInflater.from(this).inflate(R.layout.slide_http_auth, null);

		String title = getText(R.string.slidesearch_dialog_web_auth).toString();
		// The resource holds the literal markers %s1 and %s2, which are replaced by plain text
		// substitution rather than String.format. For example, host h and realm r turn the markers
		// into h and r.
		title = title.replace("%s1", hostName);
		title = title.replace("%s2", realmName);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.slidesearch_dialog_button_slidesearch, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The fields are read only when the button is pressed. Empty fields give empty
				// strings, while every cancel path sends null instead.
				final String usr = ((EditText) dialogView.findViewById(R.id.slidesearch_auth_user)).getText().toString();
				final String pas = ((EditText) dialogView.findViewById(R.id.slidesearch_auth_pass)).getText().toString();
				setHttpAuth(usr, pas);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setHttpAuth(null, null);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setHttpAuth(null, null);
			}
		});
		builder.create();
		builder.show();

		// Asks for the soft keyboard and focuses the user field so typing can start at once.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialogView.findViewById(R.id.slidesearch_auth_user).requestFocus();

		// フリックでスライドサーチを開くのBroadcastReceiverを登録
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// フリック時
				if("jp.co.weltalin.android.yjtop.ACTION_FLICK_OPEN_SLIDE_SEARCH".equals(intent.getAction())) {
					// 認証をキャンセル扱いにする
					setHttpAuth(null, null);

					// A flick drops the prompt as a cancel, then shows a centred toast before the
					// activity closes.
					Toast toast = Toast.makeText(context, R.string.slidesearch_action_big_message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					HttpAuthActivity.this.finish();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// インテントフィルタの作成と登録
		IntentFilter filter = new IntentFilter("jp.co.weltalin.android.yjtop.ACTION_FLICK_OPEN_SLIDE_SEARCH");
		// Registered on each resume and removed in onPause, so a flick is heard while the dialog
		// is shown.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
	}

	/**
	 * スライドサーチのブラウザを開く
	 */
	private void openSlideSearch(){
		// Reopens the slide browser that onCreate closed.
		Intent i = new Intent(getApplicationContext(), SlideSearchService.class);
		i.setAction(SlideSearchService.ACTION_OPEN_SLIDE_SEARCH);
		this.startService(i);
	}

	/**
	 * The common exit: it reopens the browser first, then delivers the credentials, then finishes.
	 * Callers pass null for both values to abandon authentication.
	 */
	final void setHttpAuth(String username, String password) {
		/// スライドのブラウザを開く
		this.openSlideSearch();

		/// 選択したHTTP認証をセット
		Intent intent = new Intent(getApplicationContext(), SlideSearchService.class);
		intent.setAction(SlideSearchService.ACTION_RESULT_HTTP_AUTH);
		intent.putExtra(EXTRA_USER_NAME, username);
		intent.putExtra(EXTRA_PASSWORD, password);
		this.startService(intent);

		this.finish();
	}

	@Override
	protected void onUserLeaveHint(){
		// Leaving through Home or a task switch is treated as a cancel and also finishes this
		// activity.
		this.setHttpAuth(null, null);
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so flicks are not heard while this activity is
		// paused.
		super.onPause();
		// 登録しているBroadcastReceiverを解除
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
	}
}
