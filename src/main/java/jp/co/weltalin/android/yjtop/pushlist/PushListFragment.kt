/*
 * Shows the push notification list: the fragment builds a presenter through PushListModel in
 * onAttach, hands it one listener per kind of list item, and draws whatever state the presenter
 * reports through the PushListView callbacks. Refreshes come from view creation, resume, swipe,
 * the error retry button, a successful login or a calendar result, and all go through
 * requestRefresh, which calls presenter.fetchList. The presenter's adapter fills a two-column grid
 * where each row's span depends on item type. Item listeners turn clicks into browser, article,
 * weather, calendar or settings screens, most of them guarded against a detached fragment.
 */
package jp.co.weltalin.android.yjtop.pushlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.yjtop.R
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.autoCleared
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginListener as AuthLoginListener
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.CalendarEvent
import jp.co.weltalin.android.yjtop.domain.pushlist.PushListState
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarPageClient
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.setting.SettingConsts
import jp.co.weltalin.android.yjtop.setting.fortune.SettingFortuneActivity
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.android.yjtop.databinding.FragmentPushListBinding
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class PushListFragment : Fragment(R.layout.fragment_push_list), PushListView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Resolved once, when the fragment is constructed, from the DomainRegistry instance; login
     * clicks and the post-login session check both go through it.
     */
    private val loginService: LoginService = DomainRegistry.ensureInstance().loginService
    /**
     * In the shown code only the login success handler adds subscriptions here.
     */
    val disposables = CompositeDisposable()
    private var model: PushListModel = PushListModelImpl()
    /**
     * Backed by autoCleared, so it has to be assigned in onViewCreated before setupViews,
     * showState or requestRefresh read it.
     */
    private var binding: FragmentPushListBinding by autoCleared()

    /**
     * Both are assigned in onAttach, so every method here that reads them must run after attach.
     */
    private lateinit var presenter: PushListContract
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each listener is an inner class, so clicks forwarded by the presenter act on this
        // fragment's context, launcher and presenter.
        presenter = model.createPresenter(
            view = this,
            context = context,
            loginListener = LoginListener(),
            browserListener = BrowserListener(),
            webLinkListener = WebLinkListener(),
            laundryRefreshListener = LaundryRefreshListener(),
            notificationListener = NotificationListener(),
            calendarListener = CalendarListener(),
            calendarEventListener = CalendarEventListener(),
            articleLinkListener = ArticleLinkListener(),
            weatherListener = WeatherListener(),
            externalLinkListener = ExternalLinkListener(),
            fortuneListener = FortuneListener(),
            laundryIndexListener = LaundryIndexListener(),
            financeItemListener = FinanceItemListener()
        )
        // Registered in onAttach because result launchers must be registered before the fragment
        // is started; openCalendar, openCalendarEvent and CalendarListener all launch through it.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // The calendar screen reports changes with result code 1
            if (result.resultCode == 1) {
                requestRefresh()
            }
        }
        // Screen tracking runs only when the host Activity implements ScreenProvider.
        if (context is ScreenProvider<*>) {
            presenter.trackScreen(context)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding is set before setupViews and requestRefresh, since both read it.
        binding = FragmentPushListBinding.bind(view)
        setupViews(view)
        requestRefresh()
    }

    override fun onResume() {
        super.onResume()
        // The adapter decides whether coming back to this screen needs a reload; when the flag is
        // false the current list is kept.
        if (presenter.adapter.shouldRefresh) {
            requestRefresh()
        }
    }

    override fun onDestroyView() {
        // The presenter is shut down with the view, mirroring onViewCreated, which starts the
        // first fetch.
        presenter.onDestroy()

        // Clearing disposes current subscriptions but keeps the container usable, so session
        // refreshes subscribed after this point still run.
        disposables.clear()

        super.onDestroyView()
    }

    override fun onRefresh() {
        // Called by SwipeRefreshLayout after a pull gesture, so isRefreshing is already true and
        // requestRefresh keeps the list visible.
        requestRefresh()
    }

    override fun onLoadFinished() {
        // Stops the swipe spinner and asks the Activity to rebuild its options menu; activity is
        // null-checked because the fragment may already be detached.
        binding.swipeRefresh.isRefreshing = false
        activity?.invalidateOptionsMenu()
    }

    override fun showState(state: PushListState) {
        // All four panes are hidden first so exactly one is visible after the when; for example
        // NETWORK_ERROR leaves only errorView shown.
        binding.listContent.visibility = View.INVISIBLE
        binding.loadingView.visibility = View.INVISIBLE
        binding.emptyView.visibility = View.INVISIBLE
        binding.errorView.visibility = View.INVISIBLE
        when (state) {
            PushListState.LIST -> binding.listContent.visibility = View.VISIBLE
            PushListState.LOADING -> binding.loadingView.visibility = View.VISIBLE
            PushListState.EMPTY -> binding.emptyView.visibility = View.VISIBLE
            PushListState.SERVER_ERROR -> {
                // Both error states reuse one errorView and set its message and retry text on
                // every call, so switching between them never leaves the other state's text
                // behind.
                binding.errorView.setMessage(R.string.push_list_error_msg)
                binding.errorView.setRecoverErrorButtonText("")
                binding.errorView.visibility = View.VISIBLE
            }
            PushListState.NETWORK_ERROR -> {
                binding.errorView.setMessage(R.string.network_disconnection_error_msg)
                binding.errorView.setRecoverErrorButtonText(R.string.network_disconnection_error_retry)
                binding.errorView.visibility = View.VISIBLE
            }
        }
    }

    fun getRecyclerView(): RecyclerView = binding.pushListRecycler

    fun hasNextPage(): Boolean {
        return presenter.adapter.hasNextPage()
    }

    /**
     * True for both SERVER_ERROR and NETWORK_ERROR, since they share this view.
     */
    fun isErrorShown(): Boolean {
        return binding.errorView.visibility == View.VISIBLE
    }

    fun scrollToTop() {
        binding.pushListRecycler.scrollToPosition(0)
    }

    fun openCalendar() {
        val context = requireContext()
        val intent = CalendarPageClient.createIntent(context)
        // Launching through resultLauncher rather than startActivity is what lets a calendar
        // change refresh the list on return.
        resultLauncher.launch(intent)
    }

    private fun openCalendarEvent(calendarEvent: CalendarEvent) {
        val context = requireContext()
        val intent = CalendarPageClient.createEventIntent(context, calendarEvent)
        resultLauncher.launch(intent)
    }

    private fun requestRefresh() {
        // Refreshes can arrive from login or activity results after the fragment is removed, so
        // nothing is fetched unless it is added.
        if (!isAdded) return
        // A running pull-to-refresh spinner already signals loading, so the loading view is shown
        // only for other triggers.
        if (!binding.swipeRefresh.isRefreshing) {
            showState(PushListState.LOADING)
        }
        presenter.fetchList()
    }

    private fun setupViews(view: View) {
        val context = context
        // Without a context the grid is left unconfigured, but the swipe and retry listeners below
        // are still set.
        if (context != null) {
            binding.pushListRecycler.let {
                it.layoutManager = createLayoutManager(context, presenter.adapter)
                // No item animator runs on reloads, and setHasFixedSize tells RecyclerView that
                // adapter changes do not alter its own size.
                it.itemAnimator = null
                it.setHasFixedSize(true)
                it.adapter = presenter.adapter
            }
        }

        binding.swipeRefresh.run {
            setOnRefreshListener(this@PushListFragment)
            // The two progress colors alternate through the spinner's four-color cycle.
            setColorSchemeResources(
                R.color.progress1,
                R.color.progress2,
                R.color.progress1,
                R.color.progress2
            )
        }

        binding.errorView.setOnClickRecoverErrorButtonListener {
            requestRefresh()
        }
    }

    private fun createLayoutManager(context: Context, adapter: PushListAdapter): GridLayoutManager {
        // Two spans per row; SpanSizeLookup decides how many of them each position takes.
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = SpanSizeLookup(adapter)
        return layoutManager
    }

    /**
     * Queried by GridLayoutManager for every position during layout, using the adapter passed in
     * when the layout manager is created.
     */
    inner class SpanSizeLookup(val adapter: PushListAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val type = adapter.getItemType(position)
            return spanSizeForType(type)
        }
    }

    // Item types 18 to 23 take one of the two columns; all others span the full row
    private fun spanSizeForType(type: Int): Int {
        // For example a position whose type is 20 gets span 1, so two such items share a row,
        // while type 5 gets span 2 and fills the row alone.
        return when (type) {
            18, 19, 20, 21, 22, 23 -> 1
            else -> 2
        }
    }

    inner class LoginListener : LoginAppealItem.LoginAppealItemClickListener {
        override fun onCloseClick() {
            // Stores the dismissal time, in epoch milliseconds, through the presenter.
            presenter.saveCloseTime(System.currentTimeMillis())
        }

        override fun onLoginClick() {
            // Login starts only while the fragment is resumed, so taps arriving in any other
            // lifecycle state are dropped.
            if (isResumed) {
                loginService.startLoginFromFragment(this@PushListFragment, 1000, LoginSuccessHandler())
            }
        }

        inner class LoginSuccessHandler : AuthLoginListener() {
            override fun onLoginSuccess(loginType: SSOLoginTypeDetail, serviceUrl: String?) {
                // The session is ensured on the io scheduler and delivered on the main thread,
                // where requestRefresh reloads the list; errors go to the empty handler and leave
                // the list unchanged.
                disposables.add(loginService
                    .ensureLoginSession()
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .subscribe({
                        requestRefresh()
                    }, {
                    }))
            }
        }
    }

    inner class BrowserListener : NotificationTroubleInfoItem.NotificationTroubleInfoItemClickListener {
        override fun accept(url: String) {
            // context?.also skips the launch when the fragment is detached; the other URL
            // listeners below follow the same pattern.
            context?.also {
                startActivity(BrowserIntents.createIntent(it, url))
            }
        }
    }

    inner class WebLinkListener : NotificationNewInfoItem.NotificationNewInfoItemClickListener {
        override fun accept(url: String) {
            context?.also {
                startActivity(BrowserIntents.createIntent(it, url))
            }
        }
    }

    inner class LaundryRefreshListener : CalendarHeaderItem.CalendarHeaderItemClickListener {
        override fun onCalendarClick() {
            openCalendar()
        }
    }

    inner class NotificationListener : NotificationSettingAppealItem.NotificationSettingAppealItemClickListener {
        override fun onSettingClick() {
            context?.also {
                // requireActivity is reached only when context is non-null, and SettingActivity
                // receives NOTIFICATION_SETTING as its second argument.
                startActivity(SettingActivity.createIntent(requireActivity(), NOTIFICATION_SETTING))
            }
        }
    }

    inner class CalendarListener : RecommendCalendarItem.RecommendCalendarItemClickListener {
        override fun onCalendarClick() {
            // This uses resultLauncher, so a result code 1 from this launch triggers a refresh.
            // requireContext throws when detached, unlike the
            // context?. guards used elsewhere.
            val context = requireContext()
            resultLauncher.launch(CalendarPageClient.createIntent(context))
        }
    }

    inner class CalendarEventListener : CalendarEventItem.CalendarEventItemClickListener {
        override fun onEventClick(calendarEvent: CalendarEvent) {
            openCalendarEvent(calendarEvent)
        }
    }

    inner class ArticleLinkListener : PushDeliveryItem.PushDeliveryItemClickListener {
        override fun onItemClick(puid: String, url: String) {
            context?.also {
                // The browser opens first, then a user action log with screen name notice and puid
                // as content id is sent, both only while attached.
                startActivity(BrowserIntents.createIntent(it, url))
                val registry = DomainRegistry.ensureInstance()
                registry.getUserActionLogger().send(UserActionLogBuilder(registry).setScreenName("notice").contentId(puid).build())
            }
        }
    }

    inner class WeatherListener : PushNotificationItem.PushNotificationItemClickListener {
        override fun onArticleClick(contentId: String, serviceId: String, from: String) {
            context?.also {
                startActivity(ArticleDetailActivity.createIntent(it, contentId, serviceId, from))
            }
        }

        override fun onLinkClick(url: String) {
            context?.also {
                startActivity(BrowserIntents.createIntent(it, url))
            }
        }

        override fun onWeatherClick(locationLat: String, locationLon: String, needNavLink: Boolean, from: String) {
            context?.also {
                val intent = WeatherIntentFactory.createIntent(it, null, locationLat, locationLon, false, false, from)
                startActivity(intent)
            }
        }
    }

    inner class ExternalLinkListener : WeatherForecastItem.WeatherForecastClickListener {
        override fun accept(url: String) {
            context?.also {
                startActivity(BrowserIntents.createIntent(it, url))
            }
        }
    }

    inner class FortuneListener : HoroscopeItem.HoroscopeItemClickListener {
        override fun onSettingClick() {
            // Unlike onLinkClick this has no context guard, so requireActivity throws if the
            // fragment is detached; the origin is passed as the ordinal of
            // SettingConsts.From.ASSIST.
            SettingFortuneActivity.start(requireActivity(), SettingConsts.From.ASSIST.ordinal)
        }

        override fun onLinkClick(url: String) {
            context?.also {
                startActivity(BrowserIntents.createIntent(it, url))
            }
        }
    }

    inner class LaundryIndexListener : LaundryIndexItem.LaundryIndexUrlListener {
        override fun accept(url: String) {
            context?.also {
                startActivity(BrowserIntents.createIntent(it, url))
            }
        }
    }

    inner class FinanceItemListener : FinanceItem.FinanceUrlListener {
        override fun accept(url: String) {
            context?.let { context ->
                val packageName = "jp.co.weltalin.android.finance"
                // getLaunchIntentForPackage returns null when that app is not installed or has no
                // launcher entry; otherwise the app opens and the return leaves accept, so url is
                // not used.
                context.packageManager.getLaunchIntentForPackage(packageName)?.let {
                    startActivity(it)
                    return
                }
                // Reached only when no launch intent exists, so url opens in the browser instead.
                startActivity(BrowserIntents.createIntent(context, url))
            }
        }
    }

    companion object {
        private const val NOTIFICATION_SETTING = 3
    }
}
