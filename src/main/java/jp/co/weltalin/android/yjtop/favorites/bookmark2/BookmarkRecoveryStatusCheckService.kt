/*
 * Polls the bookmark recovery status once per job and mirrors the result into local preferences
 * and onto the EventBus. A first poll that reports manual recovering is saved and posted, then
 * polled again with true, and that second result is used. A need-recovery result is saved and
 * posted. A recovered result is also logged and raises a notification. A 404 is treated as a
 * finished sync with no errors, and every error is then swallowed so the job always ends normally.
 * The companion keeps the same start, stop and running-flag scheme as the need-recovery check
 * service.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationManagerCompat
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.AnalysisLogException
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.model.BookmarkError
import jp.co.weltalin.android.yjtop.domain.model.BookmarkRecoveryStatus
import jp.co.weltalin.android.yjtop.domain.model.BookmarkSyncStatusHolder
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.home.event.BookmarkSyncStatusEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.FavoritesScreenModule
import org.greenrobot.eventbus.EventBus

class BookmarkRecoveryStatusCheckService : JobIntentService() {

    lateinit var module: BookmarkRecoveryModule

    override fun onCreate() {
        super.onCreate()
        BookmarkRecoveryStatusCheckService.running = true
        module = DefaultBookmarkRecoveryModule()
    }

    override fun onDestroy() {
        BookmarkRecoveryStatusCheckService.running = false
        super.onDestroy()
    }

    override fun onHandleWork(intent: Intent) {
        val recoveryService = module.bookmarkRecoveryService()
        recoveryService.pollRecoveryStatus()
            .flatMap(Function<BookmarkSyncStatusHolder, Single<BookmarkSyncStatusHolder>> {
                // Posting the interim manual-recovering status lets listeners see progress before
                // the second poll returns. Other statuses pass through unchanged.
                if (it.isManualRecovering()) {
                    saveStatus(it)
                    EventBus.getDefault().post(BookmarkSyncStatusEvent(it))
                    recoveryService.pollRecoveryStatus(true)
                } else {
                    Single.just(it)
                }
            })
            .flatMapCompletable(Function<BookmarkSyncStatusHolder, CompletableSource> { status ->
                if (status.isNeedRecovery()) {
                    saveStatus(status)
                    EventBus.getDefault().post(BookmarkSyncStatusEvent(status))
                } else if (status.isRecovered()) {
                    saveStatus(status)
                    EventBus.getDefault().post(BookmarkSyncStatusEvent(status))
                    logStatus(status)
                    // The notification is built on the OTHER channel and cancels itself when
                    // tapped.
                    module.notificationBuilder(
                        applicationContext,
                        NotificationChannelType.OTHER.id
                    )
                        .setContentTitle(getString(jp.co.weltalin.android.haas.R.string.app_name))
                        .setContentText(getString(R.string.mybookmark_selectlink_done))
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification_1)
                        .apply {
                            val bmPhoto = BitmapFactory.decodeResource(
                                resources,
                                R.drawable.img_notification_lm_logo_180
                            )
                            // decodeResource returns null when the image cannot be decoded; in
                            // that case the notification is posted without a large icon.
                            if (bmPhoto != null) {
                                setLargeIcon(bmPhoto)
                            }
                        }
                        .build()
                        .also {
                            val notificationManager = NotificationManagerCompat.from(applicationContext)
                            // Uses the fixed id 9001, so a later recovered notification replaces
                            // an earlier one that is still shown.
                            notificationManager.notify(9001, it)
                        }
                }

                // Every branch ends with an empty Completable; the work done here is all side
                // effects.
                Completable.complete()
            })
            .doOnError(Consumer<Throwable> { e ->
                when (e) {
                    is BookmarkError.HttpNotFoundException -> {
                        val yidSyncStatus = BookmarkYidSyncStatus.FINISHED
                        val recoveryStatus = BookmarkRecoveryStatus.RECOVERED_NO_ERROR

                        module.syncPreference().setYidSyncStatus(yidSyncStatus)
                        module.recoveryPreference().save(recoveryStatus)

                        EventBus.getDefault().post(
                            BookmarkSyncStatusEvent(
                                BookmarkSyncStatusHolder(
                                    yidSyncStatus = yidSyncStatus,
                                    recoveryStatus = recoveryStatus
                                )
                            )
                        )
                    }
                    else -> {
                        // nop
                    }
                }
            })
            .onErrorComplete()
            .blockingAwait()
    }

    /**
     * Recovery status takes precedence. If it is set, only its mapped yid value is logged, with
     * true, and the method returns even when the mapping is null. Only when recoveryStatus is null
     * is yidSyncStatus logged, with false. Example: RECOVERED_ALL_ERROR logs the value of
     * BookmarkYidSyncStatus.RECOVERED_ALL_ERROR with true.
     */
    private fun logStatus(status: BookmarkSyncStatusHolder) {
        status.recoveryStatus?.apply {
            val yidSyncStatus = toYidSyncStatus(this)

            if (yidSyncStatus != null) {
                ServiceLogger2.log(FavoritesScreenModule.EventLogs.receiverLog(yidSyncStatus.value, true))
            }
            return
        }

        status.yidSyncStatus?.apply {
            ServiceLogger2.log(FavoritesScreenModule.EventLogs.receiverLog(this.value, false))
        }
    }

    /**
     * Uses the same precedence as logStatus. For example, a recovery status of RECOVERING is saved
     * to the recovery preference only: it has no yid mapping, and the holder's yidSyncStatus is
     * ignored.
     */
    private fun saveStatus(status: BookmarkSyncStatusHolder) {
        status.recoveryStatus?.let { recoveryStatus ->
            module.recoveryPreference().save(recoveryStatus)
            toYidSyncStatus(recoveryStatus)?.let { module.syncPreference().setYidSyncStatus(it) }
            return
        }

        status.yidSyncStatus?.let { yidSyncStatus ->
            module.syncPreference().setYidSyncStatus(yidSyncStatus)
        }
    }

    /**
     * Only the three recovered outcomes have a yid counterpart; every other recovery status maps
     * to null.
     */
    private fun toYidSyncStatus(status: BookmarkRecoveryStatus): BookmarkYidSyncStatus? = when (status) {
        BookmarkRecoveryStatus.RECOVERED_NO_ERROR ->
            BookmarkYidSyncStatus.RECOVERED_NO_ERROR
        BookmarkRecoveryStatus.RECOVERED_PARTIALLY_ERROR ->
            BookmarkYidSyncStatus.RECOVERED_PARTIALLY_ERROR
        BookmarkRecoveryStatus.RECOVERED_ALL_ERROR ->
            BookmarkYidSyncStatus.RECOVERED_ALL_ERROR
        else -> null
    }

    companion object {

        private var running: Boolean = false

        val isRunning: Boolean
            get() = running

        fun setRunning(isRunning: Boolean) {
            running = isRunning
        }

        /**
         * 必要ならアプリからのブックマーク復旧対応を開始する
         */
        @JvmStatic
        fun start(context: Context) {
            // Uses the same guard as the need-recovery service: recovery must be enabled and no
            // job may be marked running.
            if (!DomainRegistry.ensureInstance().preferenceRepositories.bookmark().isRecoveryEnabled() || isRunning) {
                return
            }
            setRunning(true)
            val intent = Intent(context, BookmarkRecoveryStatusCheckService::class.java)
            try {
                // Job id 1600 differs from the 1500 used by the need-recovery check service.
                JobIntentService.enqueueWork(
                    context,
                    BookmarkRecoveryStatusCheckService::class.java,
                    1600,
                    intent
                )
            } catch (e: IllegalStateException) {
                setRunning(false)
                ErrorLogger.log(AnalysisLogException(2153, e))
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            val intent = Intent(context, BookmarkRecoveryStatusCheckService::class.java)
            context.stopService(intent)
            setRunning(false)
        }
    }
}
