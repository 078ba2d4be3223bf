/*
 * Queues delayed fetch requests as messages on the inherited worker thread's handler. Requests are
 * keyed, so a newer request for a key replaces a pending one. LoaderMessageCallback turns each
 * message into a fetch.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class CacheLoader extends CacheController {

	//Members
	protected Handler handler;

	public CacheLoader(Context c) {
		super(c);
		LoaderMessageCallback callback = new LoaderMessageCallback(this);
		// Binding to workerThread's looper means handleMessage runs off the main thread.
		handler = new Handler(workerThread.getLooper(), callback);
	}


	public final void cancel(String key) {
		handler.removeMessages(0, key);
	}

	public final void enqueue(String url, String key, int timeout, int delayMillis) {
		// Android matches the key object by reference, so re-enqueueing with the same instance
		// drops the older pending request before the new one is sent.
		handler.removeMessages(0, key);

		Message message = handler.obtainMessage(0, key);
		Bundle bundle = new Bundle();
		bundle.putString("Url", url);
		bundle.putString("CacheGroup", key);
		bundle.putInt("OverTime", timeout);
		// Flags start at 0; the callback may add the offline bit 2.
		bundle.putInt("Flags", 0);
		message.setData(bundle);

		handler.sendMessageDelayed(message, delayMillis);
	}

	public final void cancelAll() {
		// Drops every pending fetch message regardless of key before the memory cache is cleared.
		handler.removeMessages(0);
		clearMemory();
	}

	public final boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// Returns false both when no network is active and when the lookup throws.
			return (networkInfo == null) ? false : networkInfo.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
