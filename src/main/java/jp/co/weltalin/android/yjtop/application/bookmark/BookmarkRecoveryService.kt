/*
 * Works out whether a logged-in user's local bookmarks need recovery, reads recovery progress from
 * the API, and uploads a local database file for recovery. syncBookmarks runs a chain of Maybe
 * steps: skip conditions, a check for a recent server bookmark, a check for an empty local
 * database, then a paged count of server bookmarks per folder that also exist locally. Its outcome
 * is saved as a recovery status. checkRecoveryStatus and pollRecoveryStatus send the stored
 * bcookie to the recovery API and store or return the answer, as the old recovery status or as the
 * yid sync status depending on the checker. The shared yid field is captured by syncBookmarks and
 * pollRecoveryStatus, and verifySameYid fails later steps with LoginChangedException once the
 * login has changed.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.minp.util.PredicateFunctions
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.Bookmark
import jp.co.weltalin.android.yjtop.domain.model.BookmarkError
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList
import jp.co.weltalin.android.yjtop.domain.model.BookmarkRecoveryApiStatus
import jp.co.weltalin.android.yjtop.domain.model.BookmarkRecoveryStatus
import jp.co.weltalin.android.yjtop.domain.model.BookmarkSyncStatusHolder
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.DatabaseRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BookmarkPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi.HttpException
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.network.api.json.BookmarkErrorJson
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.reactivestreams.Publisher
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Each collaborator defaults to the one from DomainRegistry and can be passed in instead. The
 * default checker is built from the loginService and bookmarkPreferenceRepository parameters, so
 * overriding those also changes what the checker reads.
 */
