package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import okio.sink

/** Downloads files (theme packages and images) and saves them. */
class DownloadRepository(private val client: OkHttpClient = OkHttpClient()) {

    /** Told the percentage (0..100) of a download as its body is read. */
    fun interface ProgressListener {
        fun onProgress(progress: Int)
    }

    /** The body of url; a non-2xx answer fails with [IOException]. Reading the body reports progress. */
    fun download(url: String, listener: ProgressListener): Single<ResponseBody> = Single.fromCallable {
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code}")
        }
        val body = response.body!!
        val total = body.contentLength()
        val source = object : ForwardingSource(body.source()) {
            var read = 0L
            override fun read(sink: Buffer, byteCount: Long): Long = super.read(sink, byteCount).also {
                if (it > 0) {
                    read += it
                    if (total > 0) listener.onProgress((read * 100 / total).toInt())
                }
            }
        }
        source.buffer().asResponseBody(body.contentType(), total)
    }

    /** Writes the body to dir/fileName, creating dir. */
    fun saveBody(body: ResponseBody, dir: String, fileName: String): Completable = Completable.fromAction {
        File(dir).mkdirs()
        body.use { File(dir, fileName).sink().buffer().use { out -> out.writeAll(it.source()) } }
    }
}
