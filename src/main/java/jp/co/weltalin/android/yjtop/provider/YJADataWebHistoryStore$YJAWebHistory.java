/*
 * Plain holder for one web history row filled by YJADataWebHistoryStore.getHistory; the final time
 * field starts as a fresh YTime.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.graphics.Bitmap;

import jp.co.weltalin.android.common.YTime;

public final class YJADataWebHistoryStore$YJAWebHistory {
	public int id;
	public String title;
	public String url;
	public final YTime time;
	public Bitmap favicon;
	
	public YJADataWebHistoryStore$YJAWebHistory() {
		super();
		this.time = new YTime();
	}
}
