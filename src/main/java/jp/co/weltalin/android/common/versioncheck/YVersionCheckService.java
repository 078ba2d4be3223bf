/*
 * Runs a background update check for the app. Callers build a start Intent whose extras carry the
 * update XML URL, the download interval, the preannounce interval, the timeout and the
 * canceled-version flag, and the service turns it into a repeating alarm that restarts it with
 * ACTION_FORCE_DOWNLOAD. The download stores a 200 response through the shared static manager,
 * then broadcasts ACTION_DOWNLOAD_COMPLETED with any parsed YVersionData, or
 * ACTION_DOWNLOAD_TIMEOUT. ACTION_SHOW_UPDATE_DIALOG reads the stored data and broadcasts it to
 * the chosen receiver class. The checkUpdate helpers send the scheduling Intent before the dialog
 * Intent, and the IntentService queue handles them in that order.
 */
package jp.co.weltalin.android.common.versioncheck;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;

import jp.co.weltalin.android.common.YHttpRequest;
import jp.co.weltalin.android.common.YLog;
import jp.co.weltalin.android.common.YPackageManager;

/**
 * アップデート確認用の Serviceクラス
 * アップデートの有無の確認、アップデートxmlのダウンロード、アップデートxmlのキャッシュファイルへの保存を行う
 *
 * @see YVersionCheckManager
 */
public class YVersionCheckService extends IntentService {
    /**
     * Extra keys that onHandleIntent reads back. An alarm set by schedule keeps its extras under
     * these keys inside the PendingIntent, so changing a value leaves already-scheduled Intents
     * unreadable.
     */
    static final String EXTRA_CALLING_ACTIVITY_NAME = "calling_activity_name";
    static final String EXTRA_IS_VERTICAL = "is_vertical";
    static final String EXTRA_SKIP_BUTTON_ACTION = "skip_button_action";
    static final String EXTRA_UPDATE_XML_URL = "udpate_xml_url";
    static final String EXTRA_PREANNOUNCE_INTERVAL_MSEC = "preannounce_interval_msec";
    static final String EXTRA_DOWNLOAD_INTERVAL_MSEC = "download_interval_msec";
    static final String EXTRA_TIMEOUT_MSEC = "timeout_msec";
    static final String EXTRA_IGNORE_CANCELED_VERSION = "ignore_canceled_version";
    /**
     * 保存済みのアップデートxmlファイルからアップデートの有無を確認するアクション
     */
    public static final String ACTION_SHOW_UPDATE_DIALOG
            = "jp.co.weltalin.android.common.versioncheck.showupdatedialog";
    /**
     * アップデートxmlを強制的にダウンロードするアクション
     */
    public static final String ACTION_FORCE_DOWNLOAD
            = "jp.co.weltalin.android.common.versioncheck.forcedownload";
    /**
     * アップデートxmlのダウンロード完了を通知するアクション
     */
    public static final String ACTION_DOWNLOAD_COMPLETED
            = "jp.co.weltalin.android.common.versioncheck.downloadcompleted";
    /**
     * アップデートxmlのダウンロードタイムアウトを通知するアクション
     */
    public static final String ACTION_DOWNLOAD_TIMEOUT
            = "jp.co.weltalin.android.common.versioncheck.downloadtimeout";

    /**
     * Boolean extra on ACTION_DOWNLOAD_COMPLETED broadcasts. It is true only when
     * getVersionData(false) returned data, which then sits under EXTRA_VERSION_DATA.
     */
    public static final String EXTRA_FOUND_UPDATE = "found_update";
    /**
     * アップデートxmlから <code>YVersionData</code> オブジェクトへとパースした結果のアクセスキー
     * @see YVersionData
     */
    public static final String EXTRA_VERSION_DATA = "version_info";
    /**
     * Defaults used when an Intent lacks the matching extra. The products are computed in int
     * arithmetic, and both fit below Integer.MAX_VALUE (2,147,483,647): 24 hours is 86,400,000 and
     * 7 days is 604,800,000.
     */
    static final long DEFAULT_DOWNLOAD_INTERVAL_MSEC = 24 * 60 * 60 * 1000;//24Hours
    static final long DEFAULT_PREANNOUNCE_INTERVAL_MSEC = 7 * 24 * 60 * 60 * 1000;//7Days
    static final int DEFAULT_TIMEOUT_MSEC = 10 * 1000;//10Seconds

