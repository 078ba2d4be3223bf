package jp.co.weltalin.android.yjtop.domain.repository.preference2

import android.util.Pair
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus

/**
 * The bookmarks' settings ("bookmark" preferences): the bookmark kept while the user logs in to save
 * it, and the id of the account's top folder (0 until the server names another).
 */
class BookmarkPreferenceRepository(private val preference: Preference) {

    fun savePendingItem(title: String, url: String) {
        preference.putString(KEY_PENDING_TITLE, title)
        preference.putString(KEY_PENDING_URL, url)
    }

    fun getPendingItem(): Pair<String, String> =
        Pair(preference.getString(KEY_PENDING_TITLE, "").orEmpty(), preference.getString(KEY_PENDING_URL, "").orEmpty())

    fun getRootId(): Long = preference.getLong(KEY_ROOT_ID, 0L)

    /** How far saving the local bookmarks to the account has come (NOT_APPROVAL before it starts). */
    fun getYidSyncStatus(): BookmarkYidSyncStatus =
        BookmarkYidSyncStatus.create(preference.getInt(KEY_YID_SYNC_STATUS, BookmarkYidSyncStatus.NOT_APPROVAL.value))

    fun setYidSyncStatus(status: BookmarkYidSyncStatus) = preference.putInt(KEY_YID_SYNC_STATUS, status.value)

    companion object {
        const val NAME = "bookmark"
        private const val KEY_PENDING_TITLE = "pending_title"
        private const val KEY_PENDING_URL = "pending_url"
        private const val KEY_ROOT_ID = "root_id"
        private const val KEY_YID_SYNC_STATUS = "yid_sync_status"
    }
}
