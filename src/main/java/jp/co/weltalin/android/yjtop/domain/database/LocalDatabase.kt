package jp.co.weltalin.android.yjtop.domain.database

import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper

/** The app's local databases by name. */
object LocalDatabase {

    /** The bookmarks kept on the device before they were saved to the account (yjabookmark3.db). */
    @JvmStatic
    fun bookmarkDatabaseName(): String = YJABookmark3DBHelper.DB_NAME
}
