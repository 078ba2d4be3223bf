/*
 * Fetches a package in two steps that run in order. download performs the request and hands back
 * the still-open Response. save streams its body to a file and closes it. The progress listener
 * travels between the steps as a tag on the request. Both steps block when subscribed, because the
 * call uses execute().
 */
package jp.co.weltalin.android.minp.repository

import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.io.IOException
import jp.co.weltalin.android.minp.repository.DownloadCallbacks.DownloadProgressListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads mini-program packages with [minpHttpClient], the client the mini programs' own
 * requests use too.
 */
class DownloadRepository(val minpHttpClient: OkHttpClient) {

    /** Starts the request; a non-2xx answer fails with [IOException]. */
    fun download(url: String, listener: DownloadProgressListener): Single<Response> = Single.fromCallable {
        // The listener is stored under its class as the tag key, so save can read it back from
        // response.request without another argument.
        val request = Request.Builder().url(url).tag(DownloadProgressListener::class.java, listener).build()
        val response = minpHttpClient.newCall(request).execute()
        if (!response.isSuccessful) {
            // The failed response is closed before throwing. A successful one stays open, and the
            // caller owns it until save closes it.
            response.close()
            throw IOException("HTTP ${response.code}")
        }
        response
    }

    /** Writes the body to destDir/fileName, telling the listener the progress. */
    fun save(response: Response, destDir: String, fileName: String): Completable = Completable.fromAction {
        // This is null when no listener was tagged; the ?. below then skips every progress call.
        val listener = response.request.tag(DownloadProgressListener::class.java)
        response.use {
            val body = it.body ?: throw IOException("empty body")
            // contentLength is -1 when the length is unknown, so total > 0 fails and no progress
            // is reported.
            val total = body.contentLength()
            File(destDir).mkdirs()
            File(destDir, fileName).outputStream().use { out ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(8192)
                    var written = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        written += n
                        // The product is computed as a Long before toInt, so large files do not
                        // overflow: 1,500 of 6,000 bytes gives 25. Progress is sent after every
                        // buffer, so the same percentage may repeat.
                        if (total > 0) listener?.onProgress((written * 100 / total).toInt())
                    }
                }
            }
        }
    }
}
