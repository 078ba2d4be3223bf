/*
 * Serves POI shape records from a Room table, along with per-coordinate ".gz" files in the app
 * cache, to other packages as a ContentProvider. onCreate must run first, because it derives the
 * authority from the package name and registers the path patterns that every operation matches
 * against. Each operation except getType first checks the calling package and returns null or -1
 * if that check fails. A recognized URI is then handed to the DAO, and an unrecognized one throws
 * IllegalArgumentException. insert creates the file and stores its absolute path in the row,
 * openFile later opens a path, and delete removes both the file and the row.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import jp.co.weltalin.android.haas.core.util.isYahooApp
import jp.co.weltalin.android.haas.storevisit.common.util.md5
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.DBExecutor

internal class DatabaseProvider : ContentProvider() {

    /**
     * Filled in onCreate. Until then every match is NO_MATCH, which each operation turns into an
     * IllegalArgumentException.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Maps a coordinate pair to a fixed cache file. For example, lat "35.1" and lng "139.7" give
     * sv-poi-shape/<md5 of "35.1,139.7">.gz. Only the directory is created here, and insert
     * creates the file. Returns null only when there is no context.
     */
    private fun getFile(lat: String, lng: String): File? {
        return File(context?.cacheDir ?: return null, "sv-poi-shape")
            .apply {
                if (!exists()) {
                    mkdirs()
                }
            }
            .let {
                File(
                    it,
                    "${"$lat,$lng".md5()}.gz"
                )
            }
    }

    /**
     * Compares canonical paths, so a path whose ".." segments resolve outside the directory fails.
     * The appended separator also rejects the directory itself and siblings such as sv-poi-shape2.
     * The directory name must match the one in getFile, or openFile refuses the paths that insert
     * stores.
     */
    private fun isInShapeDir(file: File): Boolean {
        val base = File(context?.cacheDir ?: return false, "sv-poi-shape").canonicalPath
        return file.canonicalPath.startsWith(base + File.separator)
    }

    /**
     * False when the context or the calling package is null; otherwise the shared package check
     * decides.
     */
    private val isCallFromYahooApp: Boolean
        get() = context?.let { isYahooApp(it, callingPackage ?: return false) } == true

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        if (!isCallFromYahooApp) {
            return -1
        }
        val db = DBExecutor.getDB(context ?: return -1).getPoiShapeInfoDao()
        return when (uriMatcher.match(uri)) {
            POLYGON_LAT_LNG -> {
                val lat = PoiShapeInfo.getLat(uri)
                val lng = PoiShapeInfo.getLng(uri)
                getFile(lat, lng)?.run {
                    // Delete poi shape file of this POI.
                    delete()
                }
                // Returns the DAO's result whether or not a file existed or was removed.
                db.delete(lat, lng)
            }
            else -> throw IllegalArgumentException("Invalid URI: $uri")
        }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (!isCallFromYahooApp) {
            return null
        }
        val db = DBExecutor.getDB(context ?: return null).getPoiShapeInfoDao()
        return when (uriMatcher.match(uri)) {
            POLYGON -> {
                if (values == null) {
                    return null
                }
                // Rows are keyed by lat and lng, so a missing value for either returns null before
                // any file is touched.
                val lat = values.getAsString(PoiShapeInfo.LAT) ?: return null
                val lng = values.getAsString(PoiShapeInfo.LNG) ?: return null
                // createNewFile does nothing when the file already exists, so repeated inserts for
                // one pair reuse it. The absolute path is put into values so that the row records
                // it.
                getFile(lat, lng)?.run {
                    createNewFile()
                    values.put(PoiShapeInfo.FILE_PATH, absolutePath)
                } ?: return null
                // The DAO's id is appended to the request URI, so .../poishapeinfo becomes, for
                // example, .../poishapeinfo/7.
                db.insert(values.toPoiShapeInfoTable())
                    .let { ContentUris.withAppendedId(uri, it) }
            }
            else -> throw IllegalArgumentException("Invalid URI: $uri")
        }
    }

    /**
     * The authority is built the same way as in baseContentUri, so clients can build matching
     * URIs. Without a context, the companion fields get empty values instead of staying
     * uninitialized, and false is returned.
     */
    override fun onCreate(): Boolean {
        context?.run {
            AUTHORITY = "$packageName.provider.DatabaseProvider"
            CONTENT_URI = Uri.parse("content://$AUTHORITY")
            uriMatcher.apply {
                addURI(AUTHORITY, PATH_POLYGON, POLYGON)
                addURI(AUTHORITY, PATH_POLYGON_LAT_LNG, POLYGON_LAT_LNG)
                addURI(AUTHORITY, PATH_POLYGON_LAT_LNG_PATH, POLYGON_LAT_LNG_PATH)
                addURI(AUTHORITY, PATH_POLYGON_LAT_LNG_TIME, POLYGON_LAT_LNG_TIME)
                addURI(AUTHORITY, PATH_POLYGON_TIME_FILTER, POLYGON_TIME_FILTER)
                addURI(AUTHORITY, PATH_POLYGON_LENGTH_SUM, POLYGON_LENGTH_SUM)
            }
        } ?: run {
            AUTHORITY = ""
            CONTENT_URI = Uri.EMPTY
            return false
        }
        return true
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        if (!isCallFromYahooApp) {
            return null
        }
        return when (uriMatcher.match(uri)) {
            // The file is named by the path query parameter, not by coordinates. UriMatcher
            // ignores the query, so such a URI matches POLYGON. A missing parameter, a path
            // outside the shape directory, or a mode other than exactly "r" or "w" (for example
            // "rw") yields null.
            POLYGON -> PoiShapeInfo.getFilePath(uri)
                ?.let { File(it) }
                ?.takeIf { isInShapeDir(it) }
                ?.let {
                    ParcelFileDescriptor.open(
                        it,
                        when (mode) {
                            "r" -> ParcelFileDescriptor.MODE_READ_ONLY
                            "w" -> ParcelFileDescriptor.MODE_WRITE_ONLY
                            else -> return null
                        }
                    )
                }
            else -> throw IllegalArgumentException("Invalid URI: $uri")
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val context = context ?: return null
        if (!isCallFromYahooApp) {
            return null
        }
        val db = DBExecutor.getDB(context).getPoiShapeInfoDao()
        return when (uriMatcher.match(uri)) {
            POLYGON_LAT_LNG -> db.find(PoiShapeInfo.getLat(uri), PoiShapeInfo.getLng(uri))
            POLYGON_LAT_LNG_TIME -> db.findUpdateTime(PoiShapeInfo.getLat(uri), PoiShapeInfo.getLng(uri))
            POLYGON_LAT_LNG_PATH -> db.findPath(PoiShapeInfo.getLat(uri), PoiShapeInfo.getLng(uri))
            // "#" matches only digits, so a negative timeBefore such as -5 never reaches this
            // branch and the call throws instead.
            POLYGON_TIME_FILTER -> db.findLength(PoiShapeInfo.getTimeBefore(uri))
            POLYGON_LENGTH_SUM -> db.totalSize()
            else -> throw IllegalArgumentException("Invalid URI: $uri")
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        if (!isCallFromYahooApp) {
            return -1
        }
        val db = DBExecutor.getDB(context ?: return -1).getPoiShapeInfoDao()
        when (uriMatcher.match(uri)) {
            POLYGON_LAT_LNG -> {
                val lat = PoiShapeInfo.getLat(uri)
                val lng = PoiShapeInfo.getLng(uri)
                // Only one column changes per call. Length is checked first, so values holding
                // both keys update only length, and values holding neither give -1.
                if (values?.containsKey(PoiShapeInfo.LENGTH) == true) {
                    return db.updateLength(
                        lat,
                        lng,
                        values.getAsLong(PoiShapeInfo.LENGTH)
                    )
                }
                if (values?.containsKey(PoiShapeInfo.UPDATE_TIME) == true) {
                    return db.updateTime(
                        lat,
                        lng,
                        values.getAsLong(PoiShapeInfo.UPDATE_TIME)
                    )
                }
                return -1
            }
            else -> throw IllegalArgumentException("Invalid URI: $uri")
        }
    }

    companion object {
        /**
         * Lets clients build URIs from a package name without a provider instance or its lateinit
         * fields.
         */
        fun baseContentUri(packageName: String): Uri {
            val authority = "$packageName.provider.DatabaseProvider"
            return Uri.parse("content://$authority")
        }
        /**
         * Reading this or CONTENT_URI before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var AUTHORITY: String
        lateinit var CONTENT_URI: Uri
        private const val POLYGON = 100
        private const val POLYGON_LAT_LNG = 101
        private const val POLYGON_LAT_LNG_PATH = 102
        private const val POLYGON_LAT_LNG_TIME = 103
        private const val POLYGON_TIME_FILTER = 104
        private const val POLYGON_LENGTH_SUM = 105

        private const val PATH_POLYGON = "poishapeinfo"
        /**
         * The layout poishapeinfo/lat/<lat>/lng/<lng> fixes the indices that PoiShapeInfo.getLat
         * (2) and getLng (4) read.
         */
        private const val PATH_POLYGON_LAT_LNG = "$PATH_POLYGON/lat/*/lng/*"
        private const val PATH_POLYGON_LAT_LNG_PATH = "$PATH_POLYGON_LAT_LNG/${PoiShapeInfo.FILE_PATH}"
        private const val PATH_POLYGON_LAT_LNG_TIME = "$PATH_POLYGON_LAT_LNG/time"
        private const val PATH_POLYGON_TIME_FILTER = "$PATH_POLYGON/${PoiShapeInfo.UPDATE_TIME}/filter/#"
        private const val PATH_POLYGON_LENGTH_SUM = "$PATH_POLYGON/${PoiShapeInfo.LENGTH}/sum"
    }
}
