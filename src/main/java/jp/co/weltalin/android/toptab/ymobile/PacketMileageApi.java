/*
 * Sends one authenticated HTTPS GET to a fixed endpoint using the stored access token, and reports
 * only whether the server answered 200. A 401 whose WWW-Authenticate header carries the
 * invalid_token parameter triggers a token refresh. The request itself is not repeated, so the
 * caller sees false and must call execute again to use the new token. Any exception thrown inside
 * execute, including one from the refresh, becomes false, and the connection is disconnected in
 * the finally block on every path.
 */
package jp.co.weltalin.android.toptab.ymobile;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;

import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;
import jp.co.weltalin.yconnect.AppLoginExplicit;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;

import org.json.JSONException;

public class PacketMileageApi {

    private final static String AUTH_HEADER = "WWW-Authenticate";

    private final static String AUTH_PARAM_SEPARATOR = ",";

    /**
     * Compared against each trimmed comma-separated piece of the header, so it must match the
     * whole piece, quotes included.
     */
    private final static String AUTH_PARAM_ERROR = "error=\"invalid_token\"";

    private final static String REQUEST_AUTH_HEADER = "Authorization";

    private final static String REQUEST_AUTH_VALUE = "Bearer %s";

    /**
     * Timeouts are in milliseconds: 3 seconds to connect and 1 second for each read.
     */
    private final static int CONNECT_TIMEOUT = 3 * 1000;

    private final static int READ_TIMEOUT = 1 * 1000;

    public static boolean execute(Context context) {
        HttpsURLConnection connection = null;
        try {
            connection = getHttpsURLConnection(new URL("https://ypacket.yahooapis.jp/v1/rankApi?mode=1"));
            // Null means no access token is stored, so nothing is sent and the result is false.
            if (connection == null) {
                return false;
            }
            connection.connect();
            // Redirects are not followed, so any 3xx answer lands in default and gives false.
            int responseCode = connection.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    return true;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    if (isInvalidToken(connection.getHeaderField(AUTH_HEADER))) {
                        // アクセストークンを更新し、リクエストはやり直さずにエラーとする
                        refreshToken(context);
                    }
                    return false;
                default:
                    return false;
            }
        } catch (Exception e) {
            // do nothing.
        } finally {
            disconnectURLConnection(connection);
        }
        return false;
    }

    /**
     * The timeouts are set before the token is read. The method returns null when the token is
     * null or empty, so an Authorization header is set only for a non-empty token.
     */
    private static HttpsURLConnection getHttpsURLConnection(URL url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        String token = YJAYConnect.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // A token "abc123" produces the header value "Bearer abc123".
        connection.setRequestProperty(REQUEST_AUTH_HEADER, String.format(REQUEST_AUTH_VALUE, token));
        return connection;
    }

    private static boolean isInvalidToken(String auth) {
        if (TextUtils.isEmpty(auth)) {
            return false;
        }
        // Example: the header Bearer realm="x", error="invalid_token" splits into two pieces. The
        // second piece trims to error="invalid_token" and matches.
        String[] params = auth.split(AUTH_PARAM_SEPARATOR);
        return isAuthParamError(params);
    }

    private static boolean isAuthParamError(String[] params) {
        boolean isInvalidToken = false;
        // Empty pieces, such as those between adjacent commas, are skipped, and the loop stops at
        // the first match.
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                continue;
            }
            if (AUTH_PARAM_ERROR.equals(param.trim())) {
                isInvalidToken = true;
                break;
            }
        }
        return isInvalidToken;
    }

    private static void refreshToken(Context context) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            RefreshTokenException, JSONException {
        AppLoginExplicit yconnect = AppLoginExplicit.getInstance();
        yconnect.refreshToken(context);
    }

    private static void disconnectURLConnection(HttpsURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

}
