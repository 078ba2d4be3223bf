/*
 * Hides the slide browser, launches the intent wrapped in EXTRA_INTENT with
 * startActivityForResult, and passes the outcome back to SlideSearchService. onCreate registers a
 * FileOpenReceiver and asks the service to close the browser and file. onActivityResult then
 * reopens them and forwards the result code and data, but only for a file-chooser request. If the
 * system dialog is closed, the listener callback drops the receiver and replays onActivityResult
 * as a cancel. mResultFlag lets the reopen-and-forward step run once, so any later result only
 * finishes.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;

/**
 * ファイル選択ダイアログ用アクティビティ
 *
 */
public class FileOpenActivity extends Activity implements FileOpenReceiver.Listener{
	/**
	 * Extra names shared with SlideSearchService: the request type is read from the launch intent,
	 * and the result code and data are sent back after a file-chooser result.
	 */
	public static final String EXTRA_REQUEST_TYPE = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_REQUEST_TYPE";
	public static final String EXTRA_RESULT_CODE   = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_RESULT_CODE";
	public static final String EXTRA_RESULT_DATA   = "jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_RESULT_DATA";

	/**
	 * Passed as the request code to startActivityForResult. Only REQUEST_TYPE_FILE_CHOOSER makes
	 * onActivityResult forward the result.
	 */
	public static final int REQUEST_TYPE_FILE_CHOOSER = 11;
	public static final int REQUEST_TYPE_START_ACTIVITY = 10;

	protected FileOpenReceiver mReceiver = null;

	/**
	 * Kept so that onActionCloseSystemDialog can replay onActivityResult with the same request
	 * code. It is 0 when the extra is missing.
	 */
	private int mRequestType   = 0;
	private boolean mResultFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_search_dialog_layout);

		mReceiver = new FileOpenReceiver();
		mReceiver.registerReceiver(this, this);

		/// スライドのブラウザを閉じる
		Intent closeIntent = new Intent(getApplicationContext(), SlideSearchService.class);
		closeIntent.setAction(SlideSearchService.ACTION_CLOSE_AND_FILE_CLOSE);
		this.startService(closeIntent);

		try {
			Intent intent = this.getIntent();
			mRequestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, 0);
			// The request type comes back as requestCode in onActivityResult, which decides
			// whether the result is forwarded.
			this.startActivityForResult((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT), mRequestType);
		} catch (ActivityNotFoundException e) {
			// 起動できるアプリが無い場合はエラーを表示する
			Toast.makeText(this, getString(R.string.error_activity_browser), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( mResultFlag ) {
			this.finish();
		} else {
			// This is set before any service call, so a second call to onActivityResult takes the
			// other branch and only finishes.
			mResultFlag = true;
			/// スライドのブラウザを開く
			Intent resultIntent = new Intent(getApplicationContext(), SlideSearchService.class);
			resultIntent.setAction(SlideSearchService.ACTION_OPEN_AND_FILE_OPEN);
			this.startService(resultIntent);
			
			if (requestCode == REQUEST_TYPE_FILE_CHOOSER) {
				resultIntent = new Intent(getApplicationContext(), SlideSearchService.class);
				resultIntent.setAction(SlideSearchService.ACTION_RESULT_OPEN_FILE);
				resultIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
				resultIntent.putExtra(EXTRA_RESULT_DATA, data);
				this.startService(resultIntent);
			}
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// mReceiver is already null here if onActionCloseSystemDialog unregistered it, so the
		// receiver is not unregistered twice.
		if (mReceiver != null) {
			mReceiver.unregisterReceiver(this);
			mReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActionCloseSystemDialog() {
		// システムダイアログが閉じられた場合はキャンセル扱いで閉じる
		mReceiver.unregisterReceiver(this);
		mReceiver = null;
		// Result code 0 equals Activity.RESULT_CANCELED and the data is null, so a file-chooser
		// request is forwarded to the service as a cancelled pick.
		this.onActivityResult(mRequestType, 0, null);
	}

}
