/*
 * Moves local bookmarks into the account: it rebuilds the migration tables, gives each bookmark
 * and folder a digest-based UUID, then uploads folder contents to the API in pages and records
 * per-item failures. runAllMigrations prepares the database, and getMigrationStatus later walks
 * the root and every stored folder, turning each page of up to BULK_NUM rows into JSON for
 * verifyBulk and then polling verifyBulkStatus. Before every API call, verifySameYid compares the
 * current login with the yid passed to startSync, so startSync must be called first. The sync
 * status is kept in the bookmark preferences through saveSyncStatus. Failed items get migration
 * status -1, which later makes the result SYNCED_HAS_ERROR.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import android.content.Context
import android.net.Uri
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Function4
import io.reactivex.functions.Predicate
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.database.LocalDatabase
import jp.co.weltalin.android.yjtop.domain.database.bookmark.LocalBookmark
import jp.co.weltalin.android.yjtop.domain.database.bookmark.LocalBookmarkMigration
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.domain.model.BookmarkBulkId
import jp.co.weltalin.android.yjtop.domain.model.BookmarkBulkStatus
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.DatabaseRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BookmarkPreferenceRepository
import jp.co.weltalin.android.yjtop.common.YDigest
import java.util.concurrent.TimeUnit

class BookmarkMigrationService(private val context: Context,
                               domainRegistry: DomainRegistry) {
    private val databaseRepository: DatabaseRepository = domainRegistry.databaseRepository
    private val bookmarkPreferenceRepository: BookmarkPreferenceRepository =
        domainRegistry.preferenceRepositories.bookmark()

    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val loginService: LoginService = domainRegistry.loginService
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService

    /**
     * Set only by startSync and read by verifySameYid; while it is null, the check passes only if
     * getYid2 also returns null.
     */
    private var starterYid: String? = null

    /**
     * Zips four database queries and returns a copy of the database stats with three count entries
     * added; the zip emits only as often as its least frequent source does.
     */
    val dbStats: Observable<Map<String, String>>
        get() = Observable.zip(
            databaseRepository.getBookmarkCount(),
            databaseRepository.getBookmarkMigrationCount(),
            databaseRepository.getBookmarkMigrationViewCount(),
            databaseRepository.getDbStats(),
            Function4 { count: Long, migrationCount: Long, migratedCount: Long, dbStat: Map<String, String> ->
                val map = HashMap(dbStat)
                map["Bookmark count"] = count.toString()
                map["BookmarkMigration count"] = migrationCount.toString()
                map["BookmarkMigrationView count"] = migratedCount.toString()
                map
            })

    // The root folder is prepended to the stored folders
    private fun getMigrationTargetFolders(): Single<List<LocalBookmark>> {
        // The list from getLocalFolders is changed in place, so it must be mutable; with the root
        // at index 0, getMigrationStatus handles the root before the stored folders.
        return databaseRepository.getLocalFolders()
            .firstOrError()
            .map { folders ->
                folders.add(0, LocalBookmark.newRootFolder())
                folders
            }
    }

    /**
     * Reads the stored status once, maps it to OLD_FINISHED when the old sync has finished and to
     * FINISHED otherwise, and saves that value before emitting it.
     */
    val syncStatus: Single<BookmarkYidSyncStatus>
        get() = Single.just(bookmarkPreferenceRepository.getYidSyncStatus())
            .map { migrationStatus ->
                when {
                    migrationStatus.isOldSynced() -> BookmarkYidSyncStatus.OLD_FINISHED
                    else -> BookmarkYidSyncStatus.FINISHED
                }
            }
            .flatMap(this::saveSyncStatus)

    /**
     * True when any migration row has status -1, which is the value updateBulkFolders writes for
     * items the server rejected.
     */
    private val dbNotEmptyCheck: Single<Boolean>
        get() = databaseRepository.getBookmarkMigrationsByStatus(-1L)
            .firstOrError()
            .map { it.isNotEmpty() }

    /**
     * Zero bookmarks means there is nothing to migrate, and any count other than five means there
     * is.
     */
    private val hasLocalBookmarksCheck: Single<Boolean>
        get() = databaseRepository.getBookmarkCount().firstOrError()
            .flatMap { count ->
                when (count) {
                    0L -> Single.just(false)
                    // With exactly five bookmarks, check whether they differ from the fixed set
                    5L -> hasChangedLocalDataCheck()
                    else -> Single.just(true)
                }

            }
    /**
     * Checks for the database file before any query runs, so migrateLocalDb does not touch a
     * database that does not exist.
     */
    private val isExistsLocalDb: Single<Boolean>
        get() = Single.just(context.getDatabasePath(LocalDatabase.bookmarkDatabaseName()).exists())

    /**
     * Order matters: the tables and the view are reset and rebuilt, then itemCountMigration writes
     * each bookmark's UUID, and only then can migrationCompletable copy a folder's UUID into its
     * children. concatArray starts each step only after the one before it has finished, and the
     * first error stops the rest.
     */
    fun runAllMigrations(): Completable {
        return Completable.concatArray(
            databaseRepository.resetBookmarkMigration(),
            databaseRepository.createBookmarkMigration(),
            databaseRepository.insertBookmarkMigration(),
            databaseRepository.createBookmarkMigrationView(),
            databaseRepository.prepareBookmarkMigration(1L),
            itemCountMigration,
            migrationCompletable
        )
    }

    /**
     * Pages through the migration view until a page comes back empty. For example, with 250 rows
     * the pages have 100, 100, 50 and 0 items at offsets 0, 100, 200 and 250. Any error is wrapped
     * in IllegalBookmarkException.
     */
    private val itemCountMigration: Completable
        get() = Completable.defer {
            // These locals live inside defer, so each subscription starts again at offset 0.
            var count = 0
            var offset = 0

            // The defer makes countMigrated read the current offset on every repeat instead of the
            // offset captured at assembly.
            Single.defer { countMigrated(offset) }
                .flatMapCompletable { c ->
                    count = c
                    offset += count
                    Completable.complete()
                }.repeatUntil { count <= 0 }
                .onErrorResumeNext { t ->
                    Completable.error(IllegalBookmarkException(this@BookmarkMigrationService, t))
                }
        }

    /**
     * For each migration row, looks up the UUID of its parent folder, writes it as the row's
     * folder UUID and reads the row back to check that it was stored. Errors are wrapped in
     * IllegalBookmarkException.
     */
    private val migrationCompletable: Completable
        get() = Completable.defer {
            databaseRepository.getBookmarkMigrations().firstOrError()
                .flatMapObservable { paths ->
                    Observable.fromIterable(paths)
                }.flatMapSingle { bookmark -> this.getFolderUuidPair(bookmark) }
                .flatMapCompletable { uuidFolderIdPair ->
                    databaseRepository.updateFolderUuid(uuidFolderIdPair.first, uuidFolderIdPair.second).andThen(
                        Completable.defer { updateFolderUuid(uuidFolderIdPair.second) }
                    )
                }
        }.onErrorResumeNext { t ->
            Completable.error(IllegalBookmarkException(this@BookmarkMigrationService, t))
        }

    /**
     * Returns a pair of the parent folder's UUID and this row's _id. It fails when no migration
     * row exists for folder_id.
     */
    private fun getFolderUuidPair(bookmark: LocalBookmarkMigration): Single<Pair<String, Long>> {
        return databaseRepository.getBookmarkMigration(bookmark.folder_id())
            .firstOrError()
            .flatMap { bookmarks ->
                if (bookmarks.isEmpty()) {
                    Single.error(IllegalBookmarkException(this, "folder uuid not found"))
                } else {
                    // The folder row's UUID was filled in by itemCountMigration, which
                    // runAllMigrations runs before this step.
                    Single.just(Pair(bookmarks[0].uuid(), bookmark._id()))
                }
            }
    }

    // Generates UUIDs for one page of bookmarks and emits the page size
    private fun countMigrated(offset: Int): Single<Int> {
        // itemCount is set when the page loads and is read by toSingle only after every bookmark
        // in the page has been migrated.
        return Single.defer {
            var itemCount = 0
            databaseRepository.getAllBookmarkMigrationViews(BULK_NUM, offset)
                .firstOrError()
                .flatMap { list ->
                    itemCount = list.size
                    Single.just(list)
                }.flatMapObservable { views ->
                    Observable.fromIterable(views)
                }.flatMapCompletable { v ->
                    this.migrateBookmark(v)
                }
                .toSingle { itemCount }
        }
    }

    /**
     * Writes the digest UUID for one view row and then reads the row back; an empty digest or an
     * empty stored UUID fails the whole chain.
     */
    private fun migrateBookmark(localBookmarkMigration: LocalBookmarkMigration.View): Completable {
        return createUuid(localBookmarkMigration.title(), localBookmarkMigration.url())
            .flatMap { uuid ->
                if (uuid == "") {
                    Single.error(IllegalBookmarkException(this@BookmarkMigrationService, "MD5の生成時に空文字"))
                } else {
                    Single.just(uuid)
                }
            }
            .flatMapCompletable { uuid ->
                databaseRepository.updateUuid(uuid, localBookmarkMigration._id())
            }.andThen(Completable.defer {
                updateBookmarkUuid(localBookmarkMigration)
            })
    }

    /**
     * Re-reads the row after updateUuid, so an update that changed nothing shows up as an error
     * and does not pass silently.
     */
    private fun updateBookmarkUuid(bookmark: LocalBookmarkMigration.View): Completable {

        return databaseRepository.getBookmarkMigration(bookmark._id()).firstOrError()
            .flatMapCompletable { bookmarks ->
                if (bookmarks.isEmpty()) {
                    Completable.error(
                        IllegalBookmarkException(
                            this, "SELECT失敗: _id = " + bookmark._id()
                        )
                    )
                } else {
                    val uuid = bookmarks[0].uuid()
                    if (uuid.isEmpty()) {
                        Completable.error(IllegalBookmarkException(this, "ブックマークUUIDの更新に失敗"))
                    } else {
                        Completable.complete()
                    }
                }
            }
    }

    /**
     * Kotlin's String concatenation turns null into the text "null", so a title "A" with a null
     * url is digested as "Anull". Equal title and url pairs therefore get the same UUID.
     */
    private fun createUuid(title: String?, url: String?): Single<String> {
        return Single.just(YDigest.md5(title + url))
    }

    /**
     * Checks that the folder UUID written by updateFolderUuid(uuid, id) is really present on the
     * row with the given id.
     */
    private fun updateFolderUuid(folderId: Long): Completable {
        return databaseRepository.getBookmarkMigration(folderId).firstOrError().flatMapCompletable { viewList ->
            if (viewList.isEmpty()) {
                Completable.error(
                    IllegalBookmarkException(
                        this, "SELECT失敗: _id = $folderId"
                    )
                )
            } else {
                val uuid = viewList[0].folder_uuid()
                if (uuid.isEmpty()) {
                    Completable.error(IllegalBookmarkException(this, "フォルダUUIDの更新に失敗"))
                } else {
                    Completable.complete()
                }
            }
        }
    }

    /**
     * Uploads every page of every target folder, then reports SYNCED_HAS_ERROR if any row was
     * marked -1 along the way. Login changes and upload failures end the chain with an error
     * instead of a status.
     */
    fun getMigrationStatus(): Single<BookmarkYidSyncStatus> {
        return getMigrationTargetFolders().
                flatMapObservable { folders ->
            Observable.fromIterable(folders)
        }.flatMap { folder ->
            migrateFolder(folder).toObservable<Any>()
        }.ignoreElements().andThen(Single.defer {
            // defer makes the check query run after all the uploads have finished, not when the
            // chain is built.
            dbNotEmptyCheck
        }).map { hasError ->
            if (hasError) {
                BookmarkYidSyncStatus.SYNCED_HAS_ERROR
            } else {
                BookmarkYidSyncStatus.SYNCED_NO_ERROR
            }
        }
    }

    /**
     * Raised by verifySameYid and passed through by RetryWithDelay without any retry.
     */
    inner class LoginChangedException : Throwable()

    fun setSyncError(): Single<BookmarkYidSyncStatus> {
        return saveSyncStatus(BookmarkYidSyncStatus.SYNC_ERROR)
    }

    fun setNeedRecovery(): Single<BookmarkYidSyncStatus> = saveSyncStatus(BookmarkYidSyncStatus.NEED_RECOVERY)

    /**
     * The preference is written at once, when this is called, not when the returned Single is
     * subscribed.
     */
    fun saveSyncStatus(status: BookmarkYidSyncStatus): Single<BookmarkYidSyncStatus> {
        bookmarkPreferenceRepository.setYidSyncStatus(status)
        return Single.just(status)
    }

    /**
     * Each call makes a new RetryWithDelay, so one post gets at most five attempts, ten seconds
     * apart, and a login change stops it at once.
     */
    fun verifyBulk(bulk: String): Single<BookmarkBulkId> {
        return verifySameYid()
            .andThen(Single.defer {
                apiRepository.postBookmarkBulk(bulk, screenSizeService.getScreenSize())
            }).retryWhen(RetryWithDelay(5, 10))
    }

    // Polls every 10 seconds, at most 50 times, until the bulk status is no longer 1
    fun verifyBulkStatus(bookmarkBulkId: BookmarkBulkId): Single<BookmarkBulkStatus> {
        // This one counter is shared by takeUntil and the final check. Polling stops when a status
        // other than 1 arrives or the counter reaches 50. Ending on status 1, 2 or 3 becomes an
        // error.
        val pollCount = IntArray(1)
        // Each repeated poll runs the yid check again, so a logout during polling ends it with
        // LoginChangedException.
        return verifySameYid()
            .andThen(Single.defer {
                apiRepository.getBookmarkBulkStatus(bookmarkBulkId.bulkId, screenSizeService.getScreenSize())
            }).retryWhen(RetryWithDelay(5, 10))
            .repeatWhen { objectFlowable -> objectFlowable.delay(10L, TimeUnit.SECONDS) }
            .takeUntil(Predicate { bookmarkBulkStatus: BookmarkBulkStatus ->
                if (pollCount[0] < 50) {
                    pollCount[0]++
                    bookmarkBulkStatus.bulkStatus != 1
                } else {
                    // On the 51st emission the counter is no longer below 50, so polling stops
                    // whatever the status is. For example, fifty results of 1 end with status 1,
                    // which the check below turns into an error.
                    true }
            }).lastOrError().flatMap { bulkStatus ->
                if (bulkStatus.bulkStatus != 1 && bulkStatus.bulkStatus != 2 &&
                    bulkStatus.bulkStatus != 3) {
                    // Only a final status other than 1, 2 or 3 counts as success; its error ids
                    // are then marked by migrateBulk.
                    Single.just(bulkStatus)
                } else {
                    Single.error(Throwable("bulk status polling failed"))
                }
            }
    }

    /**
     * True only when the bookmark database file exists and hasLocalBookmarksCheck finds data worth
     * migrating.
     */
    fun migrateLocalDb(): Single<Boolean> {
        return isExistsLocalDb
            .flatMap { isExistsLocalDb ->
                if (isExistsLocalDb) {
                    hasLocalBookmarksCheck
                } else {
                    Single.just(false)
                }
            }
    }

    // Only checks the local database while neither sync has finished
    fun needsMigration(): Single<Boolean> {
        // defer reads the preference on each subscription, so a status saved after the Single was
        // built is still seen.
        return Single.defer { Single.just(bookmarkPreferenceRepository.getYidSyncStatus()) }
            .flatMap { bookmarkYidSyncStatus ->
                if (!bookmarkYidSyncStatus.isAllFinished() && !bookmarkYidSyncStatus.isOldAllFinished()) {
                    migrateLocalDb()
                } else {
                    Single.just(false)
                }
            }
    }

    /**
     * Must come before verifyBulk or verifyBulkStatus, because those compare the current login
     * with the yid stored here.
     */
    fun startSync(starterYid: String): Single<BookmarkYidSyncStatus> {
        this.starterYid = starterYid
        return saveSyncStatus(BookmarkYidSyncStatus.SYNCING)
    }

    /**
     * Reads getYid2 at subscription time, so each retry or repeat checks the current login again.
     */
    private fun verifySameYid(): Completable {
        return Completable.create { emitter ->
            if (emitter.isDisposed) return@create

            if (loginService.getYid2() == starterYid) {
                if (!emitter.isDisposed) emitter.onComplete()
            } else {
                if (!emitter.isDisposed) emitter.onError(LoginChangedException())
            }
        }
    }

    // Compares a digest of the first five bookmarks' titles and hosts against a fixed value
    private fun hasChangedLocalDataCheck(): Single<Boolean> {
        // Only the titles and URL authorities of these rows go into the digest, so a change to a
        // URL's path or query does not change the result.
        return databaseRepository.getLocalBookmarks(0L, 5L, 0L)
            .firstOrError()
            .map { bookmarks ->
                val sb = StringBuilder()
                for (bookmark in bookmarks) {
                    sb.append(bookmark.title())
                    val uri = Uri.parse(bookmark.url())
                    sb.append(uri.authority)
                }

                // Any difference from the fixed digest, including fewer rows or a different order,
                // counts as changed local data.
                val sum = YDigest.md5(sb.toString())
                sum != "7bcdb46e5f86cbe9f1220e652e5ebe1b"
            }
    }

    /**
     * Makes count / BULK_NUM + 1 pages and uploads each one; the pages are merged with flatMap, so
     * nothing here forces them to finish in order.
     */
    private fun migrateFolder(folder: LocalBookmark): Completable {
        return getBulkRepeatCount(folder)
            .flatMapObservable { totalBulkCount -> Observable.range(0, totalBulkCount) }
            .flatMap { bulkIndex -> Observable.just(bulkIndex * BULK_NUM) }
            .flatMap { offset -> getBulkBookmarks(folder, offset).toObservable() }
            .flatMap { bookmarks -> migrateBulk(bookmarks).toObservable<Any>() }
            .ignoreElements()
    }

    /**
     * An empty page gives an empty Maybe and nothing is sent. Error ids from the post are marked
     * before polling starts, and the ids from the final status are marked after it ends.
     */
    private fun migrateBulk(bookmarks: List<LocalBookmarkMigration.View>): Completable {
        return createBulkJson(bookmarks)
            .flatMap { verifyBulk(it).toMaybe() }
            .flatMap { bulkId ->
                updateBulkFolders(bookmarks, bulkId.getErrorId())
                    .andThen(verifyBulkStatus(bulkId))
                    .toMaybe()
            }
            .flatMapCompletable { status ->
                updateBulkFolders(bookmarks, status.getErrorId())
            }
    }

    private fun createBulkJson(bookmarks: List<LocalBookmarkMigration.View>): Maybe<String> =
        if (bookmarks.isEmpty()) {
            Maybe.empty()
        } else {
            // The upload is refused as a whole if even one row has an empty UUID; the message
            // gives that count out of the page size.
            bookmarks.count { it.uuid().isEmpty() }.let { emptyIdNum ->
                if (emptyIdNum > 0) {
                    Maybe.error(IllegalBookmarkException(this, "JSON生成チェック： 空のUUID発見: ${bookmarks.size}件中${emptyIdNum}件"))
                } else {
                    val bulkList = buildBulkList(bookmarks)
                    try {
                        // A new ObjectMapper is created for each page; a serialization failure
                        // becomes an IllegalBookmarkException.
                        Maybe.just(ObjectMapper().writeValueAsString(bulkList))
                    } catch (e: JsonProcessingException) {
                        Maybe.error(IllegalBookmarkException(this, e))
                    }
                }
            }
        }

    private fun buildBulkList(bookmarks: List<LocalBookmarkMigration.View>): List<Map<String, Any>> {
        val bulkList: MutableList<Map<String, Any>> = ArrayList()
        for (bookmark in bookmarks) {
            val map = HashMap<String, Any>()
            // is_folder is 0 only when the column is null. A row with url null and an empty folder
            // UUID gives just is_folder, id and title, and a null title is sent as an empty
            // string.
            map["is_folder"] = (if (bookmark.is_folder() == null) 0 else 1)
            map["id"] = bookmark.uuid()
            map["title"] = bookmark.title() ?: ""
            if (bookmark.url() != null) {
                map["url"] = bookmark.url() ?: ""
            }
            val folderUuid = bookmark.folder_uuid()
            if (folderUuid.isNotEmpty()) {
                map["folder_id"] = folderUuid
            }

            bulkList.add(map)
        }
        return bulkList
    }

    /**
     * Integer division plus one always adds a page. For example, 250 rows give 3 pages and 200
     * rows also give 3, the last one empty and skipped by createBulkJson.
     */
    private fun getBulkRepeatCount(folder: LocalBookmark): Single<Int> {
        return databaseRepository.getBookmarkCountInFolder(folder._id()).firstOrError().map { bookmarkCount ->
            (bookmarkCount.toInt() / BULK_NUM) + 1
        }
    }

    private fun getBulkBookmarks(folder: LocalBookmark, offset: Int):
            Single<List<LocalBookmarkMigration.View>> =
        databaseRepository.getBookmarkMigrationViews(
            folder._id(), BULK_NUM, offset
        ).firstOrError()

    // Marks the bookmarks whose ids the server reported as errors
    private fun updateBulkFolders(
        bookmarks: List<LocalBookmarkMigration.View>,
        userErrorIds: List<String>
    ): Completable {
        // Matching is done on the UUID, so every row sharing a reported UUID is marked -1.
        return Observable.fromIterable(bookmarks)
            .flatMapCompletable { bookmark ->
                if (userErrorIds.contains(bookmark.uuid())) {
                    databaseRepository.updateBookmarkMigrationStatus(-1L, bookmark._id())
                } else {
                    Completable.complete()
                }
            }
    }

    /**
     * Used as the retryWhen handler. retryCount is a field of the instance, so every apply on the
     * same instance adds to one running count.
     */
    private inner class RetryWithDelay(
        private val maxRetries: Int,
        private val retryDelaySec: Int
    ) : Function<Flowable<Throwable>, Flowable<*>> {

        private var retryCount = 0

        override fun apply(attempts: Flowable<Throwable>): Flowable<*> {
            return attempts
                .flatMap { error ->
                    if (error is LoginChangedException) {
                        Flowable.error<Any>(error)
                    } else if (++retryCount < maxRetries) {
                        Flowable.timer(retryDelaySec.toLong(), TimeUnit.SECONDS)
                    } else {
                        Flowable.error<Any>(error)
                    }
                }
        }
    }

    /**
     * Carries a reference to the service that raised it, with either a message or a cause.
     */
    class IllegalBookmarkException : Throwable {
        private val service: BookmarkMigrationService

        constructor(service: BookmarkMigrationService, message: String) : super(message) {
            this.service = service
        }

        constructor(service: BookmarkMigrationService, throwable: Throwable) : super(throwable) {
            this.service = service
        }
    }

    companion object {

        /**
         * One page size for both the UUID paging in countMigrated and the upload pages in
         * migrateFolder.
         */
        private const val BULK_NUM = 100
    }

}
