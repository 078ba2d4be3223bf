/*
 * Handles downloads started from a WebView. download() first checks that the system downloads
 * provider is enabled and that external storage is mounted; if either check fails, it shows a
 * dialog through the DialogConnector and stops. It then takes the referer from the browser's
 * current URL. data: URLs are decoded on the device and written to Downloads: through MediaStore
 * on Android Q and later, or below Q as a file in the public directory, after a storage permission
 * request if needed. http and https URLs get a file name, MIME type and cookie, then go to
 * DownloadHandler, which builds and starts a DownloadManager request. Any other scheme only shows
 * an error toast.
 */
package jp.co.weltalin.android.yjtop.browser

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.Toast

import androidx.core.content.ContextCompat

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Date

import jp.co.weltalin.android.commonbrowser.PermissionCallback
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.commonbrowser.util.DownloadHandler
import jp.co.weltalin.android.commonbrowser.util.WebAddress
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.common.format.DateFormatter
import jp.co.weltalin.android.yjtop.domain.analysis.AnalysisLogException
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger

/**
 * WebViewからのダウンロードを処理する
 */
class WebContentsDownloader @JvmOverloads constructor(
    private val base64Wrapper: Base64Wrapper = Base64Wrapper()
) {

    companion object

    /**
     * Returns false and shows the install/close dialog when the downloads provider package is in
     * any disabled state. Any dialog with the same tag is dismissed first, so only one stays on
     * screen. Returns true when the provider is enabled or its state cannot be read.
     */
    private fun checkDownloadManager(context: Context, connector: DialogConnector): Boolean {
        try {
            val packageManager = context.packageManager
            // Any state other than DEFAULT or ENABLED counts as disabled. If
            // the package is not found, the IllegalArgumentException below lets the download go
            // ahead.
            val isDisabled = packageManager.getApplicationEnabledSetting("com.android.providers.downloads") !in listOf(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
            if (isDisabled) {
                connector.run {
                    dismissDialog("DOWNLOAD_MANAGER_STATE_DIALOG")
                    createDialogBuilder("DOWNLOAD_MANAGER_STATE_DIALOG")
                        .title(R.string.common_download_manager_title)
                        .iconAttribute(android.R.attr.alertDialogIcon)
                        .message(R.string.common_download_manager_body)
                        .positiveButton(R.string.common_download_manager_install)
                        .negativeButton(R.string.common_download_manager_close)
                        .requestCode(201)
                        .show(AlertDialogFragment::class.java)
                }
                return false
            }
        } catch (ignored: IllegalArgumentException) {
            /* no-op */
        }
        return true
    }

    /**
     * Returns true only when DownloadHandler reports MEDIA_MOUNTED. MEDIA_SHARED gets the
     * "connecting" texts and every other status gets the "not present" texts, both in a dialog
     * with a single OK button.
     */
    private fun checkSdCard(context: Context, connector: DialogConnector, downloadHandler: DownloadHandler): Boolean {
        val status = downloadHandler.getSdCardStatus()
        if (status != Environment.MEDIA_MOUNTED) {
            val title: String
            val message: String
            if (status == Environment.MEDIA_SHARED) {
                title = context.getString(R.string.common_sdcard_connecting_title)
                message = context.getString(R.string.common_sdcard_connecting_body)
            } else {
                title = context.getString(R.string.common_sdcard_noexist_title)
                message = context.getString(R.string.common_sdcard_noexist_body)
            }
            connector.run {
                dismissDialog("SDCARD_STATE_DIALOG")
                createDialogBuilder("SDCARD_STATE_DIALOG")
                    .message(message)
                    .iconAttribute(android.R.attr.alertDialogIcon)
                    .title(title)
                    .positiveButton(R.string.ok)
                    .show(NoCallbackAlertDialogFragment::class.java)
            }
            return false
        }
        return true
    }

    /**
     * Splits a data URL header into flags and names. For example, "data:image/png;base64,AAAA"
     * gives the extension candidate "png;base64" and the MIME type "image/png". The base64 flag is
     * true, so the extension becomes "png" and the result is (true, "<date>.png", "image/png").
     */
    private fun parseDataUrl(url: String, context: Context): Triple<Boolean, String, String> {
        // The extension is the text between the first '/' and the first ','. A URL with no ','
        // makes indexOf return -1, so substring throws StringIndexOutOfBoundsException, which both
        // savers catch.
        var dataurlExtension = url.substring(url.indexOf('/') + 1, url.indexOf(','))
        val mimeType = url.substring(url.indexOf(':') + 1, url.indexOf(','))
            .let {
                val length = it.indexOf(";base64")
                if (length > 0) it.substring(0, length) else it
            }
        val isBase64 = dataurlExtension.indexOf(";base64") > 0
        val fileNameDate =
            DateFormatter.format(Date(), context.resources.getString(R.string.common_date_format_filename))
        if (isBase64) {
            dataurlExtension = dataurlExtension.substring(0, dataurlExtension.indexOf(";base64"))
        }
        // The name is only the formatted current time plus the subtype, so two saves within the
        // same formatted time produce the same name.
        val fileName = "$fileNameDate.$dataurlExtension"
        return Triple(isBase64, fileName, mimeType)
    }

    private fun saveDataUrl(context: Context, url: String) {
        // Only the legacy path below Q writes into the public directory, and that is the path the
        // permission request in download() covers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveDataUrlLegacy(context, url)
            return
        }
        try {
            val (isBase64, fileName, mimeType) = parseDataUrl(url, context)

            ContentValues().run {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)

                val contentResolver = context.contentResolver
                // insert can return null; the !! turns that into a NullPointerException, which the
                // catch below reports with a toast.
                val fileUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, this)!!

                contentResolver.openFileDescriptor(fileUri, "w", null)!!.use {
                    FileOutputStream(it.fileDescriptor).use {
                        // The payload is everything after the first comma. Non-base64 payloads are
                        // percent-decoded and encoded in the platform default charset before
                        // writing.
                        val data = url.substring(url.indexOf(",") + 1)
                        if (isBase64) {
                            it.write(base64Wrapper.decode(data, Base64.DEFAULT))
                        } else {
                            it.write(Uri.decode(data).toByteArray(Charset.defaultCharset()))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Only these four exception types show the parse-failure toast; any other exception is
            // swallowed with no feedback.
            when (e) {
                is NullPointerException,
                is StringIndexOutOfBoundsException,
                is IllegalArgumentException,
                is IOException -> {
                    Toast.makeText(context, R.string.common_parse_data_url_failed, Toast.LENGTH_LONG).show()
                }
                else -> {
                }
            }
        }
    }

    /**
     * API 28以下では外部ストレージのDownloadsへ直接保存する
     */
    private fun saveDataUrlLegacy(context: Context, url: String) {
        try {
            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val (isBase64, fileName, _) = parseDataUrl(url, context)
            val file = File(directory, fileName)
            // Rejects a name whose canonical path would fall outside the Downloads directory, for
            // example an extension containing "../".
            if (!file.canonicalPath.startsWith(directory.canonicalPath + File.separator)) {
                throw IOException("Invalid file name: $fileName")
            }
            if (!directory.exists() && !directory.mkdirs()) {
                throw IOException("Unable to create directory: $directory")
            }
            // An existing file with the same name is reused, and FileOutputStream truncates it, so
            // its old content is replaced.
            if (!file.exists() && !file.createNewFile()) {
                throw IOException("Unable to create file: $fileName")
            }
            FileOutputStream(file).use { outputStream ->
                val data = url.substring(url.indexOf(",") + 1)
                if (isBase64) {
                    outputStream.write(base64Wrapper.decode(data, Base64.DEFAULT))
                } else {
                    outputStream.write(Uri.decode(data).toByteArray(Charset.defaultCharset()))
                }
            }
            // Asks the media scanner to index the new file.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        } catch (e: Exception) {
            when (e) {
                is IOException,
                is StringIndexOutOfBoundsException,
                is IllegalArgumentException,
                is NullPointerException -> {
                    Toast.makeText(context, R.string.common_parse_data_url_failed, Toast.LENGTH_LONG).show()
                }
                else -> {
                }
            }
        }
    }

    /**
     * MIME typeと拡張子の対応
     */
    internal enum class MimeTypeExtension(val mimeType: String, val extension: String) {
        /**
         * Lookups are exact, case-sensitive matches. JPG and JPEG are separate entries, so
         * "image/jpg" maps to "jpg" and "image/jpeg" maps to "jpeg".
         */
        JSON("application/json", "json"),
        TEXT("text/plain", "txt"),
        HTML("text/html", "html"),
        XML("text/xml", "xml"),
        CSS("text/css", "css"),
        PNG("image/png", "png"),
        JPG("image/jpg", "jpg"),
        JPEG("image/jpeg", "jpeg"),
        BMP("image/bmp", "bmp"),
        GIF("image/gif", "gif"),
        MP3("audio/mpeg", "mp3"),
        MIDI("audio/midi", "midi"),
        WAVE("audio/wav", "wav"),
        MP4("video/mp4", "mp4"),
        MPEG("video/mpeg", "mpeg"),
        PDF("application/pdf", "pdf"),
        ZIP("application/zip", "zip");

        companion object {
            /**
             * Returns the first entry whose MIME type equals the argument, or null when none
             * matches, including for a null argument.
             */
            fun findByMimeType(mimeType: String?) = values().find { it.mimeType == mimeType }
            /**
             * False for null and for any extension not listed, including upper-case forms such as
             * "PDF".
             */
            fun hasExtension(extension: String?) = values().any { it.extension == extension }
        }
    }

    fun getFileNameFromUrl(urlString: String) = try {
        val path = URL(urlString).path
        // 基本的にクエリ文字列は含まれない前提だが、ファイル名にスラッシュが含まれることはない前提なので問題ない
        val file = path.substringAfterLast('/')
        if (file.isNotEmpty()) file else "file"
    } catch (ex: MalformedURLException) {
        "file"
    }

    /**
     * Builds the PDF file name from the URL. For example, ".../report%20v2.PDF" decodes to "report
     * v2.PDF". Its extension "PDF" is not listed, and the MIME type "application/pdf" maps to PDF,
     * so ".PDF" is replaced and the result is "report v2.pdf". Any exception, such as a bad
     * percent escape rejected by URLDecoder, gives "file".
     */
    fun resolveFileName(urlString: String, mimeType: String?): String = try {
        var fileName = URLDecoder.decode(getFileNameFromUrl(urlString), "UTF-8")
        val file = File(fileName)
        val extension = file.extension

        // 名前が32文字を超える場合はMD5に変換する
        if (file.name.length > 32) {
            val md = MessageDigest.getInstance("MD5")
            md.update(fileName.toByteArray())
            // %032x on the positive BigInteger pads the 16-byte digest to exactly 32 hex digits.
            fileName = String.format("%032x.%s", BigInteger(1, md.digest()), extension)
        }

        // extensionチェック
        if (MimeTypeExtension.hasExtension(extension)) {
            fileName
        } else {
            // 既知のextensionでない場合はmime-typeから付与する
            if (!TextUtils.isEmpty(mimeType)) {
                // With a known MIME type, the mapped extension is appended when the name has no
                // dot; otherwise the current extension text is replaced. An unknown MIME type
                // leaves the name as it is.
                MimeTypeExtension.findByMimeType(mimeType)?.let {
                    if (!fileName.contains(".")) {
                        "$fileName.${it.extension}"
                    } else {
                        fileName.replace(".$extension", ".${it.extension}")
                    }
                } ?: fileName
            } else {
                fileName
            }
        }
    } catch (ex: Exception) {
        "file"
    }


    /**
     * The order is fixed: provider and storage checks, then referer, then scheme branch. Only http
     * and https reach DownloadManager. Each failed step returns early, some with a toast or dialog
     * and some silently.
     */
    fun download(
        activity: Activity,
        connector: DialogConnector,
        commonBrowser: WebBrowser,
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        downloadHandler: DownloadHandler
    ) {
        if (!checkDownloadManager(activity, connector)) {
            return
        }
        if (!checkSdCard(activity, connector, downloadHandler)) {
            return
        }

        // isPdf uses the caller's MIME type from before the extension-based override below. A PDF
        // reported under another type therefore takes the non-PDF path.
        val isPdf = mimeType == MimeTypeExtension.PDF.mimeType
        val referer: String?
        if (isPdf) {
            // PDFs proceed even with no current page URL, using a fixed fallback referer. Other
            // downloads stop silently when the current URL is null or empty.
            referer = if (!commonBrowser.getCurrentUrl().isNullOrEmpty()) commonBrowser.getCurrentUrl() else "m.portal.example"
        } else {
            if (commonBrowser.getCurrentUrl().isNullOrEmpty()) {
                return
            }
            referer = commonBrowser.getCurrentUrl()
        }

        val targetUrl: WebAddress
        var mimetype = mimeType

        // Any non-http(s) scheme is handled here and always returns before the DownloadManager
        // steps.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            if (!url.startsWith("data:")) {
                // downloadManagerでdownloadができないので、unknownの例外トーストを表示
                Toast.makeText(activity, R.string.common_download_unknown_error, Toast.LENGTH_SHORT).show()
                return
            }

            // Below Q, without the permission, the save waits for the grant callback. On denial nothing is
            // saved and no message is shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                connector.requestPermissionsWithCallback(
                        object : PermissionCallback {
                            override fun onGranted() {
                                saveDataUrl(activity, url)
                            }

                            override fun onDenied() { /* NOP */
                            }
                        },
                        arrayOf(WRITE_EXTERNAL_STORAGE),
                        101
                )
            } else {
                // On Q and later, or when the permission is already granted, the data URL is saved
                // at once.
                saveDataUrl(activity, url)
            }
            return
        }

        // あえてdownloadManagerを使うためhttp... に絞り込み
        try {
            // A URL that DownloadHandler cannot parse ends the download silently.
            targetUrl = downloadHandler.parseUrl(url)
        } catch (ignored: DownloadHandler.UrlParseException) {
            return
        }


        // mimetypeがw3cで設定されていない場合があるので処理を施す
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        // When MimeTypeMap knows the URL's extension, that type replaces the caller's. For
        // example, a ".zip" URL reported as application/octet-stream becomes application/zip.
        // Unknown extensions keep the caller's type.
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (mime != null) {
            mimetype = mime
        }

        // PDFの場合はURLからファイル名を決める
        val fileName = when (isPdf) {
            // Non-PDF names come from DownloadHandler using Content-Disposition. A null result
            // makes the !! throw NullPointerException out of download().
            true -> resolveFileName(url, mimetype)
            else -> downloadHandler.getFileName(url, contentDisposition, mimetype)!!
        }

        // The WebView's cookies for this URL are passed to both createRequest and startDownload.
        val cookie = CookieManager.getInstance().getCookie(url)

        val request: DownloadManager.Request
        try {
            // Each of the three caught failures aborts silently, with no toast.
            request = downloadHandler.createRequest(
                targetUrl,
                fileName,
                userAgent,
                referer,
                mimetype,
                cookie
            )
        } catch (ignored: DownloadHandler.RequestCreationIllegalArgumentException) {
            return
        } catch (ignored: DownloadHandler.SdcardBusyIllegalArgumentException) {
            return
        } catch (ignored: NullPointerException) {
            return
        }

        try {
            // startDownload gets a bridge that forwards its permission requests, with their
            // callback and request code, to the connector.
            downloadHandler.startDownload(
                activity,
                request,
                mimetype,
                targetUrl.toString(),
                cookie,
                userAgent,
                { permissionCallback, permission, requestCode->
                    connector.requestPermissionsWithCallback(
                        permissionCallback,
                        permission,
                        requestCode
                    )
                },
                { }
            )
        } catch (e: Exception) {
            // IllegalArgumentException and SecurityException show the empty-file toast. Any other
            // exception is logged with code 7567, and the user sees nothing.
            if (e is IllegalArgumentException || e is SecurityException) {
                Toast.makeText(activity, R.string.common_download_file_empty_error, Toast.LENGTH_SHORT).show()
            } else {
                ErrorLogger.log(
                    AnalysisLogException(
                        7567,
                        e
                    )
                )
            }
        }
    }
}
