/*
 * Shows a JavaScript confirm message for the slide browser and reports the user's answer to
 * SlideSearchService. onCreate closes the browser. If the message is empty, it answers negative at
 * once; otherwise it builds the dialog and a flick receiver. OK sends
 * ACTION_OPEN_AND_JS_CONFIRM_POSITIVE and finishes. Cancel, back, leaving the app and a flick all
 * go through onStartServiceJsConfirmNegative. Any dismissal of the dialog finishes the activity,
 * so the negative path ends it either by dismissing a showing dialog or by finishing directly.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop2.common.ui.AlertDialogActivity;
import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;

/**
 * OnCancelListener catches the back key on the dialog, and OnDismissListener ties the end of the
 * dialog to the end of the activity.
 */
public class JsConfirmDialogActivity extends AlertDialogActivity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{

	/** debug */
	@SuppressWarnings("unused")
	private static final String TAG = JsConfirmDialogActivity.class.getSimpleName();
	/** 表示するメッセージ */
	public static final String EXTRA_DIALOG_MESSAGE = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_DIALOG_MESSAGE";

	/** Broadcast Receiver */
	private BroadcastReceiver mReceiver;
	/** ダイアログ */
	private AlertDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_search_dialog_layout);

		/// スライドのブラウザを閉じる
		Intent closeIntent = new Intent(getApplicationContext(), SlideSearchService.class);
		closeIntent.setAction(SlideSearchService.ACTION_CLOSE_SLIDE_SEARCH);
		this.startService(closeIntent);

		Intent activityIntent = this.getIntent();
		String dialogMessage = activityIntent.getStringExtra(EXTRA_DIALOG_MESSAGE);

		// TextUtils.isEmpty treats null and "" alike, so a missing extra also answers negative. In
		// that case mDialog and mReceiver both stay null, and the activity finishes directly.
		if (TextUtils.isEmpty(dialogMessage)) {
			// 表示するメッセージがなければキャンセルする
			onStartServiceJsConfirmNegative();
		} else {
			// フリックでスライドサーチを開くのBroadcastReceiverを登録
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// フリック時
					if("jp.co.weltalin.android.yjtop.ACTION_FLICK_OPEN_SLIDE_SEARCH".equals(intent.getAction())) {
						// jsの確認ダイアログをキャンセル扱いにする
						onStartServiceJsConfirmNegative();

						Toast toast = Toast.makeText(context, R.string.slidesearch_action_big_message, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			};

			showDialog(buildNotificationDialog(dialogMessage));
		}
	}

	/**
	 * ダイアログの表示用
	 */
	private void showDialog(AlertDialog dialog) {
		mDialog = dialog;
		mDialog.setOnDismissListener(this);
		// Touches outside the dialog do not cancel it. Only the buttons, the back key, leaving the
		// app or a flick end it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * ダイアログを生成する
	 */
	private AlertDialog buildNotificationDialog(String message) {
		AlertDialog.Builder alert = YJADialogUtils.createBuilder(this);
		alert.setIcon(R.drawable.slidesearch_ic_dialog_alert_holo_light);
		alert.setTitle(getString(R.string.slidesearch_dialog_common_title_message));
		alert.setMessage(message);
		alert.setPositiveButton(R.string.slidesearch_dialog_common_title_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any ActivityNotFoundException is swallowed, so finish still runs after the
				// positive answer is sent.
				try {
					Intent intent = new Intent(getApplicationContext(), SlideSearchService.class);
					intent.setAction(SlideSearchService.ACTION_OPEN_AND_JS_CONFIRM_POSITIVE);
					JsConfirmDialogActivity.this.startService(intent);

				} catch (ActivityNotFoundException e) {}
				finish();
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onStartServiceJsConfirmNegative();
			}
		});

		alert.setOnCancelListener(this); //キャンセル時のイベント検知用にリスナーをセットする
		return alert.create();
	}

	/**
	 * Sends the negative answer and then ends the activity. Dismissing a showing dialog triggers
	 * onDismiss, which calls finish; when no dialog is showing, finish is called here.
	 */
	final void onStartServiceJsConfirmNegative() {
		Intent intent = new Intent(getApplicationContext(), SlideSearchService.class);
		intent.setAction(SlideSearchService.ACTION_OPEN_AND_JS_CONFIRM_NEGATIVE);
		JsConfirmDialogActivity.this.startService(intent);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		} else {
			finish();
		}
	}

	@Override
	protected void onUserLeaveHint(){
		// Leaving through Home or a task switch counts as a negative answer.
		onStartServiceJsConfirmNegative();
		super.onUserLeaveHint();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		finish();
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// A back-key cancel is reported as a negative answer.
		onStartServiceJsConfirmNegative();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mReceiver is null when the message was empty, so nothing is registered in that case.
		if (mReceiver != null) {
			// インテントフィルタの作成と登録
			IntentFilter filter = new IntentFilter("jp.co.weltalin.android.yjtop.ACTION_FLICK_OPEN_SLIDE_SEARCH");
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 登録しているBroadcastReceiverを解除
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
	}

}
