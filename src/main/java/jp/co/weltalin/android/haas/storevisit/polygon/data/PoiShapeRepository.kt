/*
 * Serves POI shape lists for a mesh coordinate from a cache spread over one storage area per
 * client id from getInstalledYahooApps, and falls back to the network. getData first returns a
 * cached entry younger than MAX_TTL. Otherwise, unless the traffic limit is exceeded, it fetches
 * using a cached lastModified and adds the response size to traffic. decodeAndCache then stores,
 * refreshes or blanks the entry according to the status code. Each write removes the coordinate
 * from every client id and evicts the oldest entries until the total fits MAX_CACHE_SIZE.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.getInstalledYahooApps
import jp.co.weltalin.android.haas.storevisit.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeFileLength
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeResponse
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.util.zip.GZIPInputStream

internal class PoiShapeRepository(
    private val context: Context,
) {
    private val localDataSource = LocalPoiShapeDataSource(context, SdkPreferences(context))
    private val networkDataSource = NetworkPoiShapeDataSource()
    private val installedYahooApps by lazy { getInstalledYahooApps(context) }

    private fun deleteData(coord: MeshCoord): Int {
        // Sums the deletion counts over all client ids; deleteDataUntilSizeLimit treats a sum
        // above zero as an entry freed.
        return installedYahooApps.map { clientId -> localDataSource.deleteData(clientId, coord) }.sum()
    }

    private fun getTotalSize(): Long {
        return installedYahooApps.map { clientId -> localDataSource.getTotalSize(clientId) }.sum()
    }

    /**
     * Merges entries from all client ids in ascending updateTime order, so eviction starts with
     * the least recently updated.
     */
    private fun getFileLengthInfo(): List<PoiShapeFileLength> {
        return installedYahooApps
            .map { clientId -> localDataSource.getFileLengthInfo(clientId, Long.MAX_VALUE) }
            .flatten()
            .sortedBy { it.updateTime }
    }

    private fun putDataLinking(coord: MeshCoord, data: ByteArray, lastModified: String) {
        // Clears the coordinate from every client id first; getDataLinking reads from the first
        // client id holding it, so an old copy left elsewhere could be served instead.
        deleteData(coord)
        // Eviction runs before the write, so the new entry's size is not counted against the limit
        // this time.
        deleteDataUntilSizeLimit()
        // いずれかのClientIdでキャッシュする
        installedYahooApps.shuffled().firstOrNull { clientId ->
            localDataSource.putData(clientId, coord, data, lastModified)
        }
    }

    private fun decodeAndCache(
        coord: MeshCoord,
        response: PoiShapeResponse,
    ): List<PoiShapeData>? {
        // The destructuring relies on PoiShapeResponse's component order: status, lastModified,
        // body bytes.
        val (statusCode, lastModified, bytes) = response
        // Any status other than 200, 304, 404 or 403 falls through to null and leaves the cache
        // untouched.
        when (statusCode) {
            HttpURLConnection.HTTP_OK -> {
                putDataLinking(coord, bytes, lastModified)
                return toData(bytes)
            }
            HttpURLConnection.HTTP_NOT_MODIFIED -> {
                // Restarts the TTL of the stored entry before reading it back; if no client id
                // holds it, the result is null.
                updateTimeLinking(coord)
                return getDataLinking(coord)?.let { toData(it) }
            }
            HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_FORBIDDEN -> {
                // 存在しないデータのためCacheにEMPTYを保存
                putDataLinking(
                    coord,
                    NetworkPoiShapeDataSource.EMPTY_POI_SHAPE_RESPONSE,
                    lastModified
                )
                // An empty list means "no shapes here", unlike null, which means the data could
                // not be obtained.
                return emptyList()
            }
        }
        return null
    }

    private fun getDataLinking(coord: MeshCoord): ByteArray? {
        // Takes the first client id, in installedYahooApps order, that has time info for the
        // coordinate.
        val (clientId, timeInfo) = installedYahooApps
            .asSequence()
            .mapNotNull {
                localDataSource.getTimeInfo(it, coord)?.let { info -> it to info }
            }
            .firstOrNull() ?: return null

        // Example: an entry updated at time T is served until T + 86,400,000 ms.
        return if (System.currentTimeMillis() < timeInfo.updateTime + MAX_TTL) {
            localDataSource.getData(clientId, coord)
        } else {
            // TTLを過ぎている場合、nullを返すことで再取得依頼する
            null
        }
    }

    private fun updateTimeLinking(coord: MeshCoord) {
        // Stops at the first client id whose updateTime reports success.
        installedYahooApps.firstOrNull { clientId ->
            localDataSource.updateTime(clientId, coord)
        }
    }

    private suspend fun fetchFromNetwork(coord: MeshCoord): PoiShapeResponse? {
        // キャッシュ済みのlastModifiedを1つ取得する
        val lastModified = installedYahooApps.mapNotNull { clientId ->
            localDataSource.getTimeInfo(clientId, coord)?.lastModified
        }
            .lastOrNull()
        // Traffic grows by the body size only when a response is returned.
        return networkDataSource.getData(context, coord, lastModified)?.also {
            // トラフィック量を加算
            localDataSource.addTraffic(it.bytes.size)
        }
    }

    private fun deleteDataUntilSizeLimit() {
        // Example: with 6 MB cached, deleteSize starts at 1,048,576 bytes, and entries are removed
        // oldest first until their lengths add up to that.
        var deleteSize = getTotalSize() - MAX_CACHE_SIZE
        if (deleteSize > 0) {
            getFileLengthInfo().forEach {
                val deleted = deleteData(it.meshCoord)
                // Only a deletion that removed something counts toward the freed size.
                if (deleted > 0) {
                    deleteSize -= it.length
                    if (deleteSize <= 0) {
                        return
                    }
                }
            }
        }
    }

    // デコードに失敗した場合はnullを返す
    @Suppress("TooGenericExceptionCaught")
    private fun toData(data: ByteArray): List<PoiShapeData>? {
        // Cached and fetched bodies are gzip-compressed JSON, read with the platform default
        // charset.
        return try {
            GZIPInputStream(ByteArrayInputStream(data)).use {
                POI_SHAPE_ADAPTER.fromJson(String(it.readBytes(), Charset.defaultCharset()))
            }
        } catch (e: Throwable) {
            null
        }
    }

    // キャッシュが存在しない、またはAPIの通信に失敗した場合はnullを返却する
    suspend fun getData(coord: MeshCoord): List<PoiShapeData>? {
        // A fresh cache hit returns without any network call, even when its decoding yields null.
        getDataLinking(coord)?.let { return toData(it) }
        // The traffic limit blocks only network fetches, not cache reads.
        if (localDataSource.isExceededTrafficLimit()) {
            SdkLog.debug(TAG, "traffic has exceeded.")
            return null
        }
        val response = fetchFromNetwork(coord) ?: return null
        return decodeAndCache(coord, response)
    }

    companion object {
        private const val TAG = "PoiShapeRepository"
        private const val MAX_TTL = 24 * 60 * 60 * 1000L // 24時間
        private const val MAX_CACHE_SIZE = 5 * 1024 * 1024L // 5MB

        /**
         * Built on first use from OBJECT_MAPPER for a list of PoiShapeData.
         */
        private val POI_SHAPE_ADAPTER: JsonAdapter<List<PoiShapeData>> by lazy {
            OBJECT_MAPPER.adapter(
                Types.newParameterizedType(
                    MutableList::class.java,
                    PoiShapeData::class.java
                )
            )
        }
    }
}
