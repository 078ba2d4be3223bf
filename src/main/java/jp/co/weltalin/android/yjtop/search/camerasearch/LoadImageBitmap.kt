/*
 * Downloads a bitmap with Picasso's blocking get(), moved onto the IO dispatcher so the caller's
 * thread isn't blocked.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.graphics.Bitmap
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadImageBitmap(imageUrl: String): Bitmap? {
    return withContext(Dispatchers.IO) {
        try {
            Picasso.get().load(imageUrl).get()
        } catch (ignore: Exception) {
            null
        }
    }
}
