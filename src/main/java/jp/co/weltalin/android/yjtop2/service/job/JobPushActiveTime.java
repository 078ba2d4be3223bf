/*
 * Reports the push notification active time to the server. getUrl builds a GET query from these
 * parts: the stored token's sig, the GCM registration id as did, fixed type and os_t values, a
 * crumb that generateCrumb derives from token, sig and did, and start and end values that are both
 * ALL_DAY. The token itself is never sent. parse reads the response file as UTF-8 and passes the
 * string to PushApiJsonParser.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import com.google.android.gcm.GCMRegistrar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.model.GCMTokenModel;
import jp.co.weltalin.android.yjtop2.parser.PushApiJsonParser;
import jp.co.weltalin.android.yjtop2.provider.PushTokenProvider;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class JobPushActiveTime extends TaskPushApiJob{

    @SuppressWarnings("unused")
    private static final String TAG = JobPushActiveTime.class.getSimpleName();

    private static final String ALL_DAY = "2:00:00";
    private static final String PARAM_TYPE = "0";

    public JobPushActiveTime(List<Integer> sectionIds, String filePath) {
        super(sectionIds, filePath);
    }

    @Override
    protected void parse() throws FileNotFoundException {
        String jsonString = YIoUtils.InputStreamToString(new FileInputStream(filePath), "UTF-8");
        PushApiJsonParser.parser(jsonString);
    }

    @Override
    protected String getUrl() throws Exception {
        // URLEncodedUtils form-encodes each pair in list order and joins them with "&", so
        // ALL_DAY's colons go out as %3A, as in "start=2%3A00%3A00".
        String params = URLEncodedUtils.format(generateGetParameter(), "UTF-8");
        return "https://topapp.yahooapis.jp/TopApp/v2/setActiveTime?appid=YOUR_APP_ID&" +
               params;
    }

    private ArrayList<NameValuePair> generateGetParameter() throws Exception {
        GCMTokenModel gcmToken = PushTokenProvider.getGCMTokenModel();
        String token = gcmToken.token;
        String sig   = gcmToken.sig;
        String did   = GCMRegistrar.getRegistrationId(YJAApplication.getAppContext());

        ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
        ret.add(new BasicNameValuePair("did", did));
        ret.add(new BasicNameValuePair("type", PARAM_TYPE));
        ret.add(new BasicNameValuePair("os_t", "1"));
        ret.add(new BasicNameValuePair("sig", sig));
        // The crumb is derived from token, sig and did, so all three must come from the same
        // registration state.
        ret.add(new BasicNameValuePair("crm", generateCrumb(token, sig, did)));
        ret.addAll(generateActiveTimeParams());
        return ret;
    }

    /**
     * Start and end share one constant, so both ends of the window always carry the same value.
     */
    private ArrayList<NameValuePair> generateActiveTimeParams() {
        String start = ALL_DAY;
        String end   = ALL_DAY;
        ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
        ret.add(new BasicNameValuePair("start", start));
        ret.add(new BasicNameValuePair("end", end));
        return ret;
    }

}
