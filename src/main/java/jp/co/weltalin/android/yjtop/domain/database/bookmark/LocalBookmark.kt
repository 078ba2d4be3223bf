package jp.co.weltalin.android.yjtop.domain.database.bookmark

import android.database.Cursor

/** A row of the local Bookmark table (`is_folder` 1 for a folder, null for a page; `folder_id` 0 at the top). */
@Suppress("FunctionName")
data class LocalBookmark(
    private val id: Long,
    private val isFolder: Long?,
    private val title: String?,
    private val url: String?,
    private val folderId: Long,
    private val priority: Long
) {
    fun _id() = id
    fun is_folder() = isFolder
    fun title() = title
    fun url() = url
    fun folder_id() = folderId
    fun priority() = priority

    companion object {
        /** The top level, as a folder of id 0. */
        @JvmStatic
        fun newRootFolder() = LocalBookmark(0, 1, "", null, 0, 0)

        fun from(c: Cursor) = LocalBookmark(
            c.getLong(c.getColumnIndexOrThrow("_id")), c.longOrNull("is_folder"), c.stringOrNull("title"),
            c.stringOrNull("url"), c.getLong(c.getColumnIndexOrThrow("folder_id")), c.longOrNull("priority") ?: 0
        )
    }
}

internal fun Cursor.longOrNull(column: String) = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }

internal fun Cursor.stringOrNull(column: String) = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }
