/*
 * Sends the push opt-in settings to the server as a single GET query. The parameters come in this
 * order: uid from shared preferences, the GCM registration id as did, os_t, the token's sig, a
 * crumb from generateCrumb, a guid part chosen by mLoginStatus, and then the opt-in params from
 * PushOptinProvider. parse reads the UTF-8 JSON response into PushApiJsonParser.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import com.google.android.gcm.GCMRegistrar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.model.GCMTokenModel;
import jp.co.weltalin.android.yjtop2.parser.PushApiJsonParser;
import jp.co.weltalin.android.yjtop2.provider.PushOptinProvider;
import jp.co.weltalin.android.yjtop2.provider.PushTokenProvider;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class JobPushOptin extends TaskPushApiJob{

    @SuppressWarnings("unused")
    private static final String TAG = JobPushOptin.class.getSimpleName();

    /**
     * Sent as the guid on logout, in place of a real guid.
     */
    private static final String DELETE_SERVER_GUID_PRM = "0";

    /**
     * Null when the job is built with the two-argument constructor, which selects the routine path
     * in generateGetParameter; otherwise it selects the login or logout path.
     */
    private LoginStatus mLoginStatus;

    public static enum LoginStatus{
        LOGIN,
        LOGOUT,
    }

    public JobPushOptin(List<Integer> sectionIds, String filePath){
        super(sectionIds, filePath);
    }

    public JobPushOptin(List<Integer> sectionIds, String filePath, LoginStatus loginStatus) {
        super(sectionIds, filePath);
        mLoginStatus = loginStatus;
    }

    @Override
    protected void parse() throws FileNotFoundException {
        String jsonString = YIoUtils.InputStreamToString(new FileInputStream(filePath), "UTF-8");
        PushApiJsonParser.parser(jsonString);
    }

    @Override
    protected String getUrl() throws Exception {
        String params = URLEncodedUtils.format(generateGetParameter(), "UTF-8");
        return "https://topapp.yahooapis.jp/TopApp/v3/setPushOptin?appid=YOUR_APP_ID&" +
               params;
    }

    private ArrayList<NameValuePair> generateGetParameter() throws Exception {
        YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
        GCMTokenModel gcmToken = PushTokenProvider.getGCMTokenModel();
        String token = gcmToken.token;
        String sig   = gcmToken.sig;
        String did   = GCMRegistrar.getRegistrationId(YJAApplication.getAppContext());
        String uid   = helper.getUuid();

        // token feeds only this crumb; it is never sent as a parameter of its own.
        String crm = generateCrumb(token, sig, did);

        ArrayList<NameValuePair> tmp = new ArrayList<NameValuePair>();
        tmp.add(new BasicNameValuePair("uid", uid));
        tmp.add(new BasicNameValuePair("did", did));
        tmp.add(new BasicNameValuePair("os_t", "1"));
        tmp.add(new BasicNameValuePair("sig", sig));
        tmp.add(new BasicNameValuePair("crm", crm));

        // On the routine path bcookie is always sent but guid only while logged in, so a
        // logged-out request carries no guid parameter.
        if (mLoginStatus == null) {
            // ログイン／ログアウトどっちでもない場合
            String bCookie = AdSdkHelper.getBCookie(YJAApplication.getAppContext());
            tmp.add(new BasicNameValuePair("bcookie", bCookie));
            if (YJAYConnect.isLogin()) {
                // ログイン済みの場合
                String guid = YJAYConnect.getGuid();
                tmp.add(new BasicNameValuePair("guid", guid));
            }
        } else {
            // ログインとログアウト時に呼び出された場合
            String guid = "";
            // On login or logout a guid parameter is always sent: the current guid for LOGIN, or
            // "0" for LOGOUT.
            switch (mLoginStatus) {
            case LOGIN:
                // ログインの場合
                guid = YJAYConnect.getGuid();
                break;
            case LOGOUT:
                // ログアウトの場合
                guid = DELETE_SERVER_GUID_PRM;
                break;
            default:
                // ここには通らない
                break;
            }
            tmp.add(new BasicNameValuePair("guid", guid));
        }

        // The opt-in params come last, after the identity and guid parameters.
        tmp.addAll(PushOptinProvider.getOptinParams());
        return tmp;
    }
}
