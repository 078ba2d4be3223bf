/*
 * Caches POI shape bytes per mesh coordinate through a content provider. Each entry is a metadata
 * row (lat, lng, updateTime, lastModified, length) reached through URIs from PoiShapeInfo, plus a
 * file whose path the provider returns. putData inserts a row with length 0, looks up its path,
 * writes the bytes, then stores the real length. getData reads the file back and accepts it only
 * when its size equals that stored length, otherwise deleting the entry. A network traffic counter
 * in SdkPreferences, restarted when its expiry time has passed, decides whether traffic should
 * stop off Wi-Fi.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.extension.getLong
import jp.co.weltalin.android.haas.core.extension.getString
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.isUsingWifi
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PoiShapeInfo
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PoiShapeFileLength
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PoiShapeTimeInfo

/**
 * Poi ShapeデータのLocalData Sourceを提供します
 */
internal class LocalPoiShapeDataSource(
    private val context: Context,
    private val prefs: SdkPreferences
) {

    companion object {
        private const val TAG = "LocalPoiShapeDataSource"
        /**
         * Traffic ceiling in bytes: 5 * 1024 * 1024 = 5,242,880.
         */
        const val TRAFFIC_LIMIT = 5 * 1024 * 1024

        /**
         * Length of one counting window; the counter restarts after it.
         */
        private val TRAFFIC_EXPIRED_DURATION = TimeUnit.DAYS.toMillis(31) // 31 days

    }

    /**
     * Only accumulates; the window is restarted solely inside isExceededTrafficLimit.
     */
    fun addTraffic(size: Int) {
        prefs.networkTraffic += size
    }

    fun isExceededTrafficLimit() : Boolean {
        // Once the stored expiry has passed, the counter is cleared and a new 31-day window starts
        // from now, before the limit is checked.
        if (prefs.networkTrafficExpiredTime < System.currentTimeMillis()) {
            prefs.networkTraffic = 0
            prefs.networkTrafficExpiredTime = System.currentTimeMillis() + TRAFFIC_EXPIRED_DURATION
        }

        // Under the limit the answer is false on any network. For example, 4 MiB gives false,
        // while 6 MiB gives false on Wi-Fi and true otherwise.
        if (prefs.networkTraffic < TRAFFIC_LIMIT) {
            return false
        }

        return isUsingWifi(context).not()
    }

    fun getData(packageName: String, meshCoord: MeshCoord) : ByteArray? {
        // This query yields the row's file path and its recorded length.
        val uri = PoiShapeInfo.buildGetPathUri(packageName, meshCoord.lat, meshCoord.lng)

        try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val path = cursor.getString("path")
                    val length = cursor.getLong("length")

                    val fileUri = PoiShapeInfo.buildFileUri(packageName, path)

                    try {
                        context.contentResolver.openFileDescriptor(fileUri, "r")?.use { pfd ->
                            FileInputStream(pfd.fileDescriptor).use { inputStream ->
                                val bytes  = inputStream.readBytes()
                                // The length is recorded only after putData has written the file.
                                // A row still holding the placeholder 0, or a file cut short,
                                // fails this check for non-empty data.
                                if (bytes.size.toLong() == length) {
                                    return bytes
                                } else {
                                    // invalid cache -> delete registered data.
                                    deleteData(packageName, meshCoord)
                                    return null
                                }
                            }
                        }
                    } catch (e: FileNotFoundException) {
                        // The row points at a missing file, so it is removed. Execution then falls
                        // through to return null.
                        deleteData(packageName, meshCoord)
                    }
                }
            }
        } catch (t: Throwable) {
            // Provider or I/O errors are only logged; the caller just sees null.
            SdkLog.debug(TAG, "error in getData()", t)
        }

        return null
    }

    /**
     * Returns the number of rows the provider deleted, or 0 if the call threw.
     */
    fun deleteData(packageName: String, meshCoord: MeshCoord) : Int {
        val uri = PoiShapeInfo.buildUri(packageName, meshCoord.lat, meshCoord.lng)
        return runCatching {
            context.contentResolver.delete(uri, null, null)
        }.onFailure {
            SdkLog.debug(TAG, "error in deleteData()", it)
        }.getOrElse { 0 }
    }

    /**
     * The order matters: the row must exist before its file path can be queried, and the real
     * length is written last.
     */
    fun putData(packageName: String, meshCoord: MeshCoord, value: ByteArray, lastModified: String ) : Boolean {
        val contentUri = PoiShapeInfo.contentUri(packageName)
        val getPathUri = PoiShapeInfo.buildGetPathUri(packageName, meshCoord.lat, meshCoord.lng)
        val updateUri = PoiShapeInfo.buildUri(packageName, meshCoord.lat, meshCoord.lng)

        val values = ContentValues().apply {
            put("lat", meshCoord.lat)
            put("lng", meshCoord.lng)
            put("updateTime", System.currentTimeMillis())
            put("lastModified", lastModified)
            // Placeholder length, so getData rejects the entry until the write below completes.
            put("length", 0)
        }

        try {
            // The insert result is not used; the path is fetched by the following query instead.
            context.contentResolver.insert(contentUri, values)

            context.contentResolver.query(getPathUri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val path = cursor.getString("path")
                    val filePUri = PoiShapeInfo.buildFileUri(packageName, path)

                    context.contentResolver.openOutputStream(filePUri)?.use { output ->
                        output.write(value)
                    }

                    val updateValues = ContentValues().apply {
                        put("length", value.size)
                    }

                    // Stores the actual byte count on the same mesh row, making the entry valid
                    // for getData.
                    context.contentResolver.update(updateUri, updateValues, null, null)

                    return true
                }
            }
        } catch (t: Throwable) {
            SdkLog.debug(TAG, "error in putData()", t)
        }

        // Reached when no row is found for the mesh or any step throws.
        return false
    }

    /**
     * Reads the first column of the first row, a sum of stored lengths. Errors are swallowed and
     * yield 0.
     */
    fun getTotalSize(packageName: String) : Long {
        val uri = PoiShapeInfo.buildLengthSumUri(packageName)

        try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0)
                }
            }
        } catch (t: Throwable) {

        }

        return 0
    }

    /**
     * Collects one PoiShapeFileLength per row the provider returns for the given before value. If
     * a failure happens midway, the rows read so far are still returned.
     */
    fun getFileLengthInfo(packageName: String, before: Long) : List<PoiShapeFileLength> {
        val result = mutableListOf<PoiShapeFileLength>()
        val uri = PoiShapeInfo.buildUri(packageName, before)

        try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
               if (cursor.moveToFirst()) {
                   do {
                       result.add(GetLengthQuery.getData(cursor))
                   } while (cursor.moveToNext())
               }
            }
        } catch (t: Throwable) {
            SdkLog.debug(TAG, "error in getFileLengthInfo()", t)
        }

        return result
    }

    /**
     * Returns updateTime and lastModified from the first matching row, or null when there is none
     * or the query fails.
     */
    fun getTimeInfo(packageName: String, meshCoord: MeshCoord) : PoiShapeTimeInfo? {
        val uri = PoiShapeInfo.buildGetTimeUri(packageName, meshCoord.lat, meshCoord.lng)

        try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return GetTimeInfoQuery.getData(cursor)
                }
            }
        } catch (t: Throwable) {
            SdkLog.debug(TAG, "error in getTimeInfo()", t)
        }

        return null
    }

    /**
     * Refreshes only updateTime, and only when a row already exists, so no entry is created here.
     */
    fun updateTime(packageName: String, meshCoord: MeshCoord) : Boolean {
        val uri = PoiShapeInfo.buildUri(packageName, meshCoord.lat, meshCoord.lng)

        val values = ContentValues().apply {
            put("updateTime", System.currentTimeMillis())
        }

        try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // The update's affected-row count is ignored; finding the row is enough to
                    // report true.
                    context.contentResolver.update(uri, values, null, null)
                    return true
                }
            }
        } catch (t: Throwable) {
            SdkLog.debug(TAG, "error in updateTime()", t)
        }

        return false
    }

    object GetLengthQuery {

        /**
         * lat and lng are read as strings into MeshCoord; length and updateTime are read as longs.
         */
        fun getData(cursor: Cursor) : PoiShapeFileLength {
            return PoiShapeFileLength(
                MeshCoord(
                    cursor.getString("lat"),
                    cursor.getString("lng")
                ),
                cursor.getLong("length"),
                cursor.getLong("updateTime"))
        }
    }

    object GetTimeInfoQuery {

        /**
         * Maps the current cursor row into the update time and the lastModified string.
         */
        fun getData(cursor: Cursor) : PoiShapeTimeInfo {
            return PoiShapeTimeInfo(
                cursor.getLong("updateTime"),
                cursor.getString("lastModified")
            )
        }
    }
}
