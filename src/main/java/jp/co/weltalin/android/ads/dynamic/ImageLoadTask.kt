package jp.co.weltalin.android.ads.dynamic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.IOException
import java.net.URL

/**
 * Downloads one image (the URL is the only parameter) and decodes it, scaled down to the given
 * size when it is positive; tells the listener on the main thread.
 */
@Suppress("DEPRECATION")
class ImageLoadTask : AsyncTask<String, Void, Bitmap?>() {

    interface ImageLoadTaskListener {
        fun onLoadResult(name: String?, bitmap: Bitmap?)
        fun onLoadFailed()
    }

    private var listener: ImageLoadTaskListener? = null
    private var width = 0
    private var height = 0
    private var name: String? = null

    fun setListener(listener: ImageLoadTaskListener?) {
        this.listener = listener
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: String): Bitmap? {
        val url = params.firstOrNull() ?: return null
        name = url.substringAfterLast('/')
        return try {
            val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: return null
            if (width > 0 && height > 0) Bitmap.createScaledBitmap(bitmap, width, height, true) else bitmap
        } catch (e: IOException) {
            null
        }
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: Bitmap?) {
        if (result != null) listener?.onLoadResult(name, result) else listener?.onLoadFailed()
    }
}
