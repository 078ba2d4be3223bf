package jp.co.weltalin.android.ycommonwidget;

/**
 * Runnable that hands one queued fetch, with its url, key, timeout and flags, to the loader's
 * request method on the thread of the handler it is posted to.
 */
final class FetchTask2 implements Runnable {

	//Constants
	final LoaderMessageCallback callback;
	final String url;
	final int flags;
	final String key;
	final int timeout;

	FetchTask2(LoaderMessageCallback loaderMs, String url1, String key1, int timeout1, int flags1) {
		callback = loaderMs;
		url = url1;
		key = key1;
		timeout = timeout1;
		flags = flags1;
	}

	public final void run() {
		callback.loader.request(url, key, timeout, flags);
	}

}
