package jp.co.weltalin.android.yjtop.domain.repository.preference2

import android.util.Pair
import jp.co.weltalin.android.yjtop.domain.model.BookmarkRecoveryStatus
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus

/**
 * The bookmarks' settings ("bookmark" preferences): the bookmark kept while the user logs in to save
 * it, the id of the account's top folder (0 until the server names another), and the state of saving the
 * device's bookmarks to the account and of their recovery.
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

    /** The browser cookie the recovery server knows this device by (kept when the upload starts). */
    var bcookie: String
        get() = preference.getString(KEY_BCOOKIE, "").orEmpty()
        set(value) = preference.putString(KEY_BCOOKIE, value)

    /** Whether the recovery checks run (`recovery_enabled`, on unless set off). */
    fun isRecoveryEnabled(): Boolean = preference.getBoolean(KEY_RECOVERY_ENABLED, true)

    /** The recovery status kept for the account [yid]; LOST_UNDETERMINED when none is kept for it. */
    fun getRecoveryStatus(yid: String): BookmarkRecoveryStatus =
        if (preference.getString(KEY_RECOVERY_YID, null) != yid) BookmarkRecoveryStatus.LOST_UNDETERMINED
        else BookmarkRecoveryStatus.valueOf(preference.getString(KEY_RECOVERY_STATUS, null) ?: BookmarkRecoveryStatus.LOST_UNDETERMINED.name)

    fun setRecoveryStatus(yid: String, status: BookmarkRecoveryStatus) {
        preference.putString(KEY_RECOVERY_YID, yid)
        preference.putString(KEY_RECOVERY_STATUS, status.name)
    }

    companion object {
        const val NAME = "bookmark"
        private const val KEY_PENDING_TITLE = "pending_title"
        private const val KEY_PENDING_URL = "pending_url"
        private const val KEY_ROOT_ID = "root_id"
        private const val KEY_YID_SYNC_STATUS = "yid_sync_status"
        private const val KEY_BCOOKIE = "bcookie"
        private const val KEY_RECOVERY_ENABLED = "recovery_enabled"
        private const val KEY_RECOVERY_YID = "recovery_yid"
        private const val KEY_RECOVERY_STATUS = "recovery_status"
    }
}
