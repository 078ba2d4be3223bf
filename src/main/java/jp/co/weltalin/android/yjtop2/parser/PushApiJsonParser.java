/*
 * Checks a push API response and returns normally only when ResultSet.Result.Message equals
 * SUCCESS. Malformed JSON, a missing key or any other message throws, and the original exception
 * is passed on unchecked.
 */
package jp.co.weltalin.android.yjtop2.parser;

import android.text.TextUtils;

import org.json.JSONObject;

public class PushApiJsonParser {

	private static final String TAG = PushApiJsonParser.class.getSimpleName();

	/** プッシュの送信が成功した時のレスポンス */
	private static final String CORRECT_RESPONCE = "SUCCESS";

	public static final void parser(final String json) {

		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject resultSet = jsonObj.getJSONObject("ResultSet");
			JSONObject result = resultSet.getJSONObject("Result");
			String message = result.getString("Message");
			if(!TextUtils.equals(message, CORRECT_RESPONCE)) { throw new Exception("Incorrect Responce"); }
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/** 検査例外を宣言せずにそのまま呼び出し元へ投げ直す */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so the original object is thrown as is. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
