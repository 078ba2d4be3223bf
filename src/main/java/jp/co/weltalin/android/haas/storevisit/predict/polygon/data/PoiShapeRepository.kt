/*
 * Serves shape lists per mesh coordinate, reading a gzip cache spread across the installed package
 * list before falling back to the network. getData checks the cache, then a traffic limit, then
 * fetches with a stored Last-Modified value. decodeAndCache maps the HTTP code to a store, a
 * timestamp refresh or a placeholder write. Every write first removes the coordinate's old copies
 * from all packages and trims the cache to its size cap, then stores in one randomly chosen
 * package.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.getInstalledYahooApps
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PoiShapeData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PoiShapeFileLength
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PoiShapeResponse
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.util.zip.GZIPInputStream

class PoiShapeRepository(private val context: Context) {

    private val localDataSource: LocalPoiShapeDataSource =
        LocalPoiShapeDataSource(context, SdkPreferences(context))
    private val networkDataSource: NetworkPoiShapeDataSource = NetworkPoiShapeDataSource()

    /**
     * Computed once on first use; its order matters because reads and time updates stop at the
     * first matching package.
     */
    private val installedYahooApps: List<String> by lazy { getInstalledYahooApps(context) }

    private fun getDataLinking(coord: MeshCoord): ByteArray? {
        for (packageName in installedYahooApps) {
            val timeInfo = localDataSource.getTimeInfo(packageName, coord) ?: continue
            // The first package holding time info decides the result: if its entry is older than
            // MAX_TTL, the search ends with null and later packages are never checked.
            if (System.currentTimeMillis() >= timeInfo.updateTime + MAX_TTL) {
                break
            }
            return localDataSource.getData(packageName, coord)
        }
        return null
    }

    private fun updateTimeLinking(coord: MeshCoord) {
        for (packageName in installedYahooApps) {
            val updated = localDataSource.updateTime(packageName, coord)
            if (updated) break
        }
    }

    private fun putDataLinking(coord: MeshCoord, data: ByteArray, lastModified: String?) {
        deleteData(coord)
        deleteDataUntilSizeLimit()
        // Shuffled so that writes spread across packages; the loop tries each package until one
        // accepts, and an absent lastModified is stored as an empty string.
        for (packageName in installedYahooApps.shuffled()) {
            val succeeded = localDataSource.putData(packageName, coord, data, lastModified.orEmpty())
            if (succeeded) break
        }
    }

    private fun deleteData(coord: MeshCoord): Int {
        return installedYahooApps.map { packageName ->
            localDataSource.deleteData(packageName, coord)
        }.sum()
    }

    /**
     * Sorted oldest updateTime first, so trimming evicts the least recently refreshed coordinates.
     */
    private fun getFileLengthInfo(): List<PoiShapeFileLength> {
        return installedYahooApps.flatMap { packageName ->
            localDataSource.getFileLengthInfo(packageName, Long.MAX_VALUE)
        }.sortedBy {
            it.updateTime
        }
    }

    private fun getTotalSize(): Long {
        return installedYahooApps.map { packageName ->
            localDataSource.getTotalSize(packageName)
        }.sum()
    }

    private fun deleteDataUntilSizeLimit() {
        // For example, with 6 MB stored the excess starts at 1 MB, and the oldest coordinates are
        // deleted until their lengths sum to at least that; a deletion that removed nothing is not
        // subtracted.
        var current = getTotalSize() - MAX_CACHE_SIZE
        if (current <= 0) return
        for (fileLength in getFileLengthInfo()) {
            val count = deleteData(fileLength.meshCoord)
            if (count > 0) {
                current -= fileLength.length
                if (current <= 0) return
            }
        }
    }

    private suspend fun fetchFromNetwork(coord: MeshCoord): PoiShapeResponse? {
        var lastModified: String? = null
        // If several packages have time info, the last one found supplies the If-Modified-Since
        // value.
        for (packageName in installedYahooApps) {
            val timeInfo = localDataSource.getTimeInfo(packageName, coord) ?: continue
            lastModified = timeInfo.lastModified
        }
        val response = networkDataSource.getData(context, coord, lastModified) ?: return null
        // The received body size counts toward the traffic limit that getData checks.
        localDataSource.addTraffic(response.bytes.size)
        return response
    }

    private fun decodeAndCache(coord: MeshCoord, response: PoiShapeResponse): List<PoiShapeData>? {
        val (responseCode, lastModified, bytes) = response
        return when (responseCode) {
            HttpURLConnection.HTTP_OK -> {
                putDataLinking(coord, bytes, lastModified)
                toData(bytes)
            }
            HttpURLConnection.HTTP_NOT_MODIFIED -> {
                updateTimeLinking(coord)
                // Yields null if the local copy cannot be read or decoded after the refresh.
                getDataLinking(coord)?.let { toData(it) }
            }
            HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> {
                // Caching a placeholder lets the coordinate be answered from the cache until the
                // TTL expires, instead of being refetched.
                putDataLinking(coord, NetworkPoiShapeDataSource.EMPTY_POI_SHAPE_RESPONSE, lastModified)
                emptyList()
            }
            else -> null
        }
    }

    /**
     * Returns null when nothing usable exists (traffic limit reached, request failed, unexpected
     * code, decode failure), and an empty list when the server reported no shape there.
     */
    suspend fun getData(coord: MeshCoord): List<PoiShapeData>? {
        getDataLinking(coord)?.also { return toData(it) }
        if (localDataSource.isExceededTrafficLimit()) {
            SdkLog.debug(TAG, "traffic has exceeded.")
            return null
        }
        val response = fetchFromNetwork(coord) ?: return null
        return decodeAndCache(coord, response)
    }

    /**
     * Any exception while unzipping or parsing becomes null, which also covers corrupt cache
     * entries.
     */
    private fun toData(bytes: ByteArray) = runCatching {
        GZIPInputStream(ByteArrayInputStream(bytes)).use {
            POI_SHAPE_ADAPTER.fromJson(it.readBytes().toString(Charset.defaultCharset()))
        }
    }.getOrNull()

    companion object {
        private const val TAG = "PoiShapeRepository"
        private val POI_SHAPE_ADAPTER: JsonAdapter<List<PoiShapeData>> by lazy {
            OBJECT_MAPPER.adapter<List<PoiShapeData>>(Types.newParameterizedType(List::class.java, PoiShapeData::class.java))
        }
        // 86,400,000 ms, one day, measured from the entry's updateTime.
        private const val MAX_TTL = 1 * 24 * 60 * 60 * 1000L
        private const val MAX_CACHE_SIZE = 5L * 1024 * 1024 // 5 MB
    }
}
