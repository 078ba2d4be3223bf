/*
 * FileCache subclass that only forwards the Context and adds no members of its own, so all cache
 * behaviour comes from FileCache.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;

import jp.co.weltalin.android.ycommonwidget.common.FileCache;

public final class WidgetCache extends FileCache {
	
	public WidgetCache(Context context) {
		super(context);
	}
	
}
