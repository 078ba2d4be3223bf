package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.wind.distribution

import android.util.LruCache

/** Pixels of the distribution images by mesh time, up to [maxBytes] in all (least recently used go first). */
internal class ImageCache(maxBytes: Int) {
    private val cache = object : LruCache<Long, ByteArray>(maxBytes) {
        override fun sizeOf(key: Long, value: ByteArray): Int = value.size
    }

    fun contains(time: Long): Boolean = cache.get(time) != null

    fun get(time: Long): ByteArray? = cache.get(time)

    fun put(time: Long, pixels: ByteArray) {
        cache.put(time, pixels)
    }

    fun sizeInBytes(): Int = cache.size()

    fun clear() = cache.evictAll()
}
