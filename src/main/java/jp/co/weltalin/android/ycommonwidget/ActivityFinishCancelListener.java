/*
 * Dialog cancel listener that closes the given configuration activity, checking isFinishing first
 * so finish is not requested twice.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

final class ActivityFinishCancelListener implements DialogInterface.OnCancelListener {

	final YCommonWidgetConfigerActivity activity;

	ActivityFinishCancelListener(YCommonWidgetConfigerActivity a) {
		activity = a;
	}

	public final void onCancel(DialogInterface dialog) {
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

}
