/*
 * Sends one fire-and-forget HTTP GET to a tracking URL on whatever thread runs it, and discards
 * the response body. Each run uses a fresh client with 30-second connect and read timeouts, the
 * user agent cached in CountTracker, and no redirect following.
 */
package jp.co.weltalin.android.ycommonwidget;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class CountRequestTask implements Runnable {

	//Constants
	final CountTracker tracker;
	final String url;

	CountRequestTask(CountTracker countTracker, String s) {
		tracker = countTracker;
		url = s;
	}

	public final  void run() {
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		params.setParameter("http.useragent", CountTracker.userAgent);
		// Redirects are not followed, so a 3xx response simply ends the request.
		params.setParameter("http.protocol.handle-redirects", false);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			// Consuming the entity releases the connection; a null entity throws here and falls
			// into the catch.
			httpEntity.consumeContent();
		} catch (Exception e) {
			// Any failure, timeouts included, is swallowed after aborting, with no retry and no
			// report to the caller.
			httpGet.abort();
		}
		ClientConnectionManager conManager = httpClient.getConnectionManager();
		// Shutdown runs on both the success and failure paths, closing the client's connections.
		conManager.shutdown();
	}

}
