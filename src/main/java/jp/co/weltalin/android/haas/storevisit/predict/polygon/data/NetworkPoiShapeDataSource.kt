/*
 * Downloads the gzip-compressed POI shape file for one mesh cell, sending an If-Modified-Since
 * value when one is given. The HTTP status decides the body. A 200 returns the downloaded bytes,
 * while 304, 403 and 404 substitute a gzipped empty JSON array, so callers can decompress and
 * parse it as "no shapes". Any other status, or a thrown exception, gives null. A non-null result
 * carries the status code and the Last-Modified header, so the caller can tell new data from an
 * unchanged or missing file.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import android.content.Context
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.svUserAgent
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PoiShapeResponse

/**
 * Poi形状ファイルを提供するデータソース（サーバ上にあるファイルを取得）
 */
internal class NetworkPoiShapeDataSource {

    suspend fun getData(
        context: Context,
        meshCoord: MeshCoord,
        ifModifiedSince: String?
    ): PoiShapeResponse? {
        return kotlin.runCatching {
            val response = PoiShapeApi.getPoiShapeAsync(
                meshCoord.lat, meshCoord.lng, ifModifiedSince, context.svUserAgent()
            ).await()
            // A missing Last-Modified header becomes an empty string rather than null.
            val lastModified = response.headers().get(LAST_MODIFIED) ?: ""
            val responseCode = response.code()

            val body: ByteArray? = when (responseCode) {
                200 -> {
                    // 成功時
                    SdkLog.debug(
                        TAG,
                        "success (code: $responseCode}) : ${meshCoord.lat}/${meshCoord.lng}/shape.gz"
                    )
                    // A 200 response with no body yields null here, and so the method returns no
                    // response.
                    response.body()?.bytes()
                }

                304 -> {
                    // データ未更新
                    SdkLog.debug(
                        TAG,
                        "data not modified (code: $responseCode}) : ${meshCoord.lat}/${meshCoord.lng}/shape.gz"
                    )
                    EMPTY_POI_SHAPE_RESPONSE
                }

                403, 404 -> {
                    // ファイル未存在
                    SdkLog.debug(
                        TAG,
                        "failed to get file (code: $responseCode) : ${meshCoord.lat}/${meshCoord.lng}/shape.gz"
                    )
                    EMPTY_POI_SHAPE_RESPONSE
                }

                else -> {
                    // 予測不能
                    SdkLog.debug(
                        TAG,
                        "server error (code: $responseCode}) : ${meshCoord.lat}/${meshCoord.lng}/shape.gz"
                    )
                    null
                }
            }

            // The bytes are wrapped only when the chosen branch produced some; a null body here
            // makes the whole method return null.
            body?.let {
                PoiShapeResponse(
                    responseCode = responseCode,
                    lastModified = lastModified,
                    bytes = body
                )
            }
        }.onFailure {
            SdkLog.debug(TAG, "error in getData()", it)
        }.getOrNull()
    }

    companion object {
        private const val TAG = "NetworkPoiShapeDataSource"
        private const val LAST_MODIFIED = "Last-Modified"

        /**
         * Built once, on first access, and then shared by every instance of this class.
         */
        val EMPTY_POI_SHAPE_RESPONSE by lazy {
            ByteArrayOutputStream().use { byteArrayOutputStream ->
                GZIPOutputStream(byteArrayOutputStream).use {
                    it.write("[]".toByteArray())
                }
                byteArrayOutputStream.toByteArray()
            }
        }
    }
}
