/*
 * Runs a screen for searching follow themes, with a recommended-theme list shown to logged-in
 * users. Each edit of the query box waits 100 ms, then calls search, which runs a repository
 * Single on the io scheduler and delivers it on the main thread to applySearchResults; that method
 * drops results for a query that is no longer in the box. Recommendation pages travel the same way
 * through fetchRecommendPage into applyRecommendList. Two disposables track the in-flight requests
 * and are cancelled in onPause. A follow click made while logged out is stored in
 * pendingClickView, replayed from onActivityResult once login succeeds, and onResume then logs the
 * completed login.
 */
package jp.co.weltalin.android.yjtop.follow

import io.reactivex.SingleObserver
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.SearchThemeDetailBucket
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeList
import jp.co.weltalin.android.yjtop.follow.view.SearchThemeListLayout
import jp.co.weltalin.android.yjtop.network.api.exception.IllegalFollowChangeException
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger as FollowScreen
import jp.co.weltalin.android.yjtop.application.follow.FollowRepository
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.common.SimpleTextWatcher
import jp.co.weltalin.android.yjtop.databinding.SearchThemeBinding

/**
 * Activity for the theme search screen; its list layout reports scrolls, item clicks and overlay
 * taps back through the ItemEventListener methods.
 */
class SearchThemeActivity : BaseActivity(),
        ScreenProvider<FollowScreen>,
        AbstractDialogFragment.DialogResultListener,
        SearchThemeListLayout.ItemEventListener {

    private lateinit var binding: SearchThemeBinding
    /**
     * Follow button tapped while logged out; onActivityResult clicks it again only if the login
     * succeeded, then clears it after every login result.
     */
    private var pendingClickView: View? = null

    /**
     * Set in setupSearchAdapter during onCreate, before the launch query is written, so
     * text-driven calls can use it.
     */
    lateinit var followSearchAdapter: SearchThemeAdapter

    /**
     * Stays null until onResume finds the user logged in; the checks below treat null as an empty
     * list.
     */
    var recommendAdapter: RecommendThemeAdapter? = null
        private set

    /**
     * Bound to the main looper so the delayed search runs on the UI thread, where the query text
     * can be read.
     */
    private lateinit var handler: Handler
    /**
     * Set from the login result and consumed once in the following onResume, which sends the
     * loginComplete event and resets it.
     */
    private var reloadAfterLogin = false

    private val loginService: LoginService = DomainRegistry.getInstance().loginService
    /**
     * Both disposables start out disposed so the isDisposed checks read "no request running"
     * before the first fetch; fetchRecommendPage starts a request only in that state.
     */
    private var searchDisposable: Disposable = Disposables.disposed()
    private var recommendDisposable: Disposable = Disposables.disposed()
    private var dependencies = DefaultFollowListModule()

    /**
     * These lazy values are first read from dependencies when used, after the activity exists.
     */
    private val screenLogger: ServiceLogger2<FollowScreen> by lazy { dependencies.screenLogger }
    private val themeRepository: FollowRepository by lazy { dependencies.createFollowRepository() }
    private val detailBucketProvider: BucketService by lazy { dependencies.bucketService2 }

    /**
     * Creates the recommendation adapter, whose callbacks route paging, login and follow errors
     * back into this activity, and hands it to the list layout.
     */
    private fun initRecommendAdapter() {
        val adapter = object : RecommendThemeAdapter(this@SearchThemeActivity) {
            // Paging requests go through fetchRecommendPage, which ignores a page already held or
            // a request still running.
            override fun onLoadPage(page: Int) {
                fetchRecommendPage(page)
            }

            override fun onFollowRequestError(throwable: Throwable) {
                showErrorDialog(title = null,
                        message = getString(R.string.follow_request_error_unknown)
                )
            }

            override fun onFollowStatus(response: FollowStatus) {
                recommendAdapter?.updateFollowState(response.id, response.followState)
            }

            // Login is started with request code 1, which onActivityResult passes to
            // handleActivityResult to recognise this login.
            override fun onLoginRequired(view: View, themeId: String) {
                pendingClickView = view
                // 1: request code of the login started from a follow button
                loginService
                        .startLogin(
                                this@SearchThemeActivity,
                                1,
                                null
                        )
            }

            override fun onFollowFailed(throwable: Throwable) {
                // A rejected follow change gets its own titled dialog; every other failure shows
                // the untitled generic message.
                if (throwable is IllegalFollowChangeException) {
                    showErrorDialog(
                            title = getString(R.string.follow_reverse_error_title),
                            message = getString(R.string.follow_reverse_error_description)
                    )
                    return
                }
                showErrorDialog(title = null,
                        message = getString(R.string.follow_unfollow_error_unknown)
                )
            }

            override fun onFollowChanged(themeId: String, isFollowed: Boolean, index: Int) {
                ServiceLogger2.send(FollowScreen.Events.recommendFollowClick(isFollowed, index, themeId))
            }
        }
        // Stored before the layout receives it, so callbacks that read recommendAdapter see this
        // instance.
        recommendAdapter = adapter
        binding.searchThemeList.setRecommendAdapter(adapter)
    }

    private fun setupListLayout() {
        binding.searchThemeList.setup(this)
    }

    /**
     * Does nothing once the activity is finishing; the title line is added only when a title is
     * given.
     */
    private fun showErrorDialog(title: String?, message: String) {
        if (isFinishing) {
            return
        }

        AlertDialogBuilder(this)
                .message(message)
                .positiveButton(R.string.common_button_ok)
                .apply {
                    if (title != null) {
                        title(title)
                    }
                }
                .show(AlertDialogFragment::class.java)
    }

    private fun showKeyboard(view: View) {
        // Returns quietly if the system service cannot be cast to InputMethodManager.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // If showSoftInput reports failure, the window is asked to keep the soft input visible
        // instead.
        if (!imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        // The overlay appears only for a logged-in user with at least one recommendation; a null
        // adapter counts as zero.
        if (loginService.isLoggedIn &&
                (recommendAdapter?.count ?: 0) > 0
        ) {
            binding.searchThemeList.showOverlay()
        }
    }

    /**
     * Used when the query becomes empty: drops results and the message, and brings the
     * recommendations back where there are any.
     */
    private fun resetSearchResults() {
        followSearchAdapter.clear()
        binding.searchThemeList.hideMessage()
        if (loginService.isLoggedIn &&
                (recommendAdapter?.count ?: 0) > 0
        ) {
            binding.searchThemeList.showRecommendList()
            binding.searchThemeList.showOverlay()
        }
    }

    private fun showSearchErrorText(errorText: String) {
        binding.searchThemeList.showMessage(errorText)
    }

    private fun applyRecommendList(themes: FollowThemeList, page: Int) {
        // An empty page clears the whole adapter, not only that page.
        if (!themes.isEmpty()) {
            recommendAdapter?.addThemes(themes, page)
            // The list is switched to recommendations only while the box is empty, so arriving
            // pages do not hide search results.
            if (TextUtils.isEmpty(getQueryText())) {
                binding.searchThemeList.showRecommendList()
            }
        } else {
            recommendAdapter?.clear()
        }
        // View logs cover every theme id the adapter now holds, not only the new page.
        recommendAdapter?.let {
            getScreen().viewLogs().recommendThemes(it.getThemeIdList()).forEach(screenLogger::logView)
        }
    }

    private fun applySearchResults(themes: FollowThemeList, queryText: String, page: Int) {
        // results for an outdated query are dropped
        if (queryText != getQueryText()) {
            return
        }
        if (!themes.isEmpty()) {
            // A different query replaces the old results, while further pages of the same query
            // are appended; for example, page 2 for "cat" is added after page 1, but page 1 for
            // "cats" clears the "cat" list first.
            if (!TextUtils.equals(queryText, followSearchAdapter.getQuery())) {
                followSearchAdapter.clear()
            }
            followSearchAdapter.setQuery(queryText)
            followSearchAdapter.addThemes(themes, page)
            binding.searchThemeList.showSearchResultList()
        } else {
            // An empty page clears the list and shows the no-result text, whatever the page
            // number.
            followSearchAdapter.clear()
            showSearchErrorText(getString(R.string.follow_search_no_result_message))
        }
        getScreen().viewLogs().searchResultThemes(followSearchAdapter.getThemeIdList()).forEach(screenLogger::logView)
    }

    /**
     * Moving focus to root_view takes it away from the query box, so that box's focus listener
     * sees the focus leave.
     */
    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        binding.searchThemeList.hideOverlay()
        findViewById<LinearLayout>(R.id.root_view).requestFocus()
    }

    private fun openThemeDetail(theme: FollowTheme) {
        // Either test bucket opens the theme's detail URL in the browser; otherwise the in-app
        // ThemeDetailActivity is started.
        if (detailBucketProvider.isActive(SearchThemeDetailBucket.MAIN)
                || detailBucketProvider.isActive(SearchThemeDetailBucket.CONTROL)) {
            startActivity(BrowserIntents.createIntent(this, theme.searchThemeDetailUrl))
        } else {
            ThemeDetailActivity.start(this, theme.id)
        }
    }

    /**
     * Debounces typing: every non-empty edit posts a 100 ms task, and a task runs only if the box
     * still holds its text. Typing "a" then "ab" quickly posts two tasks; the first finds "ab" and
     * returns, so only "ab" is searched at page 1.
     */
    private fun scheduleSearch(queryText: String) {
        if (queryText.isEmpty()) {
            resetSearchResults()
        } else {
            handler.postDelayed({
                if (getQueryText() != queryText) {
                    return@postDelayed
                }
                search(queryText = queryText, page = 1)
            }, 100)
        }
    }

    /**
     * Live text of the query box; the queued searches and the stale-result check compare against
     * it.
     */
    private fun getQueryText() = binding.searchThemeQueryText.text.toString()

    private fun setupListeners() {
        binding.searchThemeQueryText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(queryText: String) {
                binding.searchThemeQueryClear.visibility = if (TextUtils.isEmpty(queryText)) View.GONE else View.VISIBLE
                scheduleSearch(queryText)
            }
        })
        // Gaining focus opens the keyboard and losing it closes the keyboard and the overlay.
        binding.searchThemeQueryText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                showKeyboard(binding.searchThemeQueryText)
            } else {
                hideKeyboard(binding.searchThemeQueryText)
            }
        }
        binding.searchThemeQueryText.setOnKeyListener(object : View.OnKeyListener {
            private fun isEnterDown(keyCode: Int, event: KeyEvent) =
                    event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER

            // Only Enter key-down is consumed; it moves focus to a dummy view, which fires the
            // blur handler above and closes the keyboard. Other keys return false and reach the
            // field.
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (!isEnterDown(keyCode, event)) {
                    return false
                }
                binding.searchThemeDummyFocus.requestFocus()
                return true
            }
        })
        binding.searchThemeQueryClear.setOnClickListener {
            // The empty text reaches the watcher, so the results are reset at once without waiting
            // for a delayed search.
            binding.searchThemeQueryText.setText("")
            showKeyboard(binding.searchThemeQueryText)
        }

        // The box takes focus on start when the user is logged out or the caller asked for the
        // keyboard; the focus listener then shows it.
        if (!loginService.isLoggedIn || intent.getBooleanExtra("show_keyboard", false)) {
            binding.searchThemeQueryText.requestFocus()
        }
    }

    /**
     * Creates the search adapter with callbacks that mirror the recommendation ones, except that
     * paging goes straight to search.
     */
    @SuppressLint("InflateParams")
    private fun setupSearchAdapter() {
        followSearchAdapter = object : SearchThemeAdapter(this@SearchThemeActivity) {
            override fun onFollowChanged(themeId: String, isFollowed: Boolean, index: Int) {
                ServiceLogger2.send(FollowScreen.Events.searchFollowClick(isFollowed, index, themeId))
            }

            // search skips a page the adapter already holds for this query.
            override fun onSearchPage(query: String, page: Int) {
                search(queryText = query, page = page)
            }

            override fun onLoginRequired(view: View, themeId: String) {
                pendingClickView = view
                // 1: request code of the login started from a follow button
                loginService
                        .startLogin(
                                this@SearchThemeActivity,
                                1,
                                null
                        )
            }

            override fun onFollowFailed(throwable: Throwable) {
                if (throwable is IllegalFollowChangeException) {
                    showErrorDialog(
                            title = getString(R.string.follow_reverse_error_title),
                            message = getString(R.string.follow_reverse_error_description)
                    )
                    return
                }
                showErrorDialog(title = null,
                        message = getString(R.string.follow_unfollow_error_unknown)
                )
            }

            override fun onFollowStatus(response: FollowStatus) {
                followSearchAdapter.updateFollowState(response.id, response.followState)
            }

            override fun onFollowRequestError(throwable: Throwable) {
                showErrorDialog(title = null,
                        message = getString(R.string.follow_request_error_unknown)
                )
            }
        }
        binding.searchThemeList.setSearchResultAdapter(followSearchAdapter)
    }

    /**
     * Any scroll of either list closes the keyboard.
     */
    override fun onSearchScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        view?.let { hideKeyboard(it) }
    }

    override fun onRecommendScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        view?.let { hideKeyboard(it) }
    }

    override fun onRecommendItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        // A position whose item is null or missing is ignored without logging.
        val theme = recommendAdapter?.getItem(position) as FollowTheme? ?: return
        screenLogger.logClick(getScreen().clickLogs().recommendItem(position, theme.id))
        openThemeDetail(theme)
    }

    override fun onSearchItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        val theme = (followSearchAdapter.getItem(position) as FollowTheme?) ?: return
        screenLogger.logClick(getScreen().clickLogs().searchItem(position, theme.id))
        openThemeDetail(theme)
    }

    override fun getScreen(): FollowScreen {
        return screenLogger.screen
    }

    /**
     * Loads one page of results for a query; the newest call wins because any running search is
     * cancelled first.
     */
    fun search(queryText: String, page: Int) {
        if (!searchDisposable.isDisposed) {
            searchDisposable.dispose()
        }

        // The cancel above happens even when this page is already held, so a cached page still
        // stops an older request.
        if (followSearchAdapter.hasPage(queryText, page)) {
            return
        }

        themeRepository.searchThemes(queryText, page)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe { binding.searchThemeList.showSearchResultWithFooter() }
                .doFinally { binding.searchThemeList.clearSearchFooter() }
                .doAfterTerminate { searchDisposable.dispose() }
                .subscribe(object : SingleObserver<FollowThemeList> {
                    override fun onSubscribe(d: Disposable) {
                        // Kept so the next search or onPause can cancel this request.
                        searchDisposable = d
                    }

                    override fun onSuccess(followThemeList: FollowThemeList) {
                        ServiceLogger2.send(FollowScreen.Events.searchResult(queryText, followThemeList.totalResultsAvailable))
                        applySearchResults(followThemeList, queryText, page)
                    }

                    override fun onError(e: Throwable) {
                        // The error text depends on connectivity at the moment of failure: network
                        // message when offline, otherwise the search error message.
                        if (!ClientInfoProvider.isConnected(applicationContext)) {
                            showSearchErrorText(getString(R.string.network_error_message))
                        } else {
                            showSearchErrorText(getString(R.string.follow_search_error_message))
                        }
                    }
                })
    }

    /**
     * Unlike search, a new recommendation request is dropped while one is still running instead of
     * replacing it.
     */
    private fun fetchRecommendPage(page: Int) {
        if (!recommendDisposable.isDisposed) {
            return
        }

        if (recommendAdapter?.hasPage(page) == true) {
            return
        }

        themeRepository.getRecommendThemes(page)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doAfterTerminate { recommendDisposable.dispose() }
                .doOnSubscribe { binding.searchThemeList.showRecommendWithFooter() }
                .doFinally { binding.searchThemeList.clearRecommendFooter() }
                .subscribe(object : SingleObserver<FollowThemeList> {
                    override fun onSubscribe(d: Disposable) {
                        recommendDisposable = d
                    }

                    override fun onSuccess(followThemeList: FollowThemeList) {
                        applyRecommendList(followThemeList, page)
                    }

                    // A failed page only loses its footer through doFinally; nothing is shown to
                    // the user.
                    override fun onError(e: Throwable) {
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the follow-button login (request code 1) is handled here; a click is replayed only
        // if the user is now logged in.
        if (loginService.handleActivityResult(requestCode, 1)) {
            reloadAfterLogin = loginService.isLoggedIn
            if (reloadAfterLogin) {
                pendingClickView?.callOnClick()
            }
            pendingClickView = null
        }
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
    }

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
    }

    override fun onClickedOverlay(v: View?) {
        v ?: return
        hideKeyboard(v)
    }

    /**
     * Order matters: the binding and the handler must exist before the listeners can fire, and the
     * launch query is written last so that its watcher call finds the search adapter ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenLogger.bind(this)
        binding = SearchThemeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        handler = Handler(Looper.getMainLooper())

        setupToolbar(binding.toolbar, true)

        setupListeners()
        setupListLayout()
        setupSearchAdapter()
        // The word of launch is searched as if typed.
        intent.getStringExtra("query")?.takeIf { it.isNotEmpty() }?.let { binding.searchThemeQueryText.setText(it) }
    }

    /**
     * Cancels both loads; their doFinally steps clear the footers, and the next page request
     * starts them again.
     */
    override fun onPause() {
        super.onPause()
        screenLogger.pause()
        if (!searchDisposable.isDisposed) {
            searchDisposable.dispose()
        }
        if (!recommendDisposable.isDisposed) {
            recommendDisposable.dispose()
        }
    }

    /**
     * Each resume refreshes the search adapter and logs the screen. The recommendation adapter is
     * built and page 1 fetched on the first resume that finds the user logged in; after that,
     * resumes only log its current theme ids again.
     */
    override fun onResume() {
        super.onResume()
        followSearchAdapter.refresh()
        screenLogger.resume()
        DomainRegistry.getInstance().getUserActionLogger().send(
                UserActionLogBuilder(DomainRegistry.getInstance())
                        .setScreenName("follow-srch")
                        .build()
        )

        if (reloadAfterLogin) {
            reloadAfterLogin = false
            ServiceLogger2.send(FollowScreen.Events.loginComplete())
        }
        if (recommendAdapter != null) {
            recommendAdapter?.let {
                getScreen().viewLogs().recommendThemes(it.getThemeIdList()).forEach(screenLogger::logView)
            }
        } else if (loginService.isLoggedIn) {
            initRecommendAdapter()
            fetchRecommendPage(page = 1)
        }

        screenLogger.logView(getScreen().viewLogs().base())
        getScreen().viewLogs().searchResultThemes(followSearchAdapter.getThemeIdList()).forEach(screenLogger::logView)
    }

    override fun onSupportNavigateUp(): Boolean {
        screenLogger.logClick(getScreen().clickLogs().navigateUp())
        return super.onSupportNavigateUp()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, isVisibleKeyboard: Boolean) {
            val intent = Intent(activity, SearchThemeActivity::class.java)
            intent.putExtra("show_keyboard", isVisibleKeyboard)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.push_in_from_left, R.anim.push_out_from_without_right)
        }

        /** Opens the theme search for [query] (searched at once); without a word its box takes the keyboard. */
        @JvmStatic
        fun launch(activity: Activity, query: String) {
            val intent = Intent(activity, SearchThemeActivity::class.java)
            intent.putExtra("show_keyboard", query.isEmpty())
            intent.putExtra("query", query)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.push_in_from_left, R.anim.push_out_from_without_right)
        }
    }
}
