/*
 * Dialog button listener that only dismisses the dialog; the stored settings activity plays no
 * part in the click.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

/**
 * 閉じるボタンのリスナー
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	final YCommonWidgetSettingsActivity activity;
	
	DismissClickListener(YCommonWidgetSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
