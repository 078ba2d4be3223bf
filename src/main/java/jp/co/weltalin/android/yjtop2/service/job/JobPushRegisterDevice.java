/*
 * Builds the query for a device-registration request and parses its JSON reply. getUrl calls
 * generateGetParameter, which gathers the stored push token and signature, the registration id
 * from GCMRegistrar, the stored UUID, the app version and the push opt-in flag. getUrl then
 * URL-encodes those pairs onto a fixed endpoint. parse reads the response file at filePath as
 * UTF-8 and passes the text to PushApiJsonParser.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import android.os.Build;

import com.google.android.gcm.GCMRegistrar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJAPackageInfoUtils;
import jp.co.weltalin.android.yjtop2.model.GCMTokenModel;
import jp.co.weltalin.android.yjtop2.parser.PushApiJsonParser;
import jp.co.weltalin.android.yjtop2.provider.PushEnableProvider;
import jp.co.weltalin.android.yjtop2.provider.PushTokenProvider;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class JobPushRegisterDevice extends TaskPushApiJob {
    private static final String TAG = JobPushRegisterDevice.class.getSimpleName();

    /**
     * Sent as the optin parameter: "1" when PushEnableProvider reports push enabled, otherwise
     * "0".
     */
    private static final String PUSH_ON = "1";
    private static final String PUSH_OFF = "0";

    public JobPushRegisterDevice(List jobMessages, String filePath) {
        super(jobMessages, filePath);
    }

    @Override
    protected void parse() throws FileNotFoundException {
        // Reads the file at filePath as UTF-8 text; if the file is missing, this constructor
        // throws FileNotFoundException.
        FileInputStream is = new FileInputStream(filePath);
        String jsonRaw = YIoUtils.InputStreamToString(is, "UTF-8");
        PushApiJsonParser.parser(jsonRaw);
    }

    @Override
    protected String getUrl() throws Exception {
        // URLEncodedUtils.format joins the pairs in list order as name=value separated by "&" and
        // percent-encodes them in UTF-8, so uid comes first and optin last in the query.
        return "https://topapp.yahooapis.jp/TopApp/v2/setDeviceInfo?appid=" + "YOUR_APP_ID" + "&" + URLEncodedUtils.format(generateGetParameter(), "UTF-8");
    }

    private static final String APP_TYPE_YJAPP = "0";

    private ArrayList generateGetParameter() throws Exception {
        final YJASharedPreferencesHelper sPrefs = YJASharedPreferencesHelper.getInstance();
        GCMTokenModel gcmTokenModel = PushTokenProvider.getGCMTokenModel();
        String token = gcmTokenModel.token;
        String sig = gcmTokenModel.sig;
        String did = GCMRegistrar.getRegistrationId(YJAApplication.getAppContext());
        String uid = sPrefs.getUuid();
        // generateCrumb takes the token, signature and registration id read just above, so those
        // lines must stay before it.
        String crm = generateCrumb(token, sig, did);
        String v = YJAPackageInfoUtils.getVersionName(YJAApplication.getAppContext());
        String optin = PushEnableProvider.getPushEnable() ? PUSH_ON : PUSH_OFF;

        ArrayList paramList = new ArrayList();
        paramList.add(new BasicNameValuePair("uid", uid));
        paramList.add(new BasicNameValuePair("did", did));
        paramList.add(new BasicNameValuePair("app_t", APP_TYPE_YJAPP));
        paramList.add(new BasicNameValuePair("app_v", v));
        // os_t is fixed at "1", and os_v is the platform release string from
        // Build.VERSION.RELEASE.
        paramList.add(new BasicNameValuePair("os_t", "1"));
        paramList.add(new BasicNameValuePair("os_v", Build.VERSION.RELEASE));
        paramList.add(new BasicNameValuePair("sig", sig));
        paramList.add(new BasicNameValuePair("crm", crm));
        paramList.add(new BasicNameValuePair("optin", optin));
        return paramList;
    }
}
