/*
 * Fetches gzip-compressed POI shape data for one mesh coordinate and wraps it with the status code
 * and Last-Modified header. getData awaits the deferred call from PoiShapeApi and maps the HTTP
 * status to a byte payload. It returns null when no payload applies or when anything is thrown.
 * Statuses 304, 403 and 404 all yield a shared gzip-compressed empty JSON array, so callers get a
 * parsable empty result instead of null.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeResponse
import jp.co.weltalin.android.haas.storevisit.svUserAgent
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * POI shape データをサーバーから取得する。
 */
internal class NetworkPoiShapeDataSource {

    companion object {
        private const val TAG = "NetworkPoiShapeDataSource"
        private const val LAST_MODIFIED = "Last-Modified"

        /**
         * サーバーに更新が無い場合やファイルが取得できない場合に返す、gzip圧縮した空配列
         */
        val EMPTY_POI_SHAPE_RESPONSE: ByteArray by lazy {
            // The inner use closes the GZIPOutputStream before toByteArray runs, which writes out
            // the gzip trailer; reading the bytes earlier would give an incomplete stream.
            ByteArrayOutputStream().use { byteArrayOutputStream ->
                GZIPOutputStream(byteArrayOutputStream).use {
                    it.write("[]".toByteArray())
                }
                byteArrayOutputStream.toByteArray()
            }
        }
    }

    suspend fun getData(context: Context, coord: MeshCoord, ifModifiedSince: String?): PoiShapeResponse? {
        try {
            val response = PoiShapeApi.getPoiShapeAsync(coord.lat, coord.lng, ifModifiedSince, svUserAgent(context)).await()
            // 200 gives the body bytes, or null if there is no body; 304, 403 and 404 give the
            // empty array; any other code, such as 500, gives null.
            val bytes: ByteArray? = when (response.code()) {
                200 -> {
                    SdkLog.debug(TAG, "success (code: ${response.code()}}) : ${coord.lat}/${coord.lng}/shape.gz")
                    response.body()?.bytes()
                }
                304 -> {
                    SdkLog.debug(TAG, "data not modified (code: ${response.code()}}) : ${coord.lat}/${coord.lng}/shape.gz")
                    EMPTY_POI_SHAPE_RESPONSE
                }
                403, 404 -> {
                    SdkLog.debug(TAG, "failed to get file (code: ${response.code()}) : ${coord.lat}/${coord.lng}/shape.gz")
                    EMPTY_POI_SHAPE_RESPONSE
                }
                else -> {
                    SdkLog.debug(TAG, "server error (code: ${response.code()}}) : ${coord.lat}/${coord.lng}/shape.gz")
                    null
                }
            }

            if (bytes == null) {
                return null
            }

            // A missing header becomes an empty string, so the response always holds a non-null
            // value.
            val lastModified = response.headers()[LAST_MODIFIED] ?: ""

            return PoiShapeResponse(response.code(), lastModified, bytes)
        } catch (e: Throwable) {
            // Any failure, including one raised by await, is logged here and falls through to
            // return null.
            SdkLog.debug(TAG, "error in getData()", e)
        }
        return null
    }
}
