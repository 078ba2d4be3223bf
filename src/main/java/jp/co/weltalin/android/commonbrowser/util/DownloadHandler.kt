package jp.co.weltalin.android.commonbrowser.util

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.commonbrowser.PermissionCallback

/**
 * Hands a page's download to the system's DownloadManager: the file goes to the public Downloads
 * folder, with the page's cookie, user agent and referer sent along.
 */
class DownloadHandler {

    class UrlParseException(cause: Throwable) : Exception(cause)

    class RequestCreationIllegalArgumentException(cause: Throwable) : IllegalArgumentException(cause)

    class SdcardBusyIllegalArgumentException(cause: Throwable) : IllegalArgumentException(cause)

    /** An app that opens the file at [url] itself (a viewer of its type), else null: then it is downloaded. */
    fun getDownloadIntent(context: Context, url: String, contentDisposition: String?, mimeType: String?): Intent? {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), mimeType)
        return intent.takeIf { mimeType != null && context.packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null }
    }

    fun getSdCardStatus(): String = Environment.getExternalStorageState()

    fun parseUrl(url: String): WebAddress = try {
        WebAddress(url)
    } catch (e: WebAddress.ParseException) {
        throw UrlParseException(e)
    }

    fun getFileName(url: String, contentDisposition: String?, mimeType: String?): String? =
        URLUtil.guessFileName(url, contentDisposition, mimeType)

    fun createRequest(
        url: WebAddress,
        fileName: String,
        userAgent: String?,
        referer: String?,
        mimeType: String?,
        cookie: String?
    ): DownloadManager.Request {
        val request = try {
            DownloadManager.Request(Uri.parse(url.toString()))
        } catch (e: IllegalArgumentException) {
            throw RequestCreationIllegalArgumentException(e)
        }
        try {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        } catch (e: IllegalStateException) {
            throw SdcardBusyIllegalArgumentException(e)
        }
        request.setMimeType(mimeType)
        request.setTitle(fileName)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        cookie?.let { request.addRequestHeader("Cookie", it) }
        userAgent?.let { request.addRequestHeader("User-Agent", it) }
        referer?.let { request.addRequestHeader("Referer", it) }
        return request
    }

    /**
     * Enqueues [request]; below Android 10 the storage permission is asked for first through
     * [requestPermission], and the download starts once it is granted. [onStarted] runs when it is
     * enqueued.
     */
    fun startDownload(
        context: Context,
        request: DownloadManager.Request,
        mimeType: String?,
        url: String,
        cookie: String?,
        userAgent: String?,
        requestPermission: (PermissionCallback, Array<String>, Int) -> Unit,
        onStarted: () -> Unit
    ) {
        val enqueue = {
            (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            onStarted()
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermission(object : PermissionCallback {
                override fun onGranted() {
                    enqueue()
                }

                override fun onDenied() {}
            }, arrayOf(WRITE_EXTERNAL_STORAGE), 102)
            return
        }
        enqueue()
    }
}
