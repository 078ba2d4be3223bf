package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import java.io.File

/**
 * Images made for the map's style, kept in memory (and under the cache directory when
 * [persistent]); [clear] drops them when a new style replaces the one they were made for.
 */
internal class MapImageCache(context: Context, private val persistent: Boolean) {
    private val memory = LruCache<String, Bitmap>(MAX_ENTRIES)
    private val directory = File(context.cacheDir, "map_images")

    fun clear() {
        memory.evictAll()
        if (persistent) directory.deleteRecursively()
    }

    private companion object {
        const val MAX_ENTRIES = 32
    }
}
