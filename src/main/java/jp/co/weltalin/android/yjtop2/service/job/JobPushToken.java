/*
 * Requests a push token from a fixed endpoint that carries only the appid, then hands the UTF-8
 * JSON reply read from filePath to PushTokenJsonParser.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.parser.PushTokenJsonParser;

import org.json.JSONException;

public class JobPushToken extends TaskPushApiJob {
    private static final String TAG = JobPushToken.class.getSimpleName();

    public JobPushToken(List jobMessages, String filePath) {
        super(jobMessages, filePath);
    }

    @Override
    protected void parse() throws FileNotFoundException, JSONException {
        // Opening the file throws FileNotFoundException when nothing exists at filePath; a
        // JSONException from the parser passes on to the caller.
        final FileInputStream is = new FileInputStream(filePath);
        String jsonRaw = YIoUtils.InputStreamToString(is, "UTF-8");
        PushTokenJsonParser.parse(jsonRaw);
    }

    @Override
    protected String getUrl() {
        return "https://topapp.yahooapis.jp/TopApp/v1/getToken?appid=" + "YOUR_APP_ID";
    }

}