class BookmarkRecoveryService(
    domainRegistry: DomainRegistry = DomainRegistry.ensureInstance(),
    private val loginService: LoginService = domainRegistry.loginService,
    private val bookmarkPreferenceRepository: BookmarkPreferenceRepository = domainRegistry.preferenceRepositories.bookmark(),
    private val bookmarkService: BookmarkRepository = BookmarkRepository(domainRegistry),
    private val databaseRepository: DatabaseRepository = domainRegistry.databaseRepository,
    private val bookmarkRecoveryStatusService: BookmarkRecoveryChecker =
        BookmarkRecoveryChecker(loginService, bookmarkPreferenceRepository),
    private val apiRepository: ApiRepository = domainRegistry.apiRepository,
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService
) {

    /**
     * Login snapshot compared by verifySameYid. One instance holds a single value, so overlapping
     * syncBookmarks or pollRecoveryStatus calls overwrite each other's snapshot.
     */
    private var yid: String = ""

    /**
     * yid is read when this is called, not on subscription; the rest is deferred. An empty Maybe
     * at any step completes without saving, except the RECOVERED_NO_ERROR that checkRecentBookmark
     * writes itself. Errors for which PredicateFunctions.warnPredicate() returns true are turned
     * into completion.
     */
    fun syncBookmarks(skipCheckRecoveryStatus: Boolean): Completable {
        yid = loginService.getYid2()

        return Completable.defer {
            // An empty local database counts as lost bookmarks right away, giving NEED_RECOVERY.
            // Otherwise the Boolean from countAllBookmarks decides between NEED_RECOVERY and
            // RECOVERED_NO_ERROR.
            checkSkipCondition(skipCheckRecoveryStatus)
                .flatMap { checkRecentBookmark() }
                .flatMap { isLocalBookmarkEmpty() }
                .flatMap { if (it) Maybe.just(true) else countAllBookmarks() }
                .flatMapCompletable { lostBookmark ->
                    verifySameYid()
                        .andThen(Completable.defer {
                            // The yid is checked again after the slow counting, so no status is
                            // stored for a login that changed meanwhile. The save is deferred so
                            // it runs only after that check completes.
                            saveRecoveryStatus(
                                if (lostBookmark) BookmarkRecoveryStatus.NEED_RECOVERY
                                else BookmarkRecoveryStatus.RECOVERED_NO_ERROR
                            )
                        })
                }
                .onErrorComplete(PredicateFunctions.warnPredicate())
        }
    }

    /**
     * Emits true only when skipping is not requested, the user is logged in, the yid sync status
     * reports isOldAllFinished, and the checker returns false. Every other case is empty and ends
     * syncBookmarks, so passing true ends the sync at once.
     */
    private fun checkSkipCondition(skipCheckRecoveryStatus: Boolean): Maybe<Boolean> {
        if (skipCheckRecoveryStatus) {
            return Maybe.empty()
        }

        if (!loginService.isLoggedIn) {
            return Maybe.empty()
        }

        if (!bookmarkPreferenceRepository.getYidSyncStatus().isOldAllFinished()) {
            return Maybe.empty()
        }

        return if (!bookmarkRecoveryStatusService.check()) {
            Maybe.just(true)
        } else {
            Maybe.empty()
        }
    }

    /**
     * When the API returns no latest bookmark, or the filter leaves nothing, RECOVERED_NO_ERROR is
     * saved and the chain stays empty. The save is deferred inside saveRecoveryStatus, so it runs
     * only when this fallback is used.
     */
    private fun checkRecentBookmark(): Maybe<Boolean> =
        verifySameYid()
            .andThen(Maybe.defer { apiRepository.getLatestBookmark(screenSizeService.screenSize) })
            .flatMap(jp.co.weltalin.android.yjtop.application.bookmark.RecentBookmarkFilter.instance)
            .switchIfEmpty(saveRecoveryStatus(BookmarkRecoveryStatus.RECOVERED_NO_ERROR).andThen(Maybe.empty()))

    /**
     * An empty bcookie fails with a bare Throwable before any request is made. isOldData is read
     * once at call time and decides which preference receives the result. UNREGISTERED becomes
     * NEED_RECOVERY in both mappings.
     */
    fun checkRecoveryStatus(): Completable {
        val bcookie: String = bookmarkPreferenceRepository.bcookie

        if (bcookie.isEmpty()) {
            return Completable.error(Throwable())
        }

        val isOldData = bookmarkRecoveryStatusService.check()

        return fetchRecoveryStatus(bcookie)
            .flatMapCompletable { apiStatus ->
                if (isOldData) {
                    saveRecoveryStatus(apiStatus.toRecoveryStatus())
                } else {
                    saveYidSyncStatus(apiStatus.toYidSyncStatus())
                }
            }
    }

    /**
     * The retry delay is 60 minutes with skipCheck and 1 minute otherwise. counter starts at 1 and
     * is shared by StatusPollPredicate and the check after lastOrError.
     */
    fun pollRecoveryStatus(skipCheck: Boolean = false): Single<BookmarkSyncStatusHolder> {
        yid = loginService.getYid2()
        val isOldData = bookmarkRecoveryStatusService.check()
        val bcookie: String = bookmarkPreferenceRepository.bcookie
        val retryDelayMinutes = if (skipCheck) 60L else 1L
        val counter = Ref.IntRef()
        counter.element = 1

        // verifySameYid sits upstream of retryWhen and repeatWhen, so every retry and repeat
        // checks the login again. The deferred fetch makes each resubscription a fresh request.
        return verifySameYid()
            .andThen(Single.defer { fetchRecoveryStatus(bcookie) })
            .retryWhen(RetryWithDelay(5, 1L))
            .repeatWhen(RetryDelayFunction(retryDelayMinutes))
            .takeUntil(StatusPollPredicate(counter, skipCheck))
            .lastOrError()
            .flatMap {
                // The counter reaches POLL_MAX_RETRY once 49 statuses have been tested; polling
                // that ran out fails here unless its last status was final (a fresh counter makes
                // the predicate test the status alone).
                if (counter.element >= POLL_MAX_RETRY && !StatusPollPredicate(Ref.IntRef(), skipCheck).test(it)) {
                    return@flatMap Single.error<BookmarkSyncStatusHolder>(Throwable("bulk status polling failed"))
                }

                if (isOldData) {
                    Single.just(BookmarkSyncStatusHolder(recoveryStatus = it.toRecoveryStatus()))
                } else {
                    Single.just(BookmarkSyncStatusHolder(yidSyncStatus = it.toYidSyncStatus()))
                }
            }
    }

    /**
     * Error code "400001" becomes UnregisteredUserException and then the value UNREGISTERED. An
     * unregistered user therefore yields a status instead of an error, and other errors propagate
     * after mapping.
     */
    private fun fetchRecoveryStatus(bcookie: String): Single<BookmarkRecoveryApiStatus> =
        apiRepository.getBookmarkRecoveryStatus(bcookie)
            .onErrorResumeNext(Function<Throwable, SingleSource<BookmarkRecoveryApiStatus>> { error ->
                val mapped = mapFetchError(error)
                if (mapped is BookmarkError.UnregisteredUserException) {
                    Single.just(BookmarkRecoveryApiStatus.UNREGISTERED)
                } else {
                    Single.error(mapped)
                }
            })

    private fun mapFetchError(error: Throwable): Throwable =
        mapError(error, "400001") { BookmarkError.UnregisteredUserException() }

    private fun mapUploadError(error: Throwable): Throwable =
        mapError(error, "400002") { BookmarkError.AlreadyRequestedException() }

    /**
     * Turns an error into a BookmarkError where possible. An HTTP 404 becomes
     * HttpNotFoundException whatever the body says. A missing body gives a bare Throwable.
     * Otherwise the body is parsed with Jackson and errorCode is compared as a string: a match
     * returns map(), anything else the original error. A parse failure returns the parse exception
     * in place of the HTTP error. For example, a 400 with errorCode 400002 becomes
     * AlreadyRequestedException through mapUploadError but stays the HttpException through
     * mapFetchError.
     */
    private fun mapError(error: Throwable, code: String, map: () -> Throwable): Throwable {
        return if (error is HttpException) {
            if (error.code == 404) {
                return BookmarkError.HttpNotFoundException()
            }

            try {
                val errorObject = error.errorBody ?: return Throwable()
                val responseJson = ObjectMapper().readValue(errorObject, BookmarkErrorJson::class.java)

                when (responseJson.error.errorCode.toString()) {
                    code -> map()
                    else -> error
                }
            } catch (e: Throwable) {
                return e
            }
        } else if (error is UnknownHostException) {
            BookmarkError.NetworkConnectionException()
        } else {
            error
        }
    }

    /**
     * Sends a multipart form with a bcookie text part and the file as an octet-stream part under
     * its own name. OkHttp reads the file when it writes the body, not here. An empty bcookie
     * fails without a request.
     */
    fun uploadDatabase(pushDataFile: File): Completable {
        val bcookie: String = bookmarkPreferenceRepository.bcookie

        if (bcookie.isEmpty()) {
            return Completable.error(Throwable())
        }
        val bodyBuilder = MultipartBody.Builder()
        bodyBuilder.setType(MultipartBody.FORM)
        bodyBuilder.addFormDataPart("bcookie", bcookie)
        bodyBuilder.addFormDataPart("pushData", pushDataFile.name, pushDataFile.asRequestBody("application/octet-stream".toMediaType()))
        val body = bodyBuilder.build()

        return apiRepository.postBookmarkRecoveryData(body).onErrorResumeNext { error ->
            Completable.error(mapUploadError(error))
        }
    }

    /**
     * The outer defer gives each subscription new refs, so a resubscribed count starts again at
     * offset 0 and total 0. The three refs are shared between the accumulator, the repeat
     * predicate and CountSupplier, which supplies the emitted value.
     */
    private fun countBookmarks(rootBookmark: Bookmark): Single<Int> =
        Single.defer {
            val totalCount = Ref.IntRef()
            totalCount.element = 0

            val offset = Ref.IntRef()
            offset.element = 0

            val resultCount = Ref.IntRef()
            resultCount.element = 0

            // Deferred, so each repeat asks for the page after the last one.
            Single.defer { countMatchesPage(rootBookmark, offset.element) }
                .flatMapCompletable(SyncCountAccumulator(resultCount, totalCount, offset))
                // stop once a page comes back shorter than the limit
                .repeatUntil(HasRemainingCapacity(resultCount))
                .toSingle(CountSupplier(totalCount))
        }

    // Pair of (entries in the fetched page, entries also found in the local database)
    private fun countMatchesPage(bookmark: Bookmark, offset: Int): Single<Pair<Int, Int>> =
        Single.defer {
            // These refs are new per page subscription, so one page's counts never carry into the
            // next. If load is empty, nothing updates them and the page yields (0, 0).
            val entriesSize = Ref.IntRef()
            entriesSize.element = 0

            val matchCount = Ref.IntRef()
            matchCount.element = 0

            // Each page loads at most MAX_LIMIT (100) entries starting at offset, after the yid
            // has been checked again.
            verifySameYid()
                .andThen(Maybe.defer { bookmarkService.load(bookmark.keepId(), MAX_LIMIT, offset) })
                .flatMapSingle(CountBookmarks(entriesSize))
                .flatMapObservable { bookmarkList ->
                    Observable.fromIterable(bookmarkList.bookmarkList)
                        .flatMapSingle { item ->
                            if (item.isFolder) {
                                // Folders match on title alone, bookmarks on title and URL. Only
                                // the first emission of each count stream is used.
                                databaseRepository.countFoldersByTitle(item.title()).firstOrError()
                            } else {
                                databaseRepository.countBookmarksByTitleAndUrl(item.title(), item.url()).firstOrError()
                            }
                        }
                        .map { foundBookmark ->
                            if (foundBookmark > 0L) {
                                matchCount.element++
                            }
                        }
                }
                .ignoreElements()
                .andThen(Single.defer(CountPairSupplier(entriesSize, matchCount)))
        }

    /**
     * matchCount is captured by the lambdas and summed over all folders. The final Maybe.defer
     * reads it only after every count has completed; read at assembly it would still be 0.
     */
    private fun countAllBookmarks(): Maybe<Boolean> {
        var matchCount = 0

        return verifySameYid()
            .andThen(Maybe.defer { bookmarkService.getFolders().toMaybe() })
            .flatMapCompletable { bookmarkList ->
                // the root folder is counted as well
                bookmarkList.bookmarkList.add(0, Bookmark.create(0, 0, "", "", true, 0))

                // flatMapCompletable subscribes to every folder count with no concurrency limit.
                // The counts may overlap if the repositories run on other threads.
                Observable.fromIterable(bookmarkList.bookmarkList).flatMapCompletable { folder ->
                    countBookmarks(folder).map { count ->
                        matchCount += count
                    }.ignoreElement()
                }
            }
            .andThen(Maybe.defer { hasMoreLocalBookmarks(matchCount) })
    }

    /**
     * Deferred so the preference is written on subscription, not when the Completable is built.
     */
    private fun saveYidSyncStatus(status: BookmarkYidSyncStatus): Completable =
        Completable.defer {
            bookmarkPreferenceRepository.setYidSyncStatus(status)
            Completable.complete()
        }

    /**
     * Deferred for the same reason. This matters in checkRecentBookmark, where this Completable is
     * built before it is known to be needed.
     */
    private fun saveRecoveryStatus(status: BookmarkRecoveryStatus): Completable =
        Completable.defer {
            bookmarkRecoveryStatusService.save(status)
            Completable.complete()
        }

    /**
     * Uses only the first emission of the count stream.
     */
    private fun isLocalBookmarkEmpty(): Maybe<Boolean> =
        databaseRepository.getBookmarkCount().firstOrError().flatMapMaybe(ZeroCountCheck.instance)

    private fun hasMoreLocalBookmarks(matchCount: Int): Maybe<Boolean> =
        databaseRepository.getBookmarkCount().firstOrError().flatMapMaybe(LocalCountComparator(matchCount))

    /**
     * Built with create, so the current login is compared with the yid snapshot on every
     * subscription, including each retry and repeat. A mismatch emits LoginChangedException, which
     * RetryWithDelay does not retry.
     */
    private fun verifySameYid(): Completable =
        Completable.create { emitter ->
            if (emitter.isDisposed) {
                return@create
            }

            if (loginService.getYid2() != yid) {
                if (!emitter.isDisposed) {
                    emitter.onError(LoginChangedException())
                }
            } else {
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            }
        }

    /**
     * All six API values are listed with no else, so a new API value fails to compile until it is
     * mapped. UNREGISTERED becomes NEED_RECOVERY and every other value keeps its name.
     */
    private fun BookmarkRecoveryApiStatus.toYidSyncStatus(): BookmarkYidSyncStatus =
        when (this) {
            BookmarkRecoveryApiStatus.RECOVERED_PARTIALLY_ERROR -> BookmarkYidSyncStatus.RECOVERED_PARTIALLY_ERROR
            BookmarkRecoveryApiStatus.MANUAL_RECOVERING -> BookmarkYidSyncStatus.MANUAL_RECOVERING
            BookmarkRecoveryApiStatus.RECOVERED_NO_ERROR -> BookmarkYidSyncStatus.RECOVERED_NO_ERROR
            BookmarkRecoveryApiStatus.RECOVERING -> BookmarkYidSyncStatus.RECOVERING
            BookmarkRecoveryApiStatus.UNREGISTERED -> BookmarkYidSyncStatus.NEED_RECOVERY
            BookmarkRecoveryApiStatus.RECOVERED_ALL_ERROR -> BookmarkYidSyncStatus.RECOVERED_ALL_ERROR
        }

    /**
     * Same mapping as toYidSyncStatus, but into BookmarkRecoveryStatus.
     */
    private fun BookmarkRecoveryApiStatus.toRecoveryStatus(): BookmarkRecoveryStatus =
        when (this) {
            BookmarkRecoveryApiStatus.RECOVERED_PARTIALLY_ERROR -> BookmarkRecoveryStatus.RECOVERED_PARTIALLY_ERROR
            BookmarkRecoveryApiStatus.MANUAL_RECOVERING -> BookmarkRecoveryStatus.MANUAL_RECOVERING
            BookmarkRecoveryApiStatus.RECOVERED_NO_ERROR -> BookmarkRecoveryStatus.RECOVERED_NO_ERROR
            BookmarkRecoveryApiStatus.RECOVERING -> BookmarkRecoveryStatus.RECOVERING
            BookmarkRecoveryApiStatus.UNREGISTERED -> BookmarkRecoveryStatus.NEED_RECOVERY
            BookmarkRecoveryApiStatus.RECOVERED_ALL_ERROR -> BookmarkRecoveryStatus.RECOVERED_ALL_ERROR
        }

    companion object {
        internal const val POLL_MAX_RETRY = 50
        /**
         * Page size passed to bookmarkService.load; the paging loop in countBookmarks depends on
         * it.
         */
        internal const val MAX_LIMIT = 100
        /**
         * Compared with Bookmark.createTime() by RecentBookmarkFilter below.
         */
        internal const val RECENT_BOOKMARK_THRESHOLD_CREATE_TIME = 1579660200L
    }

    /**
     * Emits true only when createTime is strictly greater than the threshold; an equal value gives
     * empty.
     */
    private class RecentBookmarkFilter : Function<Bookmark, Maybe<Boolean>> {
        override fun apply(bookmark: Bookmark): Maybe<Boolean> =
            if (bookmark.createTime() > RECENT_BOOKMARK_THRESHOLD_CREATE_TIME) {
                Maybe.just(true)
            } else {
                Maybe.empty()
            }
    }

    /**
     * Zero or negative counts give true, for example 0 gives true and 3 gives false.
     */
    private class IsCountZeroFunction : Function<Long, Maybe<Boolean>> {
        override fun apply(count: Long): Maybe<Boolean> = Maybe.just(count <= 0)
    }

    /**
     * Gives true when count exceeds threshold. With threshold 3, count 5 gives true and count 3
     * gives false.
     */
    private class LocalCountBelowFunction(private val threshold: Int) : Function<Long, Maybe<Boolean>> {
        override fun apply(count: Long): Maybe<Boolean> = Maybe.just(threshold < count)
    }

    /**
     * Records the list size in the shared ref as a side effect and passes the list on unchanged.
     */
    private class ListSizeCapture(private val size: Ref.IntRef) : Function<BookmarkList, Single<BookmarkList>> {
        override fun apply(rootBookmark: BookmarkList): Single<BookmarkList> {
            size.element = rootBookmark.bookmarkList.size
            return Single.just(rootBookmark)
        }
    }

    /**
     * While counter is below POLL_MAX_RETRY (50), it increments the counter and stops polling on a
     * recovered status, on UNREGISTERED, and on MANUAL_RECOVERING unless skipManualCheck is set.
     * From 50 on it returns true without incrementing. Starting from 1, it makes 49 status tests.
     */
    private class PollingStopPredicate(private val counter: Ref.IntRef, private val skipManualCheck: Boolean) : Predicate<BookmarkRecoveryApiStatus> {
        override fun test(it: BookmarkRecoveryApiStatus): Boolean =
            if (counter.element < POLL_MAX_RETRY) {
                counter.element++

                if (it.isRecovered()) {
                    true
                } else if (!skipManualCheck && it == BookmarkRecoveryApiStatus.MANUAL_RECOVERING) {
                    true
                } else it == BookmarkRecoveryApiStatus.UNREGISTERED
            } else {
                true
            }
    }

    /**
     * Delays are in minutes. LoginChangedException fails at once. Other errors increment
     * retryCount: values 1 to 4 wait on a timer and resubscribe, and the fifth error propagates.
     * retryCount lives on the single instance, so in pollRecoveryStatus it counts errors across
     * all repeats, not per fetch.
     */
    private inner class RetryWithDelay(private val maxRetries: Int, private val retryDelayMinutes: Long) : Function<Flowable<out Throwable>, Publisher<*>> {
        private var retryCount = 0

        override fun apply(flowable: Flowable<out Throwable>): Publisher<*> =
            flowable.flatMap {
                when (it) {
                    is LoginChangedException -> Flowable.error<Any>(it)
                    else -> {
                        if (++retryCount < maxRetries) {
                            Flowable.timer(retryDelayMinutes, TimeUnit.MINUTES)
                        } else {
                            Flowable.error<Any>(it)
                        }
                    }
                }
            }
    }

    /**
     * Delays each repeat signal by delayMinutes minutes before resubscribing.
     */
    private class DelayMinutesFunction(private val delayMinutes: Long) : Function<Flowable<Any>, Publisher<*>> {
        override fun apply(t: Flowable<Any>): Publisher<*> = t.delay(delayMinutes, TimeUnit.MINUTES)
    }

    /**
     * As an inner class, each instance holds a reference to this service.
     */
    inner class LoginChangedException : Throwable()
}
