package jp.co.weltalin.android.ycommonwidget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs on the loader's worker thread. It unpacks each queued fetch message and marks it offline
 * when there is no connection. It then posts a FetchTask2 to the loader's main handler.
 */
final class LoaderMessageCallback implements Handler.Callback {

	//Constants
	final CacheLoader loader;

	LoaderMessageCallback(CacheLoader cl) {
		loader = cl;
	}


	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0 :
			Bundle bundle = msg.getData();
			String url = bundle.getString("Url");
			String key = bundle.getString("CacheGroup");
			int timeout = bundle.getInt("OverTime");
			int flags = bundle.getInt("Flags");

			// Messages missing a url or key are dropped without any callback.
			if (url == null || key == null) {
				break;
			}

			// offline flag
			if (!loader.isOnline()) {
				flags |= 2;
			}

			loader.mainHandler.post(
					new FetchTask2(this, url, key, timeout, flags)
				);
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

}
