/*
 * Downloads market quotes to a file and stores them, as a TaskApiJob subclass. Each data request
 * carries an app token: fetchToken gets it from a token endpoint and caches it in the static
 * sToken, shared by all instances, and getResponseToFile sends the cached token, fetching a fresh
 * one and retrying once when the server answers 403. getResponseToFileInner writes the body, gzip
 * or deflate decoded, to filePath, which parse later reads with FinanceXmlParser before passing
 * the quotes to FinanceStore.setQuotes. load, update and accessFailure delegate to
 * FinanceProvider.
 */
package jp.co.weltalin.android.toptab.media.service.job;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import jp.co.weltalin.android.toptab.media.parser.FinanceTokenXmlParser;
import jp.co.weltalin.android.toptab.media.parser.FinanceXmlParser;
import jp.co.weltalin.android.toptab.media.provider.FinanceProvider;
import jp.co.weltalin.android.toptab.media.provider.FinanceStore;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

/**
 * 主要マーケット
 */
public class JobFinance extends TaskApiJob {
	private static String TAG = JobFinance.class.getSimpleName();
	/**
	 * Sent as the IMSI value in the X-Client-ID header of every token request.
	 */
	private static String IMSI = "0000";
	/**
	 * Carries the HTTP status so getResponseToFile can tell a 403 apart from other failures.
	 */
	static class FinanceHttpException extends Exception {
		int resCode;
		FinanceHttpException(String message, int resCode) {
			super(message);
			this.resCode = resCode;
		}
	}

	public JobFinance(List sectionIds, String label) {
		super(sectionIds, label);
	}

