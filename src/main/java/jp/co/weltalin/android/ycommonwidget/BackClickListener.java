/*
 * Click listener for a view that forwards every click to the owning activity's onSoftRightKeyUp,
 * so the view acts like that key.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final YCommonWidgetBaseActivity activity;
	
	BackClickListener(YCommonWidgetBaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		activity.onSoftRightKeyUp();
	}
}
