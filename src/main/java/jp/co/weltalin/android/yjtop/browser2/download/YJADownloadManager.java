package jp.co.weltalin.android.yjtop.browser2.download;

import android.content.Context;
import android.os.Build;

import jp.co.weltalin.android.yjtop.utils.YJALauncherHelper;

public class YJADownloadManager {

    private static final String TAG = YJADownloadManager.class.getSimpleName();

    public static void download(Context context, String url, String mimeType) {
        // http schema のみダウンロードを許可する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && url.startsWith("http://")) {
            YJADownloadManager9.download(context, url, mimeType);
        } else {
            // The prefix check is exact, so https and other URLs are opened in a browser and never
            // queued here.
            YJALauncherHelper.launchBrowser(context, url);
        }

    }

    public static void notifyCompleted(Context context, long id) {

        YJADownloadManager9.notifyCompleted(context, id);

    }
}
