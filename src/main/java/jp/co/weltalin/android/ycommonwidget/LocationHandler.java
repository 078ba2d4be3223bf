/*
 * Fallback step for location lookup that uses the last known location of the provider named in
 * message.obj.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

/**
 * 最後に取得された位置情報を確認する処理。
 */
final class LocationHandler extends Handler {
	final YCommonWidgetSettingsActivity activity;
	
	LocationHandler(YCommonWidgetSettingsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 位置情報をまだ受け取っていない場合、指定プロバイダの最後の位置情報を使う。取れなければエラーを表示する
	 * @param message Message
	 */
	@Override
	public final void handleMessage(Message message) {
		// Once a fix has arrived the message is ignored, so a late fallback cannot overwrite a
		// real location.
		if (!activity.locationReceived) {
			Location location;
			
			// A provider exception and a null location are handled alike: the failure flag is set
			// and the error is shown.
			try {
				location = activity.locationManager.getLastKnownLocation((String)message.obj);
			} catch (Exception e) {
				activity.setLocationFailed(true);
				activity.showLocationError();
				return;
			}
			
			if (location == null) {
				activity.setLocationFailed(true);
				activity.showLocationError();
			} else {
				activity.setLocationFailed(false);
				activity.handleLocation(location);
			}
		}
	}
}
