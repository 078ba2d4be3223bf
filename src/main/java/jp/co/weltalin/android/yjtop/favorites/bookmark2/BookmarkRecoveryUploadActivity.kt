/*
 * Shows a progress dialog while the old bookmark database file is uploaded for recovery, then
 * marks recovery as in progress and starts the status check service. onResume stores the bcookie,
 * closes the database helper's writable connection and uploads the file on the io scheduler,
 * handling the result on the main thread. The IS_AFTER_SYNC extra decides which preference records
 * RECOVERING and which 404 message is shown. Subscriptions are cleared in onPause, so leaving the
 * screen cancels the work and the next onResume starts the upload again.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.model.BookmarkError
import jp.co.weltalin.android.yjtop.domain.model.BookmarkRecoveryStatus
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.ProgressDialogFragment
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper

class BookmarkRecoveryUploadActivity : BaseActivity() {

    var module: BookmarkUploadModule = DefaultBookmarkUploadModule()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showProgressDialog()
    }

    override fun onPause() {
        super.onPause()
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()

        val bcookie = module.bcookieProvider(this).getBcookie()
        // A null bcookie is stored as an empty string.
        module.syncPreference().bcookie = bcookie.orEmpty()
        // Closes the helper's writable connection so the database file is not held open while it
        // is read for upload.
        YJABookmark3DBHelper.getInstance().writableDatabase.close()
        val oldDbFile = getDatabasePath("yjabookmark3.db")

        val subscription = module.bookmarkRecoveryService().uploadDatabase(oldDbFile)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe(Action {

                // After sync, the recovery preference gets RECOVERING; otherwise the yid sync
                // status does.
                if (intent.getBooleanExtra(IS_AFTER_SYNC, false)) {
                    module.recoveryPreference().save(BookmarkRecoveryStatus.RECOVERING)
                } else {
                    module.syncPreference().setYidSyncStatus(BookmarkYidSyncStatus.RECOVERING)
                }

                BookmarkRecoveryStatusCheckService.start(this)
                finish()
            }, Consumer<Throwable> {
                // finish is not called on this path; startRecovery finishes when its check
                // completes.
                when (it) {
                    is BookmarkError.AlreadyRequestedException -> {
                        // 申請済み時は再度復旧申請をする
                        // 二重起動の考慮はしない
                        startRecovery()
                    }
                    else -> {
                        showError(it)
                        finish()
                    }
                }

            })

        disposables.add(subscription)
    }

    private fun showProgressDialog() {
        ProgressDialogFragment.showProgressDialog(supportFragmentManager, PROGRESS_DIALOG_TAG, getString(R.string.mybookmark_migration_message_migration_progress))
    }

    private fun startRecovery() {
        // On completion the activity finishes through doOnComplete; on error a toast is shown and
        // finish is not called here.
        val subscription = module.bookmarkRecoveryService().checkRecoveryStatus()
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doOnComplete(Action {
                finish()
            })
            .subscribe(NoOpAction, Consumer<Throwable> { e ->
                showError(e)
            })
        disposables.add(subscription)
    }

    private fun showError(e: Throwable) {
        // Example: an HttpNotFoundException with IS_AFTER_SYNC true shows the already-requested
        // manual error message, and with false shows the yid switch message.
        val message = when (e) {
            is BookmarkError.NetworkConnectionException -> R.string.mybookmark_alert_message_network_disconnection

            is BookmarkError.HttpNotFoundException -> {
                when (intent.getBooleanExtra(IS_AFTER_SYNC, false)) {
                    false -> R.string.mybookmark_migration_alert_message_migration_yid_switch
                    true -> R.string.mybookmark_migration_alert_message_migration_manual_error_already
                }
            }
            else -> R.string.mybookmark_alert_message_failure_registration
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Serves as the onComplete callback, because finishing is already handled in doOnComplete.
     */
    private object NoOpAction : Action {
        override fun run() {

        }
    }

    companion object {

        private const val PROGRESS_DIALOG_TAG = "progress_dialog"
        private const val IS_AFTER_SYNC = "IS_AFTER_SYNC"

        fun createIntent(context: Context, isAfterSync: Boolean): Intent {
            return Intent(context, BookmarkRecoveryUploadActivity::class.java).also {
                // When this extra is absent, the activity reads false.
                it.putExtra(IS_AFTER_SYNC, isAfterSync)
            }
        }
    }
}
