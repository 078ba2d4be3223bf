/*
 * Extracts ResultSet.Result.Token from a JSON response and hands it to PushTokenProvider together
 * with the current time in milliseconds as a string.
 */
package jp.co.weltalin.android.yjtop2.parser;

import jp.co.weltalin.android.yjtop2.provider.PushTokenProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTokenJsonParser {

	private static final String TAG = PushTokenJsonParser.class.getSimpleName();

	public static final void parse(final String json) throws JSONException {

		JSONObject jsonObj = new JSONObject(json);
		JSONObject resultSet = jsonObj.getJSONObject("ResultSet");
		JSONObject result = resultSet.getJSONObject("Result");

		// This runs only after every lookup succeeds, so a missing key throws JSONException before
		// anything reaches the provider.
		PushTokenProvider.setPushTokenModel(result.getString("Token"), String.valueOf(System.currentTimeMillis()));
	}
}
