/*
 * Background task started by StartUpdateClickListener that resets search history through
 * SearchController, passing the listener's settings activity.
 */
package jp.co.weltalin.android.ycommonwidget;

import jp.co.weltalin.android.ycommonwidget.search.SearchController;

final class UpdateRunnable implements Runnable {
	final StartUpdateClickListener owner;
	
	UpdateRunnable(StartUpdateClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		SearchController.resetHistory(owner.activity);
	}
}
