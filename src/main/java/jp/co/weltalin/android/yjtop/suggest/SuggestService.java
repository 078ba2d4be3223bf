/*
 * Runs on an alarm intent. If the screen is on, it refreshes suggestions right away and stops
 * itself; if it is off, it registers one SuggestReceiver, which is kept in a field and
 * unregistered when the service is destroyed. START_STICKY lets the system restart the service
 * after it is killed, and a restart may deliver a null intent, which the action check skips.
 */
package jp.co.weltalin.android.yjtop.suggest;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * アラーム受信時、画面がオンなら更新を行い、オフならReceiverを登録するService
 */
public class SuggestService extends Service {
	/**
	 * Stays null until the first screen-off alarm, so the null check in onStartCommand stops
	 * repeated screen-off alarms from registering a second receiver.
	 */
	private SuggestReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "action_alarm".equals(intent.getAction())) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			boolean screenOn;
			// isInteractive exists only from API 20, so KITKAT (API 19) and earlier fall back to
			// isScreenOn.
			if (Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT) {
				screenOn = pm.isScreenOn();
			} else {
				screenOn = pm.isInteractive();
			}
			if (screenOn) {
				refreshSuggest();
			} else if (receiver == null) {
				receiver = new SuggestReceiver();
				receiver.register(this);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			receiver.unregister(this);
		}
		super.onDestroy();
	}

	private void refreshSuggest() {
		SuggestUpdater updater = new SuggestUpdater(this);
		if (updater.isUpdateNeeded()) {
			updater.update();
			updater.commit();
		}
		stopSelf();
	}
}
