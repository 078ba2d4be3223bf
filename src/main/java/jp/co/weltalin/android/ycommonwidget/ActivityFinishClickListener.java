/*
 * Dialog button listener that closes the given configuration activity on any button, checking
 * isFinishing first so finish is not requested twice.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

final class ActivityFinishClickListener implements DialogInterface.OnClickListener {

    final YCommonWidgetConfigerActivity activity;

	ActivityFinishClickListener(YCommonWidgetConfigerActivity a) {
        activity = a;
    }

	public final void onClick(DialogInterface dialog, int which) {
		if (!activity.isFinishing()) {
			activity.finish();
		}
    }

}
