/*
 * Cache read executed on CacheController's worker thread: it loads one entry and posts it, wrapped
 * in a one-element list, to the main handler as a ResultDelivery.
 */
package jp.co.weltalin.android.ycommonwidget;

import java.util.ArrayList;
import java.util.List;

final class FetchTask implements Runnable {
	final CacheController owner;
	final String url;
	final String cacheGroup;
	final int flags;
	
	FetchTask(CacheController owner, String url, String cacheGroup, int flags) {
		this.owner = owner;
		this.url = url;
		this.cacheGroup = cacheGroup;
		this.flags = flags;
	}
	
	@Override
	public final void run() {
		// A null url or cacheGroup produces no callback at all.
		if (url != null && cacheGroup != null) {
			byte[] data = WidgetCache.load(this.url, this.cacheGroup);
			if (owner.listener != null) {
				List list = new ArrayList();
				list.add(data);
				owner.mainHandler.post(new ResultDelivery(this, list));
			}
		}
	}
}
