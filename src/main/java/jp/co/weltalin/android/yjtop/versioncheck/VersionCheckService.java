/*
 * Runs version-check work on the IntentService worker thread, one intent at a time in the order
 * received. An intent with no action carries settings: it stores the preannounce interval and the
 * ignore-canceled flag in VersionCheckRepository, then sets a repeating alarm whose PendingIntent
 * comes back to this service with the forcedownload action. A forcedownload intent fetches the
 * update XML, saves it as "update.xml" and broadcasts the result. A showupdatedialog intent
 * broadcasts the stored AppVersion, if there is one, to VersionCheckReceiver.
 */
package jp.co.weltalin.android.yjtop.versioncheck;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

import jp.co.weltalin.android.stream.common.net.HttpDownloader;
import jp.co.weltalin.android.yjtop.common.AlarmScheduler;
import jp.co.weltalin.android.yjtop.versioncheck.model.AppVersion;
import jp.co.weltalin.android.yjtop.versioncheck.storage.UpdateFileStore;

/**
 * アップデートXMLダウンロードスケジュールを設定し、アップデートXMLをダウンロードする。 アップデート時やアップデートチェック時には必要な情報をVersionCheckReceiverへbroadcastする。
 */
public class VersionCheckService extends IntentService {
    @SuppressWarnings("hiding")
    private static final String TAG = VersionCheckService.class.getSimpleName();

    /**
     * Assigned from each incoming intent before use; scheduleUpdateAlarm and downloadXml read it,
     * so every path must set it first.
     */
    private String updateXmlUrl;
    /**
     * Assigned only on the settings path, where setAlarm uses it as both the delay basis and the
     * repeat period.
     */
    private long downloadIntervalMsec;

    private VersionCheckPrefs versionPrefs;
    private VersionCheckRepository settings;

    public VersionCheckService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        versionPrefs = new VersionCheckPrefs(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        // Fetched for every intent so that each action path below can read the stored version.
        settings = VersionCheckRepository.getInstance(this);

        String action = intent.getAction();
        if ("jp.co.weltalin.android.yjtop.versioncheck.showupdatedialog".equals(action)) {
            AppVersion appVersion = getStoredVersion();
            if (appVersion != null) {
                // updateがある場合は、バージョン情報とともにbroadcast
                Intent i = VersionCheckReceiver.createIntent(this,
                        "jp.co.weltalin.android.yjtop.versioncheck.showupdatedialog");
                i.putExtra("version_info", appVersion);
                sendBroadcast(i);
            }
            return;
        } else if ("jp.co.weltalin.android.yjtop.versioncheck.forcedownload".equals(action)) {
            // force downloadの場合
            handleForceDownload(intent);
            return;
        }

        // A settings intent built by buildIntent has no action, so it falls through to this point.
        updateXmlUrl = intent.getStringExtra("udpate_xml_url");

        // 86400000 ms is 24 hours and 604800000 ms below is 7 days; these are used when the extras
        // are missing.
        long defaultDownloadIntervalMsec = 86400000L;
        downloadIntervalMsec = intent.getLongExtra("download_interval_msec",
                defaultDownloadIntervalMsec);

        long defaultPreannounceIntervalMsec = 604800000L;
        long preannounceIntervalMsec = intent.getLongExtra("preannounce_interval_msec",
                defaultPreannounceIntervalMsec);
        settings.setPreannounceIntervalMsec(preannounceIntervalMsec);

        boolean defaultIsIgnoreCanceledVersion = false;
        boolean isIgnoreCanceledVersion = intent.getBooleanExtra("ignore_canceled_version",
                defaultIsIgnoreCanceledVersion);
        settings.setIgnoreCanceledVersion(isIgnoreCanceledVersion);

        // Must run after updateXmlUrl and downloadIntervalMsec are assigned above, because it
        // reads both.
        scheduleUpdateAlarm();
    }

    /**
     * アップデートXMLのダウンロードスケジュールを設定し、アップデートチェックを実行する。
     * 
     * @param context コンテクスト
     */
    public static void schedule(Context context) {
        String url = "https://downloads.example/app/android/v3/update.xml";
        context.startService(buildIntent(context, url));

        // The settings intent is queued before this check intent and the worker handles them in
        // order, so the check runs after the settings are stored.
        startCheck(context);
    }

    private static void startCheck(Context context) {
        Intent i = new Intent(context, VersionCheckService.class);
        i.setAction("jp.co.weltalin.android.yjtop.versioncheck.showupdatedialog");
        context.startService(i);
    }