    private static final int START_NOT_STICKY = 0x0002;
    private static final String TAG = YVersionCheckService.class.getSimpleName();
    /**
     * App-private file whose modification time getLastCheckedTime reports and schedule treats as
     * the time of the last check.
     */
    public static final String FILE_NAME = "update.xml";
    /**
     * Static so that it outlives each service instance. It is created lazily in onHandleIntent and
     * is also used by the download callbacks.
     */
    static YVersionCheckManager sManager;
    /**
     * Broadcast target set by setReceiverClass; while it is null, createBroadcastIntent targets
     * YVersionCheckReceiver.
     */
    private static Class sReceiverClass;
    private String mUpdateXmlUrl;
    private long mDownloadInterval;
    private int mTimeout;
    /**
     * Starts false, so the first dialog request after a download reads fresh data. It is set true
     * after each dialog request and set back to false by onDownloadComplete.
     */
    private boolean mUseCache = false;

    public YVersionCheckService() {
        // This name is given to the IntentService worker thread.
        super(YVersionCheckService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null Intent when the service is restarted; nothing is done
        // in that case.
        if (intent == null) return;

        if (sManager == null) {
            sManager = YVersionCheckManager.getInstance(getApplicationContext());
        }

        final String action = intent.getAction();
        if (ACTION_SHOW_UPDATE_DIALOG.equals(action)) {
            YVersionData vd = getVersionData(mUseCache);
            if (vd != null) {
                Intent i = createBroadcastIntent(ACTION_SHOW_UPDATE_DIALOG);
                // Copies the caller's extras (orientation, skip action, calling activity name) so
                // that the receiver can show the dialog the way the caller asked.
                i.putExtras(intent.getExtras());
                i.putExtra(EXTRA_VERSION_DATA, vd);
                sendBroadcast(i);
            }
            mUseCache = true;
        } else if (ACTION_FORCE_DOWNLOAD.equals(action)) {
            mUpdateXmlUrl = intent.getStringExtra(EXTRA_UPDATE_XML_URL);
            mTimeout = intent.getIntExtra(EXTRA_TIMEOUT_MSEC, DEFAULT_TIMEOUT_MSEC);
            downloadUpdateXML();
        } else {
            // Any other action, including the action-less Intents built by getServiceIntent and
            // checkUpdate, reconfigures the manager and reschedules the alarm.
            mUpdateXmlUrl = intent.getStringExtra(EXTRA_UPDATE_XML_URL);
            mDownloadInterval = intent.getLongExtra(EXTRA_DOWNLOAD_INTERVAL_MSEC, DEFAULT_DOWNLOAD_INTERVAL_MSEC);
            mTimeout = intent.getIntExtra(EXTRA_TIMEOUT_MSEC, DEFAULT_TIMEOUT_MSEC);
            sManager.setPreannounceInterval(intent.getLongExtra(EXTRA_PREANNOUNCE_INTERVAL_MSEC, DEFAULT_PREANNOUNCE_INTERVAL_MSEC));
            sManager.setIgnoreCanceledVersion(intent.getBooleanExtra(EXTRA_IGNORE_CANCELED_VERSION, false));
            schedule();
        }
    }

    /**
     * This overload and the three below fill each missing argument with its DEFAULT_ constant and
     * pass ignoreCanceledVersion as false.
     */
    public static Intent getServiceIntent(Context context, String url) {
        return getServiceIntent(context, url, DEFAULT_DOWNLOAD_INTERVAL_MSEC, DEFAULT_PREANNOUNCE_INTERVAL_MSEC, DEFAULT_TIMEOUT_MSEC, false);
    }

    public static Intent getServiceIntent(final Context context, final String url, final long downloadInterval) {
        return getServiceIntent(context, url, downloadInterval, DEFAULT_PREANNOUNCE_INTERVAL_MSEC, DEFAULT_TIMEOUT_MSEC, false);
    }

    public static Intent getServiceIntent(final Context context, final String url, final long downloadInterval, final long preannounceInterval) {
        return getServiceIntent(context, url, downloadInterval, preannounceInterval, DEFAULT_TIMEOUT_MSEC, false);
    }

    public static Intent getServiceIntent(final Context context, final String url, final long downloadInterval, final long preannounceInterval, final int timeout) {
        return getServiceIntent(context, url, downloadInterval, preannounceInterval, timeout, false);
    }

    /**
     * YVersionCheckService を呼び出すための Intent を取得するクラスメソッド
     * 指定した間隔 (単位: msec) でXMLの有無のチェックを行う処理に使用される
     *
     * @params context コンテキスト
     * @params url アップデートxmlのダウンロード先のURL
     * @params downloadInterval ダウンロード間隔（デバッグ署名でない場合に1時間未満を指定するとIllegalArgumentExceptionがスローされます）
     * @params preannounceInterval 事前通知開始時間
     * @params timeout タイムアウト時間
     * @params ignoreCanceledVersion キャンセルされたバージョンを無視するか
     * @return Intent
     */
    public static Intent getServiceIntent(final Context context, final String url, final long downloadInterval, final long preannounceInterval, final int timeout, final boolean ignoreCanceledVersion) {
        // Release-signed builds reject intervals under one hour (3,600,000 ms). For example,
        // 1,800,000 throws here, while a debug-signed build accepts it and only logs the warning
        // below.
        if (!YPackageManager.isDebugSignature(context) && downloadInterval < (1000 * 60 * 60)) {
            throw new IllegalArgumentException("You must set download interval longer than one hour.");
        }
        if (downloadInterval < DEFAULT_DOWNLOAD_INTERVAL_MSEC) {
            YLog.w(TAG, "Download interval should be longer than 24 hours.");
        }
        // Persists the parameters on a low-priority thread so that checkUpdate can later rebuild
        // the same start Intent from preferences. The returned Intent does not wait for this write
        // to finish.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                YVersionCheckPreferences prefs = new YVersionCheckPreferences(context);
                prefs.putIntentParams(url, downloadInterval, preannounceInterval, timeout, ignoreCanceledVersion);
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        Intent i = new Intent(context, YVersionCheckService.class);
        i.putExtra(EXTRA_UPDATE_XML_URL, url);
        i.putExtra(EXTRA_DOWNLOAD_INTERVAL_MSEC, downloadInterval);
        i.putExtra(EXTRA_PREANNOUNCE_INTERVAL_MSEC, preannounceInterval);
        i.putExtra(EXTRA_IGNORE_CANCELED_VERSION, ignoreCanceledVersion);
        i.putExtra(EXTRA_TIMEOUT_MSEC, timeout);
        return i;
    }

    /**
     * アップデートxmlからあたらしいバージョンの有無を確認して、存在すれば
     * ダイアログを表示するクラスメソッド
     * @params activity アップデートダイアログの表示を行う activity オブジェクト
     */
    public static void checkUpdate(Activity activity) {
        checkUpdate(activity, false, false);
    }

    /**
     * アップデートxmlからあたらしいバージョンの有無を確認して、存在すれば
     * ダイアログを表示するクラスメソッド
     * @params activity アップデートダイアログの表示を行う activity オブジェクト
     * @params isVertical ダイアログの表示方向
     */
    public static void checkUpdate(Activity activity, boolean isVertical) {
        checkUpdate(activity, isVertical, false);
    }

    /**
     * アップデートxmlからあたらしいバージョンの有無を確認して、存在すれば
     * ダイアログを表示するクラスメソッド
     * @params activity アップデートダイアログの表示を行う activity オブジェクト
     * @params isVertical ダイアログの表示方向
     * @params skipAction スキップボタン押下時の動作
     */
    public static void checkUpdate(final Activity activity, final boolean isVertical, final boolean skipAction) {
        // Runs off the caller's thread because it reads preferences. The first startService
        // reschedules from the stored parameters, and the second asks for the dialog.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(activity, YVersionCheckService.class);
                i.putExtras(new YVersionCheckPreferences(activity.getApplicationContext()).getIntentParams());
                activity.startService(i);
                i = new Intent(activity, YVersionCheckService.class);
                i.setAction(ACTION_SHOW_UPDATE_DIALOG);
                i.putExtra(EXTRA_IS_VERTICAL, isVertical);
                i.putExtra(EXTRA_SKIP_BUTTON_ACTION, skipAction);
                i.putExtra(EXTRA_CALLING_ACTIVITY_NAME, activity.getClass().getName());
                activity.startService(i);
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * アップデートxmlからあたらしいバージョンの有無を確認して、存在すれば
     * ダイアログを表示するクラスメソッド
     * @params context コンテキスト
     * @params isVertical ダイアログの表示方向
     * @params skipAction スキップボタン押下時の動作
     */
    public static void checkUpdateFromService(final Context context, final boolean isVertical, final boolean skipAction) {
        // Follows the same two-step sequence as checkUpdate, but on the current thread and without
        // EXTRA_CALLING_ACTIVITY_NAME.
        Intent i = new Intent(context, YVersionCheckService.class);
        i.putExtras(new YVersionCheckPreferences(context).getIntentParams());
        context.startService(i);
        i = new Intent(context, YVersionCheckService.class);
        i.setAction(ACTION_SHOW_UPDATE_DIALOG);
        i.putExtra(EXTRA_IS_VERTICAL, isVertical);
        i.putExtra(EXTRA_SKIP_BUTTON_ACTION, skipAction);
        context.startService(i);
    }

    /**
     * 指定したアップデートXMLのダウンロードを実行するクラスメソッド
     * ダウンロードに成功した場合は ACTION_DOWNLOAD_COMPLETED
     * タイムアウトにかかってダウンロードに失敗した場合は ACTION_DOWNLOAD_TIMEOUT の
     * broadcastが発行されます
     *
     * @params activity コンテキスト
     * @params url アップデートxmlのダウンロード先のURL
     * @params timeoutMSec タイムアウト時間
     */
    public static void forceDownload(Activity activity, String url, int timeoutMSec) {
        Intent i = new Intent(activity, YVersionCheckService.class);
        i.setAction(ACTION_FORCE_DOWNLOAD);
        i.putExtra(EXTRA_UPDATE_XML_URL, url);
        i.putExtra(EXTRA_TIMEOUT_MSEC, timeoutMSec);
        activity.startService(i);
    }

    /**
     * BroadcastReceiver の子クラスを設定するクラスメソッド
     * これを指定すると Broadcast送信先の Receiver を指定できます
     * (デフォルトは YVersionCheckReceiver)
     * @params clazz BroadcastReceiverを継承したクラスオブジェクト
     * @see YVersionCheckReceiver
     */
    public static void setReceiverClass(Class clazz) {
        sReceiverClass = clazz;
    }

    final YVersionData getVersionData(boolean useCache) {
        return sManager.getVersionData(useCache);
    }

    public static String getUpdateXmlString(Context context) {
        return YVersionCheckManager.readUpdateXml(context);
    }

    public static InputStream getUpdateXmlStream(Context context) {
        return YVersionCheckManager.readUpdateXmlStream(context);
    }

    private void schedule() {
        // Without a URL, no alarm is set and any existing alarm is left untouched.
        if (mUpdateXmlUrl == null || "".equals(mUpdateXmlUrl)) return;

        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

        Intent i = new Intent(getApplicationContext(), YVersionCheckService.class);
        i.putExtra(EXTRA_UPDATE_XML_URL, mUpdateXmlUrl);
        i.putExtra(EXTRA_TIMEOUT_MSEC, mTimeout);
        i.setAction(ACTION_FORCE_DOWNLOAD);
        // Intent matching ignores extras, so the same component, action and request code 0 make
        // this PendingIntent match those from earlier calls. As a result, cancel removes the
        // previous alarm and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 登録されている同じ Intentのものはすべてキャンセルする
        am.cancel(pi);

        long lastModified = getLastCheckedTime();
        long now = System.currentTimeMillis();
        // Example with a 24-hour interval: if the file was modified 30 hours ago, the alarm fires
        // now; if it was modified 10 hours ago, the alarm first fires 14 hours from now and then
        // every 24 hours. With no file, lastModified is 0, so the alarm fires now.
        if (now - lastModified > mDownloadInterval) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, now, mDownloadInterval, pi);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, lastModified + mDownloadInterval, mDownloadInterval, pi);
        }
    }

    /**
     * Invoked from the download's onComplete callback. It clears the cache flag and reads the data
     * with getVersionData(false) on a low-priority thread, so the newly written XML is used rather
     * than cached data.
     */
    final void onDownloadComplete() {
        mUseCache = false;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent i = createBroadcastIntent(ACTION_DOWNLOAD_COMPLETED);
                YVersionData vd = getVersionData(false);
                if (vd != null) {
                    i.putExtra(EXTRA_FOUND_UPDATE, true);
                    i.putExtra(EXTRA_VERSION_DATA, vd);
                } else {
                    i.putExtra(EXTRA_FOUND_UPDATE, false);
                }
                sendBroadcast(i);
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * An explicit component Intent, so the broadcast is delivered only to that receiver class.
     */
    final Intent createBroadcastIntent(String action) {
        Intent i;
        if (sReceiverClass != null) {
            i = new Intent(getApplicationContext(), sReceiverClass);
        } else {
            i = new Intent(getApplicationContext(), YVersionCheckReceiver.class);
        }
        i.setAction(action);
        return i;
    }

    private void downloadUpdateXML() {
        YHttpRequest http = new YHttpRequest(mUpdateXmlUrl) {
            @Override
            public boolean onCompleteInThread() {
                // Only a 200 response with a non-null body is written through the manager, and
                // only then is true returned to YHttpRequest.
                if (getStatusCode() == 200) {
                    String content = getResponseString();
                    if (content != null) {
                        sManager.writeUpdateXml(content);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onComplete() {
                onDownloadComplete();
            }

            @Override
            public void onCanceled() {
                super.onCanceled();
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                // The timeout broadcast carries only its action, with no extras.
                Intent i = createBroadcastIntent(ACTION_DOWNLOAD_TIMEOUT);
                sendBroadcast(i);
            }
        };
        http.setTimeout(mTimeout);
        http.asyncGet();
    }

    /**
     * Returns 0 when the file does not exist, which makes schedule treat the check as overdue.
     */
    private long getLastCheckedTime() {
        long ret = 0;
        File file = getFileStreamPath(FILE_NAME);
        if (file.isFile()) {
            ret = file.lastModified();
        }
        return ret;
    }
}
