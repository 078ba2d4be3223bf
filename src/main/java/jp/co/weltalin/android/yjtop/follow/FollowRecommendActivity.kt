/*
 * Shows a four-column grid of recommended follow themes, loaded once through the follow
 * repository, and switches among loading, empty, error and content views. onCreate binds the
 * screen logger and builds the grid and adapter, and onResume logs the view and either fetches
 * themes or re-logs the ids already shown. The shared disposable both cancels the fetch in onPause
 * and stops a second fetch from starting while one is pending. Adapter callbacks log follow
 * changes and show alerts on errors, and a theme tap opens either a browser page or
 * ThemeDetailActivity, depending on bucket state.
 */
package jp.co.weltalin.android.yjtop.follow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.databinding.FollowRecommendBinding
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.bucket.SearchThemeDetailBucket
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeList
import jp.co.weltalin.android.yjtop.domain.model.FollowType
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger as FollowScreen
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import io.reactivex.SingleObserver
import jp.co.weltalin.android.yjtop.application.follow.FollowRepository
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class FollowRecommendActivity : BaseActivity(), ScreenProvider<FollowScreen>, AbstractDialogFragment.DialogResultListener {

    companion object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, FollowRecommendActivity::class.java)
        }
    }

    /**
     * Supplies the logger, repository and bucket service; the lazy properties below each take
     * their value from it on first access.
     */
    private var provider = DefaultFollowListModule()

    private val presenter: ServiceLogger2<FollowScreen> by lazy { provider.screenLogger }
    private val tracker: FollowRepository by lazy { provider.createFollowRepository() }
    private val bucket: BucketService by lazy { provider.bucketService2 }

    /**
     * Set only in onSuccess, so after an error or a fetch cancelled by onPause, the next onResume
     * fetches again.
     */
    private var loaded: Boolean = false
    private lateinit var binding: FollowRecommendBinding
    private lateinit var adapter: FollowRecommendAdapter
    /**
     * Starts already disposed so the guard in loadThemes lets the first fetch through; onSubscribe
     * then stores the live subscription here.
     */
    private var disposable: Disposable = Disposables.disposed()

    override fun getScreen(): FollowScreen = presenter.screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.bind(this)
        binding = FollowRecommendBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
        // Cancelling here drops any pending result, and since loaded is still false, the next
        // onResume restarts the fetch.
        disposeRequest()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()

        DomainRegistry.ensureInstance().getUserActionLogger()
                .send(UserActionLogBuilder(DomainRegistry.ensureInstance()).screen("follow-rcmd").build())

        presenter.logView(getScreen().loadEvent().build())

        // Once themes have loaded, resuming does not refetch; it only logs the ids the adapter
        // already holds, which may be an empty list.
        if (!loaded) {
            loadThemes()
        } else {
            getScreen().loadEvent().changed(adapter.themeIdList).let(presenter::logView)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        presenter.logClick(getScreen().navigationEvent().build())
        return super.onSupportNavigateUp()
    }

    private fun initView() {
        setupToolbar(binding.toolbar, true)

        binding.recyclerView.apply {
            setHasFixedSize(true)
            // Four columns per row.
            layoutManager = GridLayoutManager(this@FollowRecommendActivity, 4)
            // Lets items draw into the padding area while scrolling instead of being clipped at
            // its edge.
            clipToPadding = false
        }

        adapter = FollowRecommendAdapter(this, object : FollowRecommendAdapter.ThemeAdapterListener {

            // Theme taps are not handled here; only the follow click below opens a page.
            override fun onThemeClick(follow: FollowType, position: Int) {}

            override fun onFollowChanged(follow: FollowType, position: Int, followed: Boolean) {
                // Logs through the static ServiceLogger2 entry point rather than the bound
                // presenter.
                ServiceLogger2.log(FollowScreen.ThemeAction.create(followed, position, follow.id))
            }

            override fun onFollowClick(follow: FollowType, position: Int) {
                presenter.logClick(getScreen().navigationEvent().themeClick(position, follow.id))
                // Users in a search theme detail bucket open the theme page in the browser
                if (bucket.isActive(SearchThemeDetailBucket.MAIN) || bucket.isActive(SearchThemeDetailBucket.CONTROL)) {
                    this@FollowRecommendActivity.apply { startActivity(BrowserIntents.createIntent(this, follow.searchThemeDetailUrl)) }
                } else {
                    ThemeDetailActivity.start(this@FollowRecommendActivity, follow.id)
                }
            }

            // View clicks are ignored.
            override fun onViewClick(clickView: View, follow: FollowType) {}

            override fun onFetchError(throwable: Throwable) {
                showAlert(getString(R.string.common_recommend_error))
            }

            override fun onFollowError(throwable: Throwable) {
                showAlert(getString(R.string.follow_follow_error_message))
            }
        })

        binding.recyclerView.adapter = adapter
    }

    private fun loadThemes() {
        // Returns early while a subscription is still live, so repeated resumes never run two
        // fetches at once.
        if (!disposable.isDisposed) return

        // Fetches on the io scheduler and delivers on the main thread, so the adapter and views
        // are touched only on the UI thread. doOnSubscribe shows the loading view first. doFinally
        // disposes the stored subscription after success or error, so isDisposed turns true and a
        // later loadThemes may run again.
        tracker.getRecommendThemes(1)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe { showLoadingState() }
                .doFinally { disposable.dispose() }
                .subscribe(object : SingleObserver<FollowThemeList> {
                    override fun onSuccess(t: FollowThemeList) {
                        val themeList = t.themeList
                        adapter.setThemes(themeList)
                        // Marked loaded even for an empty list, so an empty result is not
                        // refetched on resume.
                        loaded = true

                        if (themeList.isEmpty()) {
                            showEmptyState()
                        } else {
                            showContentState()
                            // The load event with theme ids is logged only when at least one theme
                            // arrived.
                            getScreen().loadEvent().changed(adapter.themeIdList).let(presenter::logView)
                        }
                    }

                    override fun onError(error: Throwable) {
                        // loaded stays false here, so the error view is replaced by a new fetch on
                        // the next resume.
                        showErrorState()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }
                })
    }


    /**
     * Alerts from this screen offer only a close button, so dialog results need no handling.
     */
    override fun onDialogCancel(requestCode: Int, params: Bundle?) {}

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {}

    private fun showAlert(message: String) {
        // Skips the dialog when the activity is closing, since an error callback can arrive late.
        if (isFinishing) return
        AlertDialogBuilder(this)
                .message(message)
                .positiveButton(R.string.common_recommend_close)
                .show(AlertDialogFragment::class.java)
    }

    /**
     * Each of the four state methods leaves exactly one of messageView, loadingView and
     * recyclerView visible and hides the other two.
     */
    private fun showLoadingState() {
        binding.messageView.visibility = View.GONE
        binding.loadingView.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE
    }

    private fun showEmptyState() {
        binding.messageView.visibility = View.VISIBLE
        binding.messageView.setText(R.string.follow_recommend_list_empty_msg)
        binding.loadingView.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
    }

    private fun showErrorState() {
        binding.messageView.visibility = View.VISIBLE
        binding.messageView.setText(R.string.follow_recommend_error_msg)
        binding.loadingView.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
    }

    private fun showContentState() {
        binding.messageView.visibility = View.GONE
        binding.loadingView.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
    }

    /**
     * Called from onPause; disposing only a live subscription leaves the already-disposed initial
     * value unchanged.
     */
    private fun disposeRequest() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
