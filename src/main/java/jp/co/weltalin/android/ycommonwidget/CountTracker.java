/*
 * Builds tracking URLs under a fixed base and fires them on background threads through
 * CountRequestTask. The constructor picks the app path segment from the package name and computes
 * the mode from search app availability. It also fills the shared static user agent that
 * CountRequestTask sends. Every URL ends with an RV=1 segment and an RU= segment holding an
 * encoded referrer.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;

import jp.co.weltalin.android.ycommonwidget.search.SearchIntentBuilder;
import jp.co.weltalin.mobile.client.share.util.EncodeUtil;

public final class CountTracker {

	//Constants
	private static final Uri baseUri = Uri.parse("http://tracker.example/smartphone/app/android/");
	/**
	 * Computed once at class load. Encoding happens before the segment is appended raw, so it is
	 * not encoded twice.
	 */
	protected static final String referParam = "RU=" + encodeParam("http://img.example/i/space.gif");

	//System
	private Context context = null;
	private String packageName = null;
	private String appName = null;
	private String mode = null;
	/**
	 * Shared across instances and read by CountRequestTask; it stays null until the first
	 * CountTracker is constructed.
	 */
	static String userAgent = null;


	public CountTracker(Context c) {
		// Keeps the application context so the tracker does not hold on to an activity.
		context = c.getApplicationContext();

		appName = "ycomwidget";
		packageName = context.getPackageName();
		// Only this exact package switches the path segment; every other package uses ycomwidget.
		if (packageName.equals("jp.co.weltalin.android.yjwidget")) {
			appName = "yjwidget";
		}

		updateMode();

		Uri.Builder countUri = baseUri.buildUpon();
		countUri.appendPath(appName);
		countUri.build().toString();

		getUserAgent(context);
	}


	/**
	 * Creates a throwaway WebView once per process to read its default user agent string, then
	 * destroys it; later calls return the cached value. Creating a WebView needs a thread with a
	 * looper, which constrains where the constructor may run.
	 */
	private synchronized String getUserAgent(Context c) {
		if (userAgent == null) {
			WebView webView = new WebView(c.getApplicationContext());
			userAgent = webView.getSettings().getUserAgentString();
			webView.destroy();
		}
		return userAgent;
	}

	/**
	 * Encodes the UTF-8 bytes through EncodeUtil. If UTF-8 is unsupported the result is an empty
	 * string, leaving a bare RU= segment.
	 */
	private static String encodeParam(String str) {
		String param;
		try {
			param = EncodeUtil.encode(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			param = new String();
		}
		return param;
	}


	/**
	 * Example: count "3" with the default app name gives
	 * base/ycomwidget/count/daily/3/RV=1/RU=<encoded referrer>. appendPath encodes the count,
	 * while the last two segments are appended as given.
	 */
	public final String buildDailyCountUrl(String count) {
		StringBuilder sb = new StringBuilder();
		Uri.Builder countUri = baseUri.buildUpon();
		countUri.appendPath(appName);
		countUri.appendPath("count");
		countUri.appendPath("daily");
		countUri.appendPath(count);
		countUri.appendEncodedPath("RV=1").appendEncodedPath(referParam);
		sb.append(countUri.build().toString());
		return sb.toString();
	}

	public final String buildCountUrl(String loc, String key) {
		StringBuilder sb = new StringBuilder();
		Uri.Builder countUri = baseUri.buildUpon();
		countUri.appendPath(appName);
		countUri.appendPath(key);
		// The referrer here comes from the caller and is encoded on each call, unlike the fixed
		// referParam.
		String refero = "RU=" + encodeParam(loc);
		countUri.appendEncodedPath("RV=1").appendEncodedPath(refero);
		sb.append(countUri.build().toString());
		return sb.toString();
	}

	/**
	 * Sets brw, switching to yja when the search app is available; call it again to refresh after
	 * the installed apps change.
	 */
	public final void updateMode() {
		mode = "brw";
		boolean b = SearchIntentBuilder.isSearchAppAvailable(context);
		if (b) {
			mode = "yja";
		}
	}

	public final String buildCountUrlForGroup(String category, String label) {
		StringBuilder sb = new StringBuilder();
		Uri.Builder countUri = baseUri.buildUpon();
		countUri.appendPath(appName);
		countUri.appendPath("count");
		countUri.appendPath(category);
		countUri.appendPath(label);
		countUri.appendEncodedPath("RV=1").appendEncodedPath(referParam);
		sb.append(countUri.build().toString());
		return sb.toString();
	}

	public final void sendCountAsync(String url) {
		// Starts a new unpooled thread per call; the caller gets no result and no failure signal.
		new Thread(new CountRequestTask(this, url)).start();
	}

}
