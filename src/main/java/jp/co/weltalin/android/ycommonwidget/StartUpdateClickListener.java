/*
 * Dialog button listener that starts a new maximum-priority thread running UpdateRunnable; it does
 * not dismiss the dialog itself.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

/**
 * ボタンを押した時に別スレッドで処理を実行するリスナー
 */
final class StartUpdateClickListener implements DialogInterface.OnClickListener {
	final YCommonWidgetSettingsActivity activity;
	
	StartUpdateClickListener(YCommonWidgetSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		Thread thread = new Thread(new UpdateRunnable(this));
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}
}
