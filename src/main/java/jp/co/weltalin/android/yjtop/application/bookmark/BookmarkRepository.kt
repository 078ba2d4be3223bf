package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Bookmark
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList
import jp.co.weltalin.android.yjtop.domain.model.BookmarkSyncStatusHolder

/**
 * The bookmarks of the logged-in account, kept by the bookmark server (the registry's
 * `apiRepository`): pages of a folder, the folders, and adding, changing, moving and deleting one.
 */
class BookmarkRepository(domainRegistry: DomainRegistry) {

    private val apiRepository = domainRegistry.apiRepository
    private val screenSizeService = domainRegistry.screenSizeService

    private val isTablet get() = screenSizeService.isTablet()
    private val preference = domainRegistry.preferenceRepositories.bookmark()
    private val loginService = domainRegistry.loginService
    private val databaseRepository = domainRegistry.databaseRepository

    /** How saving the device's bookmarks to the account and their recovery stand for the logged-in account. */
    fun getSyncStatus() = BookmarkSyncStatusHolder(preference.getYidSyncStatus(), preference.getRecoveryStatus(loginService.getYid2()))

    /** Whether the device's own bookmark database holds any bookmark. */
    fun hasLocalBookmarks(): Boolean = databaseRepository.getBookmarkCount().blockingFirst() > 0

    /** [count] bookmarks of the folder [folderId] (0: the top level) from [offset]. */
    fun load(folderId: Long, count: Int, offset: Int): Maybe<BookmarkList> =
        apiRepository.getBookmarkList(folderId, count, offset, isTablet).toMaybe()

    /** The folders of the top level. */
    fun getFolders(): Single<BookmarkList> = apiRepository.getRootBookmarks(isTablet).map { list ->
        val folders = list.bookmarkList.filter { it.isFolder }
        BookmarkList(folders, 0, folders.size, folders.size)
    }

    /** Adds a bookmark or folder; emits its new id. */
    fun add(bookmark: Bookmark): Single<Long> =
        apiRepository.addBookmark(bookmark.title, bookmark.url, bookmark.isFolder, bookmark.folderId, isTablet)

    /** Changes the given fields (null: unchanged); a new [folderId] moves the bookmark into that folder. */
    fun update(bookmark: Bookmark, title: String?, url: String?, folderId: Long?): Completable =
        apiRepository.updateBookmark2(bookmark.keepId, bookmark.isFolder, title, url, folderId, isTablet)

    fun delete(bookmark: Bookmark): Completable =
        apiRepository.deleteBookmark2(bookmark.keepId, bookmark.isFolder, isTablet)

    /** Puts [from] in front of [to] in their folder. */
    fun move(from: Bookmark, to: Bookmark): Completable =
        apiRepository.moveBookmark2(from.keepId, from.isFolder, to.keepId, to.isFolder, isTablet)
}
