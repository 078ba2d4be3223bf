package jp.co.weltalin.android.common;

/** The steps of a {@link YDownloadManager} download; all but onFinishedInBackground run on the main thread. */
public interface YDownloadListener {

    void onStarted(YDownloadItem data);

    void onConnected(YDownloadItem data);

    /** On the download's thread, with the body to read; true when it was taken. */
    boolean onFinishedInBackground(YDownloadItem data);

    void onFinished(YDownloadItem data);

    void onCancelled(YDownloadItem data);
}
