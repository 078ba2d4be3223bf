package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The smart sensor analytics SDK: started once by the app with its top space id, it keeps the
 * login state and the beacon server that {@link YSSensBeaconer} and the location service send to.
 */
public final class YSmartSensor {

    /** Version code of this SDK; 29 and above have {@link #getUserAgent()}. */
    private static final int SDK_VERSION_CODE = 40;
    static final String DEFAULT_BEACON_URL = "https://beacon.example/b";

    private static final YSmartSensor INSTANCE = new YSmartSensor();

    private Context mContext;
    private String mAppSpaceId;
    private boolean mStarted;
    private boolean mLogin;
    private String mBeaconUrl = DEFAULT_BEACON_URL;
    private String mUserAgent;

    private YSmartSensor() {
    }

    public static YSmartSensor getInstance() {
        return INSTANCE;
    }

    public static int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * Starts the sensor for the app's top space id.
     */
    public synchronized void start(Context context, String appSpaceId) {
        mContext = context.getApplicationContext();
        mAppSpaceId = appSpaceId;
        mStarted = true;
    }

    /** @return the application context given to start, or null before it */
    public synchronized Context getContext() {
        return mContext;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    public synchronized String getAppSpaceId() {
        return mAppSpaceId;
    }

    public synchronized void setLogin(boolean login) {
        mLogin = login;
    }

    public synchronized boolean isLogin() {
        return mLogin;
    }

    /** Sends the beacons to this address instead of the default server. */
    public synchronized void setBeaconUrl(String url) {
        mBeaconUrl = url;
    }

    public synchronized String getBeaconUrl() {
        return mBeaconUrl;
    }

    /**
     * @return the WebView user agent of the device with the SDK's name, or null before start
     */
    public synchronized String getUserAgent() {
        if (mUserAgent == null && mContext != null) {
            mUserAgent = WebSettings.getDefaultUserAgent(mContext) + " YSmartSensor/" + SDK_VERSION_CODE;
        }
        return mUserAgent;
    }
}
