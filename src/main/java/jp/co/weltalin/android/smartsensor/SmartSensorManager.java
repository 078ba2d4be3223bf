/*
 * Collects app usage beacons. Public methods record the page id and session start time on the
 * calling thread, then post messages to one HandlerThread shared by every instance, where
 * SmartSensorManager$HandlerCallback builds a beacon URL in mBuilder through addBaseQuery,
 * addQuery and addSearchQuery. Finished URLs go to the log database through insertLog and are sent
 * by SmartSensorRequestManager. Each request's outcome comes back through onRequestComplete and is
 * posted to the same thread. mPreCount, mAfterCount and mFinishThreadFlag track one batch of sends
 * until finish resets them, together with mBuilder.
 */
package jp.co.weltalin.android.smartsensor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SmartSensorManager implements SmartSensorRequestManagerListener {

    // ログ未送信時の上限
    static final int LIMIT = 24;

    /**
     * insertLog stores only URLs whose length is at most this many characters.
     */
    private static final int OVER_LENGTH = 8000;

    private static final String CLEAR_GIF = "clear.gif";
    private static final String HTTP = "http";
    private static final String SMART_SENSOR_DOMAIN = "beacon.example";
    // The beacon server; setServer points it elsewhere (a test server).
    private static String sScheme = HTTP;
    private static String sAuthority = SMART_SENSOR_DOMAIN;

    // SmartSensorKey
    private static final String KEY_APP_ID = "aid";
    private static final String KEY_APP_VERSION = "appv";
    private static final String KEY_OS = "os";
    private static final String KEY_OS_VERSION = "osv";
    private static final String KEY_DEVICE = "dev";
    private static final String KEY_CARRIER = "carr";
    private static final String KEY_PV = "pv";
    private static final String KEY_DURATION = "dur";
    private static final String KEY_TIMESTAMP = "t";
    private static final String KEY_EVENT = "evnt";
    private static final String KEY_SEC = "sec";
    private static final String KEY_SLK = "slk";
    private static final String KEY_POS = "pos";
    private static final String KEY_SEARCH_QUERY = "q";
    private static final String KEY_FIRST_CLICK = "fc";
    static final String KEY_RUN_COUNT = "runc";

    private static final String VALUE_ENTER = "enter";
    private static final String VALUE_LEAVE = "leave";

    private static final String VALUE_SEARCH = "search";

    /**
     * Requested without a callback whenever stored logs reach the row limit.
     */
    static final String RD_LIMIT_URL
            = "http://redirect.example/smartphone/app/android/app_smartsensor/search/limit/RV=1/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

    /**
     * An install passes sampling when its stored number, 0 to 99, is below this value.
     */
    public static final int SAMPLING_TARGET_RATE = 20;

    private static final String COMMA = ",";

    /**
     * Message codes read by SmartSensorManager$HandlerCallback. Session and event calls put a
     * HashMap in obj, while request results put the URL string there.
     */
    static final int THREAD_CB_START_SESSION = 0;
    static final int THREAD_CB_END_SESSION = 1;
    static final int THREAD_CB_EVENT_LOG = 2;
    static final int THREAD_CB_COMPLETE_SUCCESS_LOG = 3;
    static final int THREAD_CB_COMPLETE_FAIL_LOG = 4;
    static final int THREAD_CB_EVENT_SEARCH_QUERY_LOG = 5;
    static final int THREAD_CB_START_APPLICATION_SESSION = 6;
    static final int THREAD_CB_END_APPLICATION_SESSION = 7;

    // Context
    Context mContext;

    SmartSensorSamplingManager mSamplingManager;

    String mBCookie = null;
    String mYTCookie = null;
    String mPageId = null;
    Intent mIntent = null;

    /**
     * The beacon URL being built. null means none is in progress, and createUriBilder then makes a
     * new one.
     */
    Uri.Builder mBuilder;
    /**
     * Seconds since the epoch at the last startSession, or 0 before any.
     */
    long mSessionStartTime = 0;
    /**
     * Size of the last batch sent by sendFinishLog, and how many of its requests have reported
     * back.
     */
    int mPreCount = 0;
    int mAfterCount = 0;
    /**
     * Completion messages call finish only while this is set.
     */
    boolean mFinishThreadFlag = false;
    /**
     * Set once an application-start URL is stored and cleared by each sendLog. While it is set,
     * START_SESSION does not flush.
     */
    boolean mStartAppFlag = false;
    SmartSensorRequestManager mSSRM = null;

    private String APP_ID = "YOUR_APP_ID";

    private volatile Looper mLooper;
    private volatile Handler mHandler;

    private static HandlerThread sThread;

    private static final int SEND = 1;

    /**
     * Static, so the app id of the most recently configured instance is what every instance writes
     * into beacons and what getAppId returns.
     */
    private static String mAppid;


    /**
     * Each instance gets its own Handler and callback, but all of them share one thread and one
     * message queue. The thread is created once under the class lock, and getLooper waits until
     * the started thread has a looper.
     */
    public SmartSensorManager(final Context context, String appid, String bcookie, String ytcookie) {

        String aid = appid;
        if (TextUtils.isEmpty(appid)) {
            aid = APP_ID;
        }

        synchronized (SmartSensorManager.class) {
            if (sThread == null) {
                sThread = new HandlerThread(this.getClass().getSimpleName() + "Thread");
                sThread.start();
            }
        }

        final Handler.Callback threadHandler = new SmartSensorManager$HandlerCallback(this);

        mLooper = sThread.getLooper();
        mHandler = new Handler(mLooper, threadHandler);

        SmartSensorConfig(context.getApplicationContext(), aid, bcookie, ytcookie);

    }

    /**
     * The sampling manager is created last; its constructor saves this install's random number if
     * none is stored yet.
     */
    public void SmartSensorConfig(Context context, String appid, String bcookie,
            String ytcookie) {

        this.mContext = context;
        createUriBilder();
        this.mAppid = appid;
        SmartSensorDatabaseHelper.setAppId(mAppid);

        this.mBCookie = bcookie;
        this.mYTCookie = ytcookie;

        mSSRM = new SmartSensorRequestManager(this.mContext);
        mSSRM.setOnCacheListener(this);

        // Samplingクラス
        mSamplingManager = new SmartSensorSamplingManager(this.mContext);

    }

    /**
     * Sends the beacons to scheme://authority instead of the default server.
     */
    public static void setServer(String scheme, String authority) {
        // Static, so the change applies to every instance from its next addBaseQuery onward.
        sScheme = scheme;
        sAuthority = authority;
    }

    public void setBCookie(String bCookie) {
        // Read at each sendLog, which copies it into the request manager.
        mBCookie = bCookie;
    }

    /**
     * These overloads pass a new empty map and null for a page id or intent that is not given.
     */
    public void startSession() {
        this.startSession(null, new HashMap(), null);
    }

    public void startSession(String pageId) {
        this.startSession(pageId, new HashMap(), null);
    }

    public void startSession(Intent intent) {
        this.startSession(null, new HashMap(), intent);
    }

    public void startSession(String pageId, Intent intent) {
        this.startSession(pageId, new HashMap(), intent);
    }

    /**
     * Runs on the caller's thread. An empty page id keeps the previous one, and the start time and
     * intent are set before the message is posted, so END_SESSION and sendFinishLog later read
     * them. Clearing mFinishThreadFlag keeps completion messages from an earlier batch from
     * calling finish.
     */
    public void startSession(String pageId, HashMap<String, String> extra, Intent intent) {

        mFinishThreadFlag = false;

        if (!TextUtils.isEmpty(pageId)) {
            mPageId = pageId;
        }

        createUriBilder();
        this.mIntent = intent;
        mSessionStartTime = System.currentTimeMillis() / 1000;
        mHandler.obtainMessage(THREAD_CB_START_SESSION, extra).sendToTarget();
    }

    public void endSession() {
        this.endSession(new HashMap<String, String>());
    }

    /**
     * extra is posted, but the END_SESSION case never reads msg.obj.
     */
    public void endSession(HashMap<String, String> extra) {

        mHandler.obtainMessage(THREAD_CB_END_SESSION, extra).sendToTarget();

    }

    public void startApplicationSession() {
        mHandler.obtainMessage(THREAD_CB_START_APPLICATION_SESSION).sendToTarget();
    }

    public void endApplicationSession() {
        mHandler.obtainMessage(THREAD_CB_END_APPLICATION_SESSION).sendToTarget();
    }

    /**
     * Example: event("a", "b") at 1000 s appends a,t=b,1000 to the current URL.
     */
    public void event(String key, String value) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        event(map);
    }

    public void event(HashMap<String, String> query) {

        mHandler.obtainMessage(THREAD_CB_EVENT_LOG,query).sendToTarget();
    }

    public void eventFirstClick(String fc) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_FIRST_CLICK, fc);
        event(map);
    }

    /**
     * Uses the search path without a q entry, so the q slot of the packed parameter holds the text
     * null.
     */
    public void event(String sec, String slk, String pos) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_SEC, sec);
        map.put(KEY_SLK, slk);
        map.put(KEY_POS, pos);
        mHandler.obtainMessage(THREAD_CB_EVENT_SEARCH_QUERY_LOG,map).sendToTarget();
    }

    public void searchEvent(String sec, String slk, String pos, String search_query) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_SEC, sec);
        map.put(KEY_SLK, slk);
        map.put(KEY_POS, pos);
        map.put(KEY_SEARCH_QUERY, search_query);

        mHandler.obtainMessage(THREAD_CB_EVENT_SEARCH_QUERY_LOG,map).sendToTarget();
    }


    /**
     * Keeps an existing builder so that parameters added by several messages accumulate into one
     * URL.
     */
    final void createUriBilder(){
        if (mBuilder == null) {
            mBuilder = new Uri.Builder();
        }
    }

    /**
     * setup for builder.
     */
    final void addBaseQuery() {

        // Query parameters keep their call order, so event parameters appended before this call
        // come ahead of aid in the URL.
        createUriBilder();

        int release = android.os.Build.VERSION.SDK_INT;

        mBuilder.scheme(sScheme);
        mBuilder.authority(sAuthority);
        mBuilder.path(CLEAR_GIF);
        mBuilder.appendQueryParameter(KEY_APP_ID, mAppid);
        mBuilder.appendQueryParameter(KEY_OS, "Android");
        mBuilder.appendQueryParameter(KEY_OS_VERSION, String.valueOf(release));
        mBuilder.appendQueryParameter(KEY_DEVICE, android.os.Build.MODEL);

        // A missing package record leaves out appv.
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    0);
            String appVersionName = pi.versionName;
            mBuilder.appendQueryParameter(KEY_APP_VERSION, appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            // nop
        }

        // carr is added only for a nonempty SIM operator name, and any exception from the
        // telephony lookup is ignored.
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = telephonyManager.getSimOperatorName();
            if(!TextUtils.isEmpty(carrier)) {
                mBuilder.appendQueryParameter(KEY_CARRIER, carrier);
            }
        } catch (Exception e) {
            // nop
        }
    }

    /**
     * Each key k with value v becomes the parameter k,t=v,now, and all of them share one timestamp
     * in seconds. An empty map adds nothing.
     */
    final void addQuery(HashMap<String, String> extra) {

        createUriBilder();

        long current = System.currentTimeMillis() / 1000;

        Set<String> key = extra.keySet();
        for(String k : key){

            mBuilder.appendQueryParameter(k + COMMA + KEY_TIMESTAMP,
                    extra.get(k) + COMMA + current);

        }
    }

    /**
     * Packs the whole event into one parameter. Example: sec=s, slk=l, pos=1 and q=x at 1000 s
     * give evnt,sec,slk,pos,q,t=search,s,l,1,x,1000. A missing key is written as null.
     */
    final void addSearchQuery(HashMap<String, String> extra) {

        createUriBilder();

        long current = System.currentTimeMillis() / 1000;

        mBuilder.appendQueryParameter(
                KEY_EVENT + COMMA +
                KEY_SEC + COMMA +
                KEY_SLK + COMMA +
                KEY_POS + COMMA +
                KEY_SEARCH_QUERY + COMMA +
                KEY_TIMESTAMP,

                VALUE_SEARCH + COMMA +
                extra.get(KEY_SEC) + COMMA +
                extra.get(KEY_SLK) + COMMA +
                extra.get(KEY_POS) + COMMA +
                extra.get(KEY_SEARCH_QUERY) + COMMA +
                current);
    }

    public int countRun() {
        return SmartSensorDatabaseHelper.getInstance(mContext.getApplicationContext()).countRun();
    }


    /**
     * A longer URL is dropped without being stored.
     */
    final void insertLog(String sessionBaseUrl) {
        if (sessionBaseUrl.length()<= OVER_LENGTH) {
            SmartSensorDatabaseHelper.getInstance(mContext.getApplicationContext())
                    .insertLog(sessionBaseUrl);
        }
    }

    /**
     * Raw list; HandlerCallback treats its elements as SmartSensorDatabaseHelper$LogData.
     */
    final ArrayList loadLogList() {
        return SmartSensorDatabaseHelper.getInstance(mContext.getApplicationContext()).loadLogList();
    }


    final boolean isLogTable(){
        return SmartSensorDatabaseHelper.getInstance(mContext.getApplicationContext()).isLogTable();
    }

    final int getRecordCount(){
        return SmartSensorDatabaseHelper.getInstance(mContext.getApplicationContext()).getRecordCount();
    }

    final void deleteOldRecode(){
        SmartSensorDatabaseHelper.getInstance(mContext.getApplicationContext()).deleteOldRecode();
    }


    /**
     * Called on each request's own worker thread. The method is synchronized so concurrent
     * completions each raise mAfterCount, and it raises the count before posting so the handler
     * sees a count that includes this reply.
     */
    @Override
    public synchronized void onRequestComplete(boolean isSuccess, String url) {
        mAfterCount++;
            if (isSuccess) {
                mHandler.obtainMessage(THREAD_CB_COMPLETE_SUCCESS_LOG, url).sendToTarget();
            } else {
                mHandler.obtainMessage(THREAD_CB_COMPLETE_FAIL_LOG, url).sendToTarget();
            }
    }


    /**
     * Drops any unfinished URL and closes the batch. mPreCount is left as it is and is overwritten
     * by the next sendFinishLog.
     */
    final void finish() {
        mBuilder = null;
        mAfterCount = 0;
        mFinishThreadFlag = false;
    }

    public static String getAppId() {
        return mAppid;
    }

}
