/*
 * Queues http downloads with the system DownloadManager into the public Downloads folder, and
 * later posts a notification for a finished download. download picks a file name that does not
 * clash with existing files and stores the built request in a static field. It then either
 * enqueues the request at once or, when write permission is missing, asks an Activity for it and
 * leaves the request in that field, where getLastRequest returns it. notifyCompleted looks up the
 * download by id and reports success or failure.
 */
package jp.co.weltalin.android.yjtop.browser2.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ApplicationRequestPermission;

public class YJADownloadManager9 {

    private static final String TAG = YJADownloadManager9.class.getSimpleName();

    private static final String DOWNLOADUI = "com.android.providers.downloads.ui";
    private static final String ALLOWED_SCHEME = "http";
    private static final String TMP_FILE_NAME = "YJA";

    /**
     * Shared across calls: each download that reaches the permission check overwrites it, and it
     * still holds the request after it is enqueued.
     */
    private static DownloadManager.Request sLastRequest;

    public static void download(Context context, String url, String mimeType) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);

                // http schema のみダウンロードを許可する
                String scheme = uri.getScheme();
                // The comparison is exact, so only a lowercase http scheme is queued; any other
                // scheme is only logged.
                if (scheme != null && scheme.equals(ALLOWED_SCHEME)) {
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // MimeTypeのセット
                    if (mimeType != null) {
                        request.setMimeType(mimeType);
                    }
                    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // If the folder neither exists nor can be created, nothing is stored or
                    // queued.
                    if (downloadDir.exists() || downloadDir.mkdirs()) {
                        String path = getDownloadFilePath(downloadDir, uri.getLastPathSegment(), mimeType);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path);

                        sLastRequest = request;

                        // Without write permission the request is only stored; a non-Activity
                        // context gets no prompt, so nothing further happens.
                        if (!ApplicationRequestPermission.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (context instanceof Activity) {
                                ((Activity) context).requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, ApplicationRequestPermission.DOWNLOAD_PERMISSION_REQUEST);
                            }
                        } else {
                            try {
                                // Download開始
                                YJADownloadManager9.addQueue(context, request);
                            } catch (Exception e) {
                                throw new Exception("Failed to download:" + url, e);
                            }
                        }

                    }
                } else {
                    Log.i(TAG, String.format("Scheme(%s) id not allowed", scheme));
                }
            }
        } catch (Exception ex) {
            // 例外は宣言なしで呼び出し元へそのまま送出する
            throw sneakyThrow(ex);
        }
    }

    /**
     * Each call starts a new system download; the id from enqueue is dropped and the result is
     * always true.
     */
    public static boolean addQueue(Context context, DownloadManager.Request request) {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        return true;
    }

    public static DownloadManager.Request getLastRequest() {
        return sLastRequest;
    }

    /**
     * Example: segment report with type application/pdf gives report.pdf, or report_1.pdf if that
     * exists. An empty segment falls back to YJA plus any extension.
     */
    private static String getDownloadFilePath(File dir, String path, String mine) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mine);

        if (TextUtils.isEmpty(path)) {
            if (!TextUtils.isEmpty(extension)) {
                path = TMP_FILE_NAME + "." + extension;
            } else {
                path = TMP_FILE_NAME;
            }
        } else {
            if (path.indexOf(".") == -1 && !TextUtils.isEmpty(extension)) {
                path = path + "." + extension;
            }
        }
        // The name is split at its first dot, so archive.tar.gz keeps tar.gz and becomes
        // archive_1.tar.gz on a clash.
        File file = path.indexOf(".") == -1 ? getUniqueDestinationForNoExt(dir, path) : getUniqueDestination(dir, path.substring(0, path.indexOf(".")), path.substring(path.indexOf(".") + 1));
        return file.getName();
    }

    private static File getUniqueDestinationForNoExt(File parent, String fileName) {
        File file = new File(parent, fileName);
        int index = 1;
        // Counts up from 1 until a name is free, e.g. notes, notes_1, notes_2; the check reflects
        // the folder only at this moment.
        while (file.exists()) {
            file = new File(parent, fileName + "_" + index);
            index++;
        }
        return file;
    }

    private static File getUniqueDestination(File parent, String basename, String extension) {

        File file = new File(parent, basename + "." + extension);

        for (int i = 1; file.exists(); i++) {
            file = new File(parent, basename + "_" + i + "." + extension);
        }

        return file;
    }

    public static void notifyCompleted(Context context, long id) {

        // An id of -1 is ignored and nothing is shown.
        if (id == -1) {
            return;
        }
        // ダウンロードが完了したことをユーザに通知する

        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);

        Uri uri = null;
        boolean status = false;
        String uriStr = "";
        String localUriStr = "";
        String mediaType = "";
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        // IDをもとにダウンロード情報を取得
        Cursor cursor = downloadManager.query(query);
        // For an unknown id or a null cursor, status stays false and the name stays empty, so a
        // failure notice with no title is posted.
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // ダウンロードの状態を取得
                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                status = downloadStatus == DownloadManager.STATUS_SUCCESSFUL;
                localUriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                uriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            }
            cursor.close();
        }
        // The title prefers the saved file's name and falls back to the source URL's last segment.
        if (!TextUtils.isEmpty(localUriStr)) {
            uri = Uri.parse(localUriStr);
        } else if (!TextUtils.isEmpty(uriStr)) {
            uri = Uri.parse(uriStr);
        }
        String fileName = "";
        if (uri != null) {
            fileName = uri.getLastPathSegment();
        }

        // 通知を表示する
        CharSequence message;
        if (status) {
            message = context.getText(R.string.title_notification_download_complete);
        } else {
            message = context.getText(R.string.title_notification_download_failed);
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Service.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(context)
                .setTicker(message)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(fileName)
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                .setWhen(System.currentTimeMillis())
                .build();
        // The id narrowed to int keys the notice, so each download has its own entry and a repeat
        // for the same id replaces it.
        notificationManager.notify((int)id, notification);

        // ギャラリーを更新する
        if (status && !TextUtils.isEmpty(localUriStr)) {
            uri = Uri.parse(localUriStr);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }

    /**
     * T is inferred as RuntimeException at each call site, so a checked exception leaves without a
     * throws clause; the return type lets callers write throw sneakyThrow(ex) though it never
     * returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