	@Override
	protected void parse() throws Exception {

		BufferedInputStream is = null;
		List quotes;
		try {
			try {
				is = new BufferedInputStream(new FileInputStream(filePath));

			} catch (FileNotFoundException e) {
				// A missing download becomes an Exception with no message, so setQuotes is never
				// reached.
				throw new Exception();
			}
			quotes = FinanceXmlParser.parse(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		// Runs only after the stream is closed and parsing succeeded.
		FinanceStore.setQuotes(quotes);
	}

	@Override
	protected void load() {
		FinanceProvider.loadFinanceQuotes();
	}

	@Override
	protected void update() {
		FinanceProvider.changeFinanceQuotes();
	}

	@Override
	protected String getUrl() {
		return "http://finance.yahooapis.jp/Finance/V3/getStockPrice?appid=YOUR_APP_ID&code=998407.O+%5EDJI+USDJPY%3dX+EURJPY%3dX";
	}

	/**
	 * A failed access falls back to load.
	 */
	@Override
	protected void accessFailure() {
		// 通信失敗時の処理
		load();
	}

	/**
	 * Static, so one token is reused across instances and runs until a refetch is forced.
	 */
	private static String sToken = null;

	/**
	 * With skipCache false and a cached token, this returns at once without any network access.
	 */
	private String fetchToken(boolean skipCache) throws Exception {
		if (skipCache == false && sToken != null) {
			return sToken;
		}

		// Cleared first, so a failed fetch leaves no token cached and the next call tries the
		// network again.
		sToken = null;
		HttpURLConnection urlConnection;
		URL url;

		url = feedUrl("http://finance.yahooapis.jp/Finance/V3/getAppToken?appid=YOUR_APP_ID");
		urlConnection = (HttpURLConnection)url.openConnection();
		// Redirects are not followed, so a 3xx answer is handled like any other non-200 status.
		urlConnection.setInstanceFollowRedirects(false);
		urlConnection.setConnectTimeout(getConnectionTimeOutMillisec());
		urlConnection.setReadTimeout(READ_TIMEOUT);
		urlConnection.setRequestProperty("User-Agent", YJAApplication.getBrowserUserAgent());
		urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
		urlConnection.setRequestProperty("X-Client-ID", "IMSI=" + IMSI);

		urlConnection.connect();

		int resCode = urlConnection.getResponseCode();
		if (resCode == HttpURLConnection.HTTP_OK) {
			BufferedInputStream urlInputStream;

			// Decoder choice: gzip when isGzipInput says so, inflate for a deflate
			// Content-Encoding, otherwise the raw stream.
			if (isGzipInput(urlConnection) == true) {
				urlInputStream = new BufferedInputStream(new GZIPInputStream(urlConnection.getInputStream()));
			} else if ("deflate".equalsIgnoreCase(urlConnection.getContentEncoding())) {
				urlInputStream = new BufferedInputStream(new InflaterInputStream(urlConnection.getInputStream()));
			} else {
				urlInputStream = new BufferedInputStream(urlConnection.getInputStream());
			}

			try {
				sToken = FinanceTokenXmlParser.parse(urlInputStream);
				// A response with no token is turned into an exception; sToken stays null, so the
				// next call refetches.
				if (sToken == null) {
					throw new Exception();
				}
			} finally {
				if (urlInputStream != null) {
					urlInputStream.close();
				}
			}
		}

		// For any non-200 status this returns null without throwing.
		return sToken;
	}


	@Override
	protected boolean getResponseToFile() throws Exception {
		try {
			return getResponseToFileInner(fetchToken(false));
		} catch (FinanceHttpException fe) {
			// Only 403 is retried, and only once with a freshly fetched token; a second failure or
			// any other status propagates to the caller.
			switch(fe.resCode) {
			case HttpURLConnection.HTTP_FORBIDDEN:
				// トークンを取得し直して再試行
				return getResponseToFileInner(fetchToken(true));
			}
			throw fe;
		}
	}

	/**
	 * Returns true when the whole body was written to filePath, false on 304 or a cancelled
	 * download, and throws FinanceHttpException for every other status.
	 */
	protected boolean getResponseToFileInner(String token) throws Exception {
		HttpURLConnection urlConnection = null;
		BufferedInputStream is = null;
		BufferedOutputStream bos = null;
		File file;

		try {
			file = new File(this.filePath);

			// 通信
			urlConnection = getHttpUrlConnection();

			// If-Modified-Sinceのセットのためにデータのキャッシュ時刻を取得
			long cacheTime = 0;
			// cacheTime is the newest cache time over all sectionIds, e.g. 100 and 250 give 250;
			// with no ids it stays 0. Each id must be an Integer.
			Iterator it = sectionIds.iterator();
			while(it.hasNext()) {
				int id = ((Integer)it.next()).intValue();
				long t = sPref.getDataCacheTime(id);
				if (t > cacheTime) {
					cacheTime = t;
				}
			}
			urlConnection.setIfModifiedSince(cacheTime);
			urlConnection.setRequestProperty("X-Token", token);

			urlConnection.connect();

			// HTTPステータスとファイルダウンロード処理
			int resCode = urlConnection.getResponseCode();
			switch (resCode) {
			case HttpURLConnection.HTTP_OK:
				if (isGzipInput(urlConnection) == true) {
					is = new BufferedInputStream(new GZIPInputStream(urlConnection.getInputStream()));
				} else if ("deflate".equalsIgnoreCase(urlConnection.getContentEncoding())) {
					is = new BufferedInputStream(new InflaterInputStream(urlConnection.getInputStream()));
				} else {
					is = new BufferedInputStream(urlConnection.getInputStream());
				}
				bos = new BufferedOutputStream(new FileOutputStream(file));
				byte[] buf = new byte[BUFFER_SIZE];
				int size;
				// state is checked before each read, so a cancel stops the copy within one buffer.
				while (state != STATE_CANCEL && (size = is.read(buf)) > 0) {

					bos.write(buf, 0, size);
					bos.flush();
				}
				// A cancelled download's partial file is deleted after its stream is closed, and
				// false is returned.
				if (state == STATE_CANCEL) {
					// 手動中止の場合はダウンロード途中のファイルを削除
					bos.close();
					file.delete();
					return false;
				}

				return true;

			// On 304 the file at filePath is not opened or changed.
			case HttpURLConnection.HTTP_NOT_MODIFIED:
				// ステータスコード304:Not Modifiedが返された場合はfalseを返します
				return false;

			case HttpURLConnection.HTTP_FORBIDDEN:		// 認証の請求が拒否された
			case HttpURLConnection.HTTP_UNAVAILABLE:	// 503 Service Unavailableなど要求したアクションが行なえない
			// 403, 503 and every other unlisted status throw; getResponseToFile retries only the
			// 403 case.
			default:
				throw new FinanceHttpException("http error status:" + resCode + " sectionIds:" + TextUtils.join(",", sectionIds), resCode);
			}

		} finally {
			// Close errors are ignored so they cannot replace the method's result or exception;
			// disconnect then releases the connection.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
