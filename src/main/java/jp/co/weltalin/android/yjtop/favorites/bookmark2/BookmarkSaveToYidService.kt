/*
 * Runs bookmark sync and migration as background work. enqueue puts the caller's origin into the
 * intent, and onHandleWork reads it and blocks on startMigration, which chains the migration
 * service's sync, migration and status steps. The status is posted on the EventBus after the sync
 * step and again at the end, when a success or failure notification is also shown. A failure in
 * the chain is logged with database and free-space stats and turned into a recovery or error
 * status instead of being passed on. A process-wide running flag makes work that arrives while it
 * is set return at once, and onDestroy clears the flag.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.StatFs

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationManagerCompat

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.HashMap

import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkMigrationService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.AnalysisLogException
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus
import jp.co.weltalin.android.yjtop.domain.model.flag.BookmarkMigrationInfo
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.home.event.BookmarkYidSyncStatusChangedEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.event.FavoritesEvents

import org.greenrobot.eventbus.EventBus

class BookmarkSaveToYidService : JobIntentService() {

    /**
     * Assigned on each startMigration call and read by the chain's later lambdas.
     */
    private lateinit var bookmarkMigrationService : BookmarkMigrationService

    /**
     * Origin tag from the "fr" extra, null when the extra is absent; it is logged with the
     * migration phase.
     */
    private var from: String? = null

    /**
     * Set in onCreate, so startMigration and showNotification fail if they run before onCreate.
     */
    lateinit internal var module: BookmarkModule

    override fun onCreate() {
        super.onCreate()

        module = DefaultBookmarkModule()
    }

    override fun onDestroy() {
        super.onDestroy()

        // onHandleWork never clears the shared flag, so this is the only place where it becomes
        // false again.
        running = false
    }

    override fun onHandleWork(intent: Intent) {
        // Work delivered while the flag is set is dropped, not queued again.
        if (running) return
        running = true

        from = intent.getStringExtra("fr")

        // Blocks the worker thread until the whole chain, including the notification, has
        // finished.
        startMigration().blockingAwait()
    }

    private fun createMigrationObservable(): Completable {
        val context = applicationContext

        // Reads the stored migration info once and only logs its phase; it changes no state.
        return module.bookmarkMigrationInfoRepository(context)
                .get()
                .flatMapCompletable(Function<BookmarkMigrationInfo, CompletableSource> {
                    ServiceLogger2.log(FavoritesEvents.migrationPhase(it.phase, from))
                    Completable.complete()
                })
    }

    private fun showSyncedNotification() {
        showNotification(R.string.bookmark_synced, R.drawable.ic_done)
    }

    private fun showFailedNotification() {
        showNotification(R.string.bookmark_not_synced, R.drawable.ic_clear)
    }

    fun startMigration(): Completable {

        val context = applicationContext

        bookmarkMigrationService = module.bookmarkMigrationService(context, DomainRegistry.ensureInstance())

        // Each andThen step starts only after the previous one succeeds. Any error skips the
        // remaining steps and goes to onErrorResumeNext.
        return bookmarkMigrationService
                .startSync(DomainRegistry.ensureInstance().loginService.getYid2())
                .doOnSuccess(Consumer<BookmarkYidSyncStatus> { dispatchSyncStatus(it) })
                .ignoreElement()
                .andThen(bookmarkMigrationService.runAllMigrations())
                .andThen(bookmarkMigrationService.getMigrationStatus())
                .flatMap(Function<BookmarkYidSyncStatus, Single<BookmarkYidSyncStatus>> {
                    // Logs the phase first, then persists the status read just above and emits the
                    // saved value.
                    createMigrationObservable().andThen(
                            bookmarkMigrationService.saveSyncStatus(
                                    it
                            )
                    )
                })
                .onErrorResumeNext(Function<Throwable, SingleSource<out BookmarkYidSyncStatus>> { throwable ->
                    bookmarkMigrationService
                            .dbStats
                            .doOnNext(Consumer<Map<String, String>> { stats ->
                                val map = HashMap<String, String>()

                                // A StatFs failure also skips putAll, so the log then carries an
                                // empty map.
                                try {
                                    val dbFile = applicationContext.getDatabasePath("yjabookmark3.db")
                                    // Free bytes on the database's file system, truncated to whole
                                    // MiB. For example, 25,600 available blocks of 4,096 bytes
                                    // give 104,857,600 / 1,048,576 = 100.
                                    val freeMegaBytes = StatFs(dbFile.absolutePath).run { (availableBlocksLong * blockSizeLong) / 1_048_576 }
                                    map["freeMegaBytes"] = freeMegaBytes.toString()
                                    map.putAll(stats)
                                } catch (e: Exception) {
                                    // Storage stats are optional; the failure is logged below either way
                                }

                                // Logs the chain's original error, not any error from gathering
                                // stats.
                                ErrorLogger.log(AnalysisLogException(2363, throwable, map))
                            })
                            .ignoreElements()
                            .onErrorComplete()
                            .observeOn(AppSchedulers.background())
                            .andThen(Single.defer {
                                // onErrorComplete swallows stats failures, so this always runs, on
                                // the background scheduler. An IllegalBookmarkException marks the
                                // bookmarks for recovery, and any other error records a sync
                                // error.
                                if (throwable is BookmarkMigrationService.IllegalBookmarkException) {
                                    bookmarkMigrationService.setNeedRecovery()
                                } else {
                                    bookmarkMigrationService.setSyncError()
                                }
                            })
                })
                .doOnSuccess(Consumer<BookmarkYidSyncStatus> {
                    // Posted again so that listeners see the final status, whether it came from
                    // saveSyncStatus or from the error branch.
                    dispatchSyncStatus(it)

                    // Every status for which isSynced() is false, including one from the error
                    // branch, shows the failure notification.
                    if (it.isSynced()) {
                        showSyncedNotification()
                    } else {
                        showFailedNotification()
                    }
                })
                .ignoreElement()
    }

    private fun showNotification(titleRes: Int, iconRes: Int) {
        val context = applicationContext
        val builder = module.notificationBuilder(context, NotificationChannelType.OTHER.id).apply {
            setContentTitle(getString(jp.co.weltalin.android.haas.R.string.app_name))
            setContentText(getString(titleRes))
            setAutoCancel(true)
            setSmallIcon(R.drawable.ic_notification_small)
            // decodeResource returns null when the resource cannot be decoded as a bitmap, and
            // then no large icon is set.
            val bmp : Bitmap? = BitmapFactory.decodeResource(resources, iconRes)
            if (bmp != null) {
                setLargeIcon(bmp)
            }
        }
        val notification = builder.build()

        val manager = NotificationManagerCompat.from(context)
        // A fixed id, so a newer result replaces the earlier notification instead of adding
        // another.
        manager.notify(9000, notification)
    }

    private fun dispatchSyncStatus(status: BookmarkYidSyncStatus) {
        EventBus.getDefault().post(BookmarkYidSyncStatusChangedEvent(status))
    }

    companion object {

        /**
         * Held in the companion, so one flag is shared by every instance in the process.
         */
        private var running = false

        @JvmStatic
        fun enqueue(context: Context, from: String?) {
            val intent = Intent(context, BookmarkSaveToYidService::class.java).apply { putExtra("fr", from) }
            try {
                // Job id 1300 is used for all of this service's work. An IllegalStateException
                // from enqueueing is logged, not thrown to the caller.
                JobIntentService.enqueueWork(context, BookmarkSaveToYidService::class.java, 1300, intent)
            } catch (e: IllegalStateException) {
                ErrorLogger.log(AnalysisLogException(2153, e))
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, BookmarkSaveToYidService::class.java))
        }

        internal fun isRunning(): Boolean {
            return running
        }

    }

}
