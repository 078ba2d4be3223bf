package jp.co.weltalin.android.yjtop2.slidesearch.browser;

/**
 * Callbacks for the stages of one DownloadItem: connected, started, finished or cancelled, plus a
 * background completion hook returning a boolean.
 */
public interface DownloadListener
{
    void onConnected(DownloadItem data);
    
    void onStarted(DownloadItem data);
    
    void onFinished(DownloadItem data);
    
    void onCancelled(DownloadItem data);

    boolean onFinishedInBackground(DownloadItem data);
}
