/*
 * Hands a cache read back to the listener on the main handler, with code 0 and status 3.
 */
package jp.co.weltalin.android.ycommonwidget;

import java.util.List;

final class ResultDelivery implements Runnable {
	final FetchTask task;
	final List data;
	
	ResultDelivery(FetchTask task, List data) {
		this.task = task;
		this.data = data;
	}

	@Override
	public final void run() {
		task.owner.listener.onDownloadResult(0, task.url, task.cacheGroup, task.flags, data, 3);
	}
}