    private void handleForceDownload(Intent intent) {
        updateXmlUrl = intent.getStringExtra("udpate_xml_url");
        if (downloadXml()) {
            // A successful download clears the earlier cancel flag. On failure nothing is
            // broadcast, and the repeating alarm tries again later.
            versionPrefs.setUpdateCanceled(false);
            broadcastDownloadCompleted();
        }
    }

    private AppVersion getStoredVersion() {
        return settings.getAppVersion();
    }

    private void scheduleUpdateAlarm() {
        // Without a URL there is nothing to download, so no alarm is set.
        if (TextUtils.isEmpty(updateXmlUrl)) return;

        Intent intent = buildIntent(getApplicationContext(), updateXmlUrl);
        intent.setAction("jp.co.weltalin.android.yjtop.versioncheck.forcedownload");
        // A fixed request code with FLAG_UPDATE_CURRENT makes each call resolve to the same
        // PendingIntent, updating its extras instead of creating a new one.
        PendingIntent pending = PendingIntent.getService(getApplicationContext(), 14363,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long lastModifiedMsec = UpdateFileStore.getLastModified(this, "update.xml");
        long nowMsec = System.currentTimeMillis();
        // Example with a 24-hour interval: a file saved 30 hours ago is overdue, so the alarm
        // triggers now; a file saved 10 hours ago triggers at save time plus 24 hours, which is 14
        // hours from now.
        if (nowMsec - lastModifiedMsec > downloadIntervalMsec) {
            setAlarm(nowMsec, pending);
        } else {
            setAlarm(lastModifiedMsec + downloadIntervalMsec, pending);
        }
    }

    private void setAlarm(long triggerAtMsec, PendingIntent pending) {
        AlarmScheduler scheduler = new AlarmScheduler(getApplicationContext());
        // Cancelling first replaces any alarm already set with this PendingIntent, so a new start
        // time takes effect.
        scheduler.cancel(pending);
        scheduler.setRepeating(AlarmManager.RTC_WAKEUP,
                triggerAtMsec, downloadIntervalMsec, pending);
    }

    private boolean downloadXml() {
        byte[] data;
        try {
            data = HttpDownloader.download(updateXmlUrl);
        } catch (IOException e) {
            return false;
        }
        // A null or empty body counts as a failed download and leaves the stored file and its
        // modified time unchanged.
        if (data == null || data.length == 0) return false;
        UpdateFileStore.save(getApplicationContext(), data, "update.xml");
        return true;
    }

    private void broadcastDownloadCompleted() {
        Intent i = VersionCheckReceiver.createIntent(this, "jp.co.weltalin.android.yjtop.versioncheck.downloadcompleted");

        AppVersion appVersion = getStoredVersion();
        // found_update is true only when the repository returns an AppVersion, which is then
        // attached as version_info for the activity.
        if (appVersion != null) {
            i.putExtra("found_update", true)
                    .putExtra("version_info", appVersion);
        } else {
            i.putExtra("found_update", false);
        }

        sendBroadcast(i);
    }

    private static Intent buildIntent(Context context, String url) {
        long downloadIntervalMsec = 86400000L;
        long preannounceIntervalMsec = 604800000L;
        int timeoutMsec = 10000;
        boolean isIgnoreCanceledVersion = false;
        return buildIntentWithOptions(context, url,
                downloadIntervalMsec, preannounceIntervalMsec, timeoutMsec, isIgnoreCanceledVersion);
    }

    private static Intent buildIntentWithOptions(Context context, String url,
            long downloadIntervalMsec, long preannounceIntervalMsec, int timeoutMsec, boolean isIgnoreCanceledVersion) {

        // Rejects intervals shorter than 24 hours; buildIntent passes exactly 86400000, so its
        // defaults pass.
        if (downloadIntervalMsec < 86400000L) {
            throw new IllegalArgumentException("Download interval should be longer than 24 hours.");
        }

        VersionCheckPrefs versionCheckPrefs = new VersionCheckPrefs(context);
        // The settings are written to prefs here and also sent as intent extras below.
        versionCheckPrefs.setUpdateSettings(url, downloadIntervalMsec, preannounceIntervalMsec, timeoutMsec, isIgnoreCanceledVersion);

        Intent intent = new Intent(context, VersionCheckService.class);
        intent.putExtra("udpate_xml_url", url);
        intent.putExtra("download_interval_msec", downloadIntervalMsec);
        intent.putExtra("preannounce_interval_msec", preannounceIntervalMsec);
        intent.putExtra("ignore_canceled_version", isIgnoreCanceledVersion);
        intent.putExtra("timeout_msec", timeoutMsec);
        return intent;
    }
}
