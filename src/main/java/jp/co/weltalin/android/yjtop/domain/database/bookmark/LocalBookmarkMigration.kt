package jp.co.weltalin.android.yjtop.domain.database.bookmark

import android.database.Cursor

/**
 * A row of the BookmarkMigration table: one per local bookmark while it is saved to the account,
 * with its id there (`uuid`), its folder's (`folder_uuid`) and its state (1 to save, -1 refused).
 */
@Suppress("FunctionName")
data class LocalBookmarkMigration(
    private val id: Long,
    private val folderId: Long,
    private val uuid: String,
    private val folderUuid: String,
    private val status: Long
) {
    fun _id() = id
    fun folder_id() = folderId
    fun uuid() = uuid
    fun folder_uuid() = folderUuid
    fun status() = status

    /** A bookmark with its migration row (the BookmarkMigrationView). */
    data class View(
        private val bookmark: LocalBookmark,
        private val migration: LocalBookmarkMigration
    ) {
        fun _id() = bookmark._id()
        fun is_folder() = bookmark.is_folder()
        fun title() = bookmark.title()
        fun url() = bookmark.url()
        fun folder_id() = bookmark.folder_id()
        fun uuid() = migration.uuid()
        fun folder_uuid() = migration.folder_uuid()

        companion object {
            fun from(c: Cursor) = View(LocalBookmark.from(c), LocalBookmarkMigration.from(c))
        }
    }

    companion object {
        fun from(c: Cursor) = LocalBookmarkMigration(
            c.getLong(c.getColumnIndexOrThrow("_id")), c.getLong(c.getColumnIndexOrThrow("folder_id")),
            c.stringOrNull("uuid").orEmpty(), c.stringOrNull("folder_uuid").orEmpty(), c.longOrNull("status") ?: 0
        )
    }
}
