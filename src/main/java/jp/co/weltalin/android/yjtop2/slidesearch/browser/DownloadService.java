/*
 * Runs queued file downloads into external storage and reports the result. onStartCommand queues a
 * DownloadOption for each intent carrying a URL and file name, and starts a repeating alarm whose
 * broadcast reaches DownloadReceiver every three seconds. Each tick runs checkTask, which drains
 * the queue into YDownloadManager with the option attached as the optional object.
 * onFinishedInBackground saves the stream through DownloadFileUtils and asks the media scanner to
 * index it. onFinished then shows a notification or an error toast, and opens the installer for
 * package files; mHasError carries the outcome from the save step to the report step.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.weltalin.android.common.YDownloadItem;
import jp.co.weltalin.android.common.YDownloadListener;
import jp.co.weltalin.android.common.YDownloadManager;
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJANotificationUtils;
import jp.co.weltalin.android.yjtop2.utils.VibrationUtil;

public class DownloadService extends Service implements YDownloadListener {

	private static final String MIME_TYPE_PKG = "application/vnd.android.package-archive";
    public static final String EXTRA_DOWNLOAD_URL = "jp.co.weltalin.android.yjtop.EXTRA_DOWNLOAD_URL";
    public static final String EXTRA_DOWNLOAD_FILE_NAME = "jp.co.weltalin.android.yjtop.EXTRA_DOWNLOAD_FILE_NAME";
    public static final String EXTRA_DOWNLOAD_MIMETYPE = "jp.co.weltalin.android.yjtop.EXTRA_DOWNLOAD_MIMETYPE";
    private static final int MAX_DOWNLOAD_SIZE = Integer.MAX_VALUE;
    public static final int DOWNLOAD_NOTIFICATION_ID = 777;
    private static final int TIMER_INTERVAL = 3000;
    /**
     * Private action for the alarm broadcast; the receiver registered in onCreate filters on it.
     */
    private static final String INTENT_ACTION_TASK_CHECK = "intent_action_task_check";
    public DownloadFileUtils mDFU;
    private DownloadReceiver mDownloadReceiver = new DownloadReceiver();
    
    private int mFinishedItemCount = 0;
    private boolean mHasError = false;

    private boolean mHasBind = false;
    
    /**
     * Guards startTimer so repeated start commands do not reschedule the alarm; cleared by
     * stopTimer.
     */
    private boolean mIsRunning = false;
    
    /**
     * Filled by onStartCommand and drained by checkTask, which the alarm broadcast triggers; the
     * concurrent queue keeps add and poll consistent across those calls.
     */
    private Queue mDownloadQueue = new ConcurrentLinkedQueue();
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mHasBind = false;
        checkTask();
        return super.onUnbind(intent);
    }
    
    @Override
    public void onCreate() {
        mDFU = new DownloadFileUtils(getApplicationContext());
        if(!mHasBind) {
        	registerReceiver(mDownloadReceiver, new IntentFilter(INTENT_ACTION_TASK_CHECK));
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

    	String url = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
    	String filename = intent.getStringExtra(EXTRA_DOWNLOAD_FILE_NAME);
    	String mimetype = intent.getStringExtra(EXTRA_DOWNLOAD_MIMETYPE);

        // The mime type may be missing; in that case onFinished takes the toast path instead of
        // sending a notification.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filename)) {
            mDownloadQueue.add(new DownloadOption(-1, url, filename, mimetype) );
        }

        if(!mIsRunning) {
        	startTimer();
        }

        // The system does not recreate the service on its own after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if(!mHasBind){
            stopTimer();
            unregisterReceiver(mDownloadReceiver);
        }
        super.onDestroy();
    }

    final void checkTask() {

        // Polls exactly the count read here, so the loop works on a fixed snapshot of the queue.
        int size = mDownloadQueue.size();
        if( size <= 0 ) {
            if(mHasBind) {
                stopTimer();
            }else{
                stopSelf();
            }
        }

        // Checked once per tick; without mounted external storage, queued items are counted as
        // finished and never requested.
        boolean noStorage = !DownloadFileUtils.isExternalAvailable();
        YDownloadManager manager = YDownloadManager.getInstance();
        manager.setMaxDownloadSize(MAX_DOWNLOAD_SIZE);
        for (int i = 0; i < size; i++) {
            DownloadOption downloadItem = (DownloadOption)mDownloadQueue.poll();
            if (noStorage) {
                // エラーがある場合は、処理しない
            	mFinishedItemCount++;
            } else {
            	// The DownloadOption travels as the optional object and is read back in
            	// finishedDownload and onFinished.
            	manager.requestDownload(downloadItem.getUrl(), this, null, downloadItem);
            }
        }

        mDownloadQueue.clear();
    }
    private void finishedDownload(YDownloadItem data) {
        mFinishedItemCount++;
        // No stream, or no mounted storage, both count as a failed download and set mHasError.
        boolean hasData = (data.getInputStream() == null)? false:true;
        DownloadFileUtils dfu = new DownloadFileUtils(getApplicationContext());
        if (!DownloadFileUtils.isExternalAvailable()) {
            hasData = false;
        }
        DownloadOption downloadOption = (DownloadOption) data.getOptionalObj();
        // Saves to external storage (isInternal false) under "download", the same path onFinished
        // later builds with mDFU.
        if (hasData) {
            // ファイルの保存
            boolean result = dfu.writeFile(downloadOption.getFileName(), false, data.getInputStream());
        
            if (!result) {
                // 保存失敗
                mHasError = true;
            }
        } else {
            // ダウンロード失敗
            mHasError = true;
        }
        // The media scanner broadcast lets the media provider index the saved file.
        if (hasData) {
            // 保存したファイルをメディアスキャンに登録する
            final String savePath = dfu.getFilePath(downloadOption.getFileName(), false);
            Uri newUri = Uri.fromFile(new File(savePath));

            Intent newIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            newIntent.setData(newUri);
            sendBroadcast(newIntent);
        }
    }
    
    private void sendNotification(final File file, String mimetype){
        if (!mHasError) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mimetype);
            
            Context context = getApplicationContext();
            YJASharedPreferencesHelper prefs = YJASharedPreferencesHelper.getInstance();

            boolean vib = false;
            // Vibrates only when both the device-level check and the user preference allow it.
            if (VibrationUtil.isVibrationEnabled(context)) {
                vib = prefs.isVibrationEnable();
            }

            // A fixed request code with FLAG_UPDATE_CURRENT and the same notification id, so each
            // new download notification replaces the previous one and its intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, DOWNLOAD_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = context.getString(R.string.slidesearch_download_notification_title);
            YJANotificationUtils.sendNotification(context, R.drawable.ic_stat_notify_download, title, R.drawable.ic_launchercr,
                title, getString(R.string.common_alert_title_label), vib, true, pendingIntent, DOWNLOAD_NOTIFICATION_ID);
        } else {
            // エラーの場合
        	sendToast();
        }
    }

	private void sendToast() {
		if (mHasError) {
            Toast.makeText(getApplicationContext(), R.string.slidesearch_download_error, Toast.LENGTH_SHORT).show();
        }
	}

    private void startTimer() {
    	YjTopAlarmManager mng = new YjTopAlarmManager(getApplicationContext());
    	// The first broadcast fires immediately, then again every TIMER_INTERVAL ms of elapsed
    	// time, waking the device if needed.
    	mng.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), TIMER_INTERVAL, getPendingIntent());
    	mIsRunning = true;
    }

    private void stopTimer() {
    	new YjTopAlarmManager(getApplicationContext()).cancel(getPendingIntent());
    	mIsRunning = false;
    }

    private PendingIntent getPendingIntent() {
    	Intent i = new Intent();
    	i.setAction(INTENT_ACTION_TASK_CHECK);
    	// Same action and request code each time, so stopTimer's cancel matches the alarm set by
    	// startTimer.
    	return PendingIntent.getBroadcast(this, 0, i, 0);
    }
	
	public void onStarted(YDownloadItem data) {
	    // 特に必要な処理はない
	}

	public void onCancelled(YDownloadItem data) {
	    // 特に必要な処理はない
	}

	/**
	 * The file is saved here, before onFinished reports on it.
	 */
	public boolean onFinishedInBackground(YDownloadItem data) {
        finishedDownload(data);
	    return true;
	}

	public void onFinished(YDownloadItem data) {

        DownloadOption downloadOption = (DownloadOption) data.getOptionalObj();
        // Without the option there is no file name, so nothing is reported and mFinishedItemCount
        // and mHasError stay as they are.
        if (downloadOption != null) {
            // 保存先のパスを取得
            String savePath = mDFU.getFilePath(downloadOption.getFileName(), false);
            String mimetype = downloadOption.getMimeType();
            
            if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(mimetype)) {
                sendToast();
            }else{
                sendNotification(new File(savePath), mimetype);
                if (MIME_TYPE_PKG.equals(mimetype)) {
                    // アプリのインストール
                	Intent intent = new Intent();
                	intent.setAction(Intent.ACTION_VIEW);
                	intent.setDataAndType(Uri.fromFile(new File(savePath)), mimetype);
                	// NEW_TASK is required to start an activity from a service context.
                	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	startActivity(intent);
                }
            }

        	mFinishedItemCount--;
        	// Clears the error so the next finished item is judged on its own result.
        	mHasError = false;
        }
	}

	public void onConnected(YDownloadItem data) {
	    // 特に必要な処理はない
	}
	
    /**
     * Carries one request's URL, target file name and mime type through the download manager;
     * onStartCommand gives every request the id -1.
     */
    static class DownloadOption{
        private int mId;
        private String mUrl;
        private String mFileName;
        private String mMimeType;

        DownloadOption(final int id,final String url,final String filename,final String mimetype){
            this.mId = id;
            this.mUrl = url;
            this.mFileName = filename;
            this.mMimeType = mimetype;
        }
        
        private int getId() {
            return mId;
        }
        
        final String getUrl() {
            return mUrl;
        }
        
        final String getFileName() {
            return mFileName;
        }
        
        final String getMimeType() {
            return mMimeType;
        }
    }
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	
        	final String action = intent.getAction();
        	if(INTENT_ACTION_TASK_CHECK.equals(action)) {
        		checkTask();
        	}
        };
    }
}
