/*
 * Carries commands both ways between native code and page script in a WebView. executeCommand
 * wraps a command name and its parameters as JSON, Base64-encodes the result and passes it to a
 * script function in the page. The page calls back through postMessage with a JSON string, which
 * is parsed and forwarded to the Listener. Failures on either side are logged and swallowed, so
 * callers get no error signal.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBridge {

    public interface Listener {
        void onCommand(String command, JSONObject params);
    }

    private WebView webView;
    private Listener listener;

    public WebViewBridge(WebView webView, Listener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * Base64 with NO_WRAP gives only letters, digits, '+', '/' and '=', with no line breaks, so
     * the payload can sit inside the single-quoted script literal without escaping.
     */
    private String buildCommandPayload(String command, Object params) {
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("command", command);
        jsonMap.put("params", params);
        JSONObject json = new JSONObject(jsonMap);
        String payload = json.toString();
        payload = Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
        return payload;
    }

    public void executeCommand(String command, Object params) {
        try {
            String payload = buildCommandPayload(command, params);
            String javascript = "javascript:yjadsdk.execCommand('" + payload + "');";

            webView.evaluateJavascript(javascript, null);

        } catch (Exception e) {
            AdLogger.error("Failed to execute JavaScript.");
        }
    }

    /**
     * Exposed to page script; the WebView calls it on a background thread rather than the UI
     * thread, so the listener also runs off the main thread.
     */
    @JavascriptInterface
    public void postMessage(String jsonString) { // called from JavaScript
        if (listener == null) {
            AdLogger.error("WebViewBridgeListener is null.");
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            String command = JsonUtil.optString(json, "command");
            JSONObject params = JsonUtil.optJSONObject(json, "params");

            // A message without a command is dropped before it reaches the listener, and
            // exceptions thrown by the listener are caught and logged below.
            if (command == null) {
                AdLogger.error("Command passed from JavaScript is null.");
                return;
            }

            listener.onCommand(command, params);

        } catch (JSONException e) {
            AdLogger.error("Failed to parse WebViewBridge JSON.");
        } catch (Exception e) {
            AdLogger.error("Error occurred at WebViewBridge.");
        }
    }

}
