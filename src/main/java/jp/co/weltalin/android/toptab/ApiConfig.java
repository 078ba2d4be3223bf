/*
 * Holds, as string constants, the endpoint URLs for the push token, push opt-in, device
 * registration and active-time requests. Three of them end in an ampersand, so callers append
 * further query parameters directly.
 */
package jp.co.weltalin.android.toptab;

public class ApiConfig {

    // * Push用トークン取得
    public static final String URL_TOPAPP_PUSH_TOKEN = "https://topapp.yahooapis.jp/TopApp/v1/getToken?appid=YOUR_APP_ID";
    
    // * Push通知Optin
    public static final String URL_TOPAPP_PUSH_OPTIN = "https://topapp.yahooapis.jp/TopApp/v3/setPushOptin?appid=YOUR_APP_ID&";
    
    // * Push用デバイス・ユーザ情報登録
    public static final String URL_TOPAPP_PUSH_REGISTER_DEVICE = "https://topapp.yahooapis.jp/TopApp/v2/setDeviceInfo?appid=YOUR_APP_ID&";
    
    // * アクティブ時間の送信
    public static final String URL_TOPAPP_PUSH_ACTIVE_TIME = "https://topapp.yahooapis.jp/TopApp/v2/setActiveTime?appid=YOUR_APP_ID&";


    /**
     * Private constructor keeps the class from being instantiated.
     */
    private ApiConfig() {
    }
}
