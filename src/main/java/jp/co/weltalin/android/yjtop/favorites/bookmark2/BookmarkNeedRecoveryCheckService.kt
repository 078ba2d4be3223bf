/*
 * Runs a background job that asks the recovery service to sync bookmarks, passing along whether
 * the request came from a push. The companion's start checks the bookmark recovery preference and
 * a process-wide running flag, sets the flag, then enqueues the work. onCreate and onDestroy also
 * set and clear the same flag, so it stays true while the service is alive. stop stops the service
 * and clears the flag.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.AnalysisLogException
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger

class BookmarkNeedRecoveryCheckService : JobIntentService() {

    /**
     * Assigned in onCreate, which runs before onHandleWork reads it.
     */
    lateinit var module: BookmarkNeedRecoveryModule

    override fun onHandleWork(intent: Intent) {
        // blockingAwait keeps the job open until the sync finishes, and rethrows any error the
        // Completable emits.
        module.needRecoveryService().syncBookmarks(intent.getBooleanExtra("fromPush", false)).blockingAwait()
    }

    override fun onCreate() {
        super.onCreate()
        BookmarkNeedRecoveryCheckService.running = true
        module = DefaultBookmarkNeedRecoveryModule()
    }

    override fun onDestroy() {
        BookmarkNeedRecoveryCheckService.running = false
        super.onDestroy()
    }

    companion object {

        /**
         * Shared by start, stop and the service lifecycle callbacks.
         */
        private var running: Boolean = false

        val isRunning: Boolean
            get() = running

        fun setRunning(isRunning: Boolean) {
            running = isRunning
        }

        /**
         * 必要ならブックマーク復旧必要かどうかのチェックを開始する
         */
        @JvmStatic
        fun start(context: Context, fromPush: Boolean) {
            // Returns early when recovery is disabled or a job is already marked running, so a
            // second start before the first ends is dropped.
            if (!DomainRegistry.ensureInstance().preferenceRepositories.bookmark().isRecoveryEnabled() || isRunning) {
                return
            }
            // Set before enqueueing, so a start arriving before onCreate runs already sees the
            // flag.
            setRunning(true)
            val intent = Intent(context, BookmarkNeedRecoveryCheckService::class.java)
            intent.putExtra("fromPush", fromPush)
            try {
                JobIntentService.enqueueWork(context, BookmarkNeedRecoveryCheckService::class.java, 1500, intent)
            } catch (e: IllegalStateException) {
                setRunning(false)
                ErrorLogger.log(AnalysisLogException(2153, e))
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            val intent = Intent(context, BookmarkNeedRecoveryCheckService::class.java)
            context.stopService(intent)
            setRunning(false)
        }
    }
}
