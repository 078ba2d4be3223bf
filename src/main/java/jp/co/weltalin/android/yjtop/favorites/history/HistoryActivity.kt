/*
 * Shows the user's browser history in a list, opens an entry in the browser when it is tapped, and
 * offers a delete-all action behind a confirmation dialog. onCreate binds the screen logger, sets
 * up the list, starts a background cleanUp and then loads the histories up to the current time.
 * Deleting goes from the menu item to a dialog, and then through onDialogResult to
 * deleteAllHistories. That step puts the adapter into its loading state, deletes, and reloads.
 * Every subscription goes into one CompositeDisposable, which onDestroy disposes, so no callback
 * reaches the adapter after the activity is destroyed.
 */
package jp.co.weltalin.android.yjtop.favorites.history

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.CompletableObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Calendar
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.common.YToast
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.bucket.UalSdkTestBucket
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.BrowserHistory
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.HistoryScreen

class HistoryActivity : BaseActivity(), AbstractDialogFragment.DialogResultListener, ScreenProvider<HistoryScreen> {
    companion object {}

    lateinit var toolbar: Toolbar
    lateinit var recyclerView: RecyclerView

    private lateinit var adapter: BrowserHistoryAdapter

    /**
     * The logger and bookmarks below are created lazily from this component on first use, so
     * anything they need from the component must be in place before onCreate reads them.
     */
    private var component: HistoryComponent = HistoryComponentImpl()
    private val serviceLogger by lazy { component.serviceLogger() }
    private val bookmarks by lazy { component.bookmarks() }
    private val disposables = CompositeDisposable()

    override fun getScreen(): HistoryScreen {
        return serviceLogger.screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.recycler_view)

        serviceLogger.bind(this)
        setupRecyclerView()
        subscribeClearCommand()
        loadHistories()
    }

    private fun createOnItemClickListener(): BrowserHistoryAdapter.OnItemClickListener = object : BrowserHistoryAdapter.OnItemClickListener {
        override fun onItemClick(view: View, history: BrowserHistory) {
            val url = history.url
            // Entries with an empty URL are ignored entirely: no click is logged and no browser is
            // opened.
            if (url.isEmpty()) return
            serviceLogger.logClick(getScreen().clickLinks().item())
            startActivity(BrowserIntents.createIntent(view.context, url))
            overridePendingTransition(R.anim.slide_up_in, R.anim.anim_nochange)
        }
    }

    private fun setupRecyclerView() {
        setupToolbar(toolbar, true)
        // The adapter has to exist before loadHistories runs, because both result callbacks write
        // into it.
        adapter = component.createAdapter(createOnItemClickListener())
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun loadHistories() {
        // Asks for histories up to the moment of the call, so each reload also picks up entries
        // added since the last one.
        bookmarks.getHistories(DateRequest(Calendar.getInstance().time))
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.mainThread())
            .subscribe(
                { data ->
                    adapter.setHistories(data)
                },
                {
                    // A failed load is shown the same way as having no history: the adapter leaves
                    // loading and shows the empty message.
                    adapter.setHistories(emptyList())
                },
            ).also {
                disposables.add(it)
            }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_history, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The toolbar theme is reapplied each time the menu is prepared. Without an active theme
        // the toolbar keeps its layout's colour.
        KisekaeSettings.getInstance().run {
            applyTo(toolbar)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home click is only logged here; the call to super below still handles the
                // item.
                serviceLogger.logClick(getScreen().clickLinks().home())
            }
            R.id.delete -> {
                serviceLogger.logClick(getScreen().clickLinks().delete())
                showDeleteConfirmDialog()
            }
            else -> {
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        // 111 must match the request code given in showDeleteConfirmDialog. Only the positive
        // button deletes, and any other result does nothing.
        if (requestCode == 111 && resultCode == DialogInterface.BUTTON_POSITIVE) {
            deleteAllHistories()
        }
    }

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {

    }

    private fun showDeleteConfirmDialog() {
        AlertDialogBuilder(this)
            .title(R.string.dialog_common_title_notice)
            .message(R.string.message_delete_all_histories)
            .positiveButton(R.string.label_common_confirm)
            .negativeButton(R.string.label_common_cancel)
            .tag("delete_confirm_dialog")
            .requestCode(111)
            .show(AlertDialogFragment::class.java)
    }

    private fun deleteAllHistories() {
        // Ignores the request while a load or delete is still running. This includes the first
        // load, since the adapter starts in the loading state.
        if (adapter.isLoading()) return

        bookmarks.deleteAll()
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.mainThread())
            .subscribe(object : CompletableObserver {

                override fun onSubscribe(disposable: Disposable) {
                    // Loading is shown as soon as the delete is subscribed, which blocks any
                    // second delete until it finishes.
                    adapter.setLoading(true)
                    disposables.add(disposable)
                }

                override fun onComplete() {
                    // Clearing loading briefly shows the old list again, until the reload started
                    // on the next line replaces it with its result.
                    adapter.setLoading(false)
                    loadHistories()
                    YToast.showMes(this@HistoryActivity, R.string.message_delete_all_history_completed)
                }

                override fun onError(throwable: Throwable) {
                    // On failure the list goes back to the entries it held before, and no reload
                    // is made.
                    adapter.setLoading(false)
                    YToast.showMes(this@HistoryActivity, R.string.message_delete_all_history_failed)
                }
            })
    }

    override fun onPause() {
        super.onPause()

        serviceLogger.pause()
    }

    override fun onResume() {
        super.onResume()

        serviceLogger.resume()
        // Each resume logs a view for each of the three links, so returning to this screen logs
        // them again.
        serviceLogger.logView(getScreen().viewLinks().item())
        serviceLogger.logView(getScreen().viewLinks().home())
        serviceLogger.logView(getScreen().viewLinks().delete())
        // Exactly one user action log with the screen name "history" is sent on each resume,
        // whichever branch is taken.
        DomainRegistry.ensureInstance().run {
            if (bucketService.isActive(UalSdkTestBucket.TEST)) {
                getUserActionLogger().send(UserActionLogBuilder(this).setScreenName("history").build())
                return@run
            }
            getUserActionLogger().send(UserActionLogBuilder(this).setScreenName("history").build())
        }
    }

    private fun subscribeClearCommand() {
        // The cleanUp runs on a background thread, and its result is not observed on the main
        // thread. It is kept in disposables only so that onDestroy can cancel it.
        bookmarks.cleanUp()
            .subscribeOn(AppSchedulers.background())
            .subscribe()
            .also {
                disposables.add(it)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads on any activity result, whatever the request or result code, so that the list
        // reflects changes made elsewhere.
        loadHistories()
    }
    override fun onDestroy() {
        // Disposing before super cancels pending loads and deletes, so none of their callbacks
        // touch the adapter after the activity is destroyed.
        disposables.dispose()
        super.onDestroy()
    }
}
