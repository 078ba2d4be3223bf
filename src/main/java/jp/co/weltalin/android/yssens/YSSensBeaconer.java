package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends event beacons of one space id to the beacon server of {@link YSmartSensor}, on a
 * background thread; the B cookie the server sets is kept for {@link YSSensPvRequest}.
 */
public class YSSensBeaconer {

    private final Context mContext;
    private final String mSpaceId;

    /**
     * @param bcookie unused; the B cookie comes from the server
     * @param spaceId the space the events belong to
     */
    public YSSensBeaconer(Context context, String bcookie, String spaceId) {
        mContext = context.getApplicationContext();
        mSpaceId = spaceId;
    }

    public void doEventBeacon(String eventName, HashMap<String, String> params) {
        final String url = buildUrl(eventName, params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(url);
            }
        }, "YSSensBeaconer").start();
    }

    String buildUrl(String eventName, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(YSmartSensor.getInstance().getBeaconUrl()).buildUpon()
                .appendQueryParameter("s", mSpaceId)
                .appendQueryParameter("evt", eventName)
                .appendQueryParameter("t", String.valueOf(System.currentTimeMillis() / 1000));
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build().toString();
    }

    boolean send(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            String ua = YSmartSensor.getInstance().getUserAgent();
            if (ua != null) {
                connection.setRequestProperty("User-Agent", ua);
            }
            String bcookie = new YSSensPvRequest(mContext).getBcookie();
            if (!bcookie.isEmpty()) {
                connection.setRequestProperty("Cookie", "B=" + bcookie);
            }
            int status = connection.getResponseCode();
            List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    if (cookie.startsWith("B=")) {
                        String value = cookie.substring(2).split(";", 2)[0];
                        YSSensPvRequest.saveBcookie(mContext, value);
                    }
                }
            }
            return status / 100 == 2;
        } catch (IOException e) {
            Log.w("YSSens", "ビーコンの送信に失敗しました", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
