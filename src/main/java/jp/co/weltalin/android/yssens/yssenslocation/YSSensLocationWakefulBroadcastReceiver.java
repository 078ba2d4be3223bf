package jp.co.weltalin.android.yssens.yssenslocation;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * 位置情報通知を受け取るWakefulBroadcastReceiver.
 */
public class YSSensLocationWakefulBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * レシーバ.
	 *
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            インテント
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The same intent, location extras included, goes to the service. The action is replaced
		// with the one the service checks.
		intent.setClass(context, YSSensLocationIntentService.class);
		intent.setAction("jp.co.weltalin.android.yssens.yssenslocation.ACTION_LOCATION_UPDATE");
		// The wake lock is held until the service calls completeWakefulIntent.
		startWakefulService(context, intent);
	}
}
