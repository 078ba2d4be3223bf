/*
 * Builds and parses the URIs that DatabaseProvider matches, and names the ContentValues keys it
 * reads. Every builder starts from the provider's authority plus the poishapeinfo segment, which
 * must equal the provider's PATH_POLYGON. The getters read pathSegments by position, so they only
 * suit URIs shaped like the builders' output.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database

import android.net.Uri

object PoiShapeInfo {
    private const val PATH = "poishapeinfo"

    const val LAT = "lat"

    const val LNG = "lng"

    /**
     * Serves as a ContentValues key, as the last segment of path lookups, and as the query
     * parameter that openFile reads.
     */
    const val FILE_PATH = "path"

    const val UPDATE_TIME = "updateTime"

    /**
     * Only a ContentValues key; no URI uses it.
     */
    const val LAST_MODIFIED = "lastModified"

    private const val TIME = "time"

    private const val FILTER = "filter"

    const val LENGTH = "length"

    private const val SUM = "sum"

    fun contentUri(packageName: String): Uri =
        DatabaseProvider.baseContentUri(packageName)
            .buildUpon()
            .appendPath(PATH)
            .build()

    fun buildUri(packageName: String, lat: String, lng: String): Uri =
        contentUri(packageName).buildUpon()
            .appendPath(LAT)
            .appendPath(lat)
            .appendPath(LNG)
            .appendPath(lng)
            .build()

    fun buildUri(packageName: String, timeBefore: Long): Uri =
        contentUri(packageName).buildUpon()
            .appendPath(UPDATE_TIME)
            .appendPath(FILTER)
            .appendPath(timeBefore.toString())
            .build()

    /**
     * The path is passed as a query parameter, so the URI still matches the plain poishapeinfo
     * pattern.
     */
    fun buildFileUri(packageName: String, path: String): Uri =
        contentUri(packageName).buildUpon()
            .appendQueryParameter(FILE_PATH, path)
            .build()

    fun buildGetPathUri(packageName: String, lat: String, lng: String): Uri =
        contentUri(packageName).buildUpon()
            .appendPath(LAT)
            .appendPath(lat)
            .appendPath(LNG)
            .appendPath(lng)
            .appendPath(FILE_PATH)
            .build()

    fun buildGetTimeUri(packageName: String, lat: String, lng: String): Uri =
        contentUri(packageName).buildUpon()
            .appendPath(LAT)
            .appendPath(lat)
            .appendPath(LNG)
            .appendPath(lng)
            .appendPath(TIME)
            .build()

    fun buildLengthSumUri(packageName: String): Uri =
        contentUri(packageName).buildUpon()
            .appendPath(LENGTH)
            .appendPath(SUM)
            .build()

    /**
     * Index 2 is the value that follows "lat". A shorter URI throws IndexOutOfBoundsException.
     */
    fun getLat(uri: Uri) = uri.pathSegments[2]

    fun getLng(uri: Uri) = uri.pathSegments[4]

    fun getFilePath(uri: Uri) = uri.getQueryParameter(FILE_PATH)

    /**
     * For poishapeinfo/updateTime/filter/123 this returns 123.
     */
    fun getTimeBefore(uri: Uri) = uri.pathSegments[3].toLong()
}
