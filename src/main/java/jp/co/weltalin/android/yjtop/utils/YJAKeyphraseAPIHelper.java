/*
 * Sends a keyword to a keyphrase-extraction web API and returns the JSON response. It returns null
 * if building the request or fetching fails. The HTTP client's connection manager is shut down
 * whenever a client was created, and errors during shutdown are ignored.
 */
package jp.co.weltalin.android.yjtop.utils;

import java.net.URLEncoder;

import jp.co.weltalin.android.common.YHttpGet;
import jp.co.weltalin.android.yjtop.YJAApplication;

import org.json.JSONObject;

public class YJAKeyphraseAPIHelper {
	private static final String API_URL_BASE = "http://jlp.yahooapis.jp/KeyphraseService/V1/extract?appid=";
	private static final String API_KEY = "YOUR_APP_ID";
	private static final String API_URL_FORMAT = "json";
	
	public static JSONObject getJsonArray(String keyword) {
		JSONObject jsonObject = null;
		YHttpGet http = null;
		try {
			// The keyword is URL-encoded as UTF-8 so that spaces and non-ASCII text survive in the
			// query string.
			String apiUrl = API_URL_BASE + API_KEY
							+ "&output=" + API_URL_FORMAT + "&sentence=" + URLEncoder.encode(keyword, "UTF-8");
			
			http = new YHttpGet();
			http.addHeader("USER-AGENT", YJAApplication.getBrowserUserAgent());
			jsonObject = http.getJson(apiUrl);
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(http != null){
				try{
					http.getConnectionManager().shutdown();
				}catch(Exception e){
				}
			}
		}
		
		return jsonObject;
	}
}
