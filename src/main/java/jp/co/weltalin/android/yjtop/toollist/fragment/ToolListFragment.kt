/*
 * Shows the tool list screen: a four-column grid of tools plus account and premium entries, filled
 * from several remote sources. onAttach builds the services, the tool router and an adapter whose
 * callbacks log clicks, open account, login or premium pages and route tool taps. onViewCreated
 * attaches that adapter to the grid, so it needs onAttach to have run first. Each onResume calls
 * loadContents, which refreshes the login session and then loads three sources in parallel before
 * filling the adapter. Subscriptions from both loading paths share one CompositeDisposable, which
 * onPause clears.
 */
package jp.co.weltalin.android.yjtop.toollist.fragment

import jp.co.weltalin.android.yjtop.toollist.adapter.AccountInfo

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import jp.co.weltalin.android.yjtop.application.ymobile.YmobileService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog

import jp.co.weltalin.android.yjtop.databinding.ToolListBinding

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.StatefulFrameLayout
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.PublicContents
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.ToolListContents
import jp.co.weltalin.android.yjtop.domain.model.Ymobile
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.domain.model.Tuple.Tuple3
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolListScreenModule
import jp.co.weltalin.android.yjtop.toollist.ModuleHost

import kotlinx.coroutines.launch

import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

import jp.co.weltalin.android.yjtop.toolaction.ToolRouter

import jp.co.weltalin.android.yjtop.toollist.adapter.ToolListAdapter
import jp.co.weltalin.android.yjtop.toollist.adapter.ToolListSpanLookup


class ToolListFragment :
    Fragment(R.layout.tool_list),
    AbstractDialogFragment.DialogResultListener {

    companion object {}

    init {
        // The same instance is kept across configuration changes, so the fields below outlive the
        // activity, while onAttach runs again with the new context and replaces the services,
        // router and adapter.
        retainInstance = true
    }

    val loggerModule: ToolListScreenModule
        get() = screenLogger.getModule()

    val module: LifetoolContract = DefaultLifetoolContract()
    private lateinit var ymobileService: YmobileService
    private lateinit var crossUseService: CrossUseService
    /**
     * Holds the subscriptions made by loadContents and loadHoroscopes; clear() rather than
     * dispose() is used on pause so the container still accepts new subscriptions on the next
     * resume.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Created in onAttach and reset to null in onDetach; onViewCreated dereferences it with !!, so
     * it must be set before the view is built.
     */
    var adapter: ToolListAdapter? = null
        private set

    private var toolListPresenter: ToolRouter? = null

    /**
     * Created with the fragment itself, before any attach, so one logger instance serves every
     * attach cycle.
     */
    private val screenLogger = module.screenLogger()

    /**
     * The host activity must implement ModuleHost; the cast is done again on each access.
     */
    private val moduleHost: ModuleHost
        get() = activity as ModuleHost

    private val authService: LoginService
        get() = module.loginService()

    /**
     * Needs an attached context; it is read inside the flatMap below, so only once the Ymobile
     * lookup has finished.
     */
    private val isYmobileConnected: Boolean
        get() = module.isYmobileConnected(requireContext())

    /**
     * Null when there is no view or its root is not a StatefulFrameLayout, and then state changes
     * are skipped.
     */
    private val statefulLayout: StatefulFrameLayout?
        get() = view as? StatefulFrameLayout

    /**
     * Builds a new Single on each access. A failed Ymobile lookup falls back to Ymobile(false), so
     * tools still load as for a non-Ymobile user, and a failed balloon fetch falls back to
     * Response.empty(). Public contents and loadTools have no fallback, so their errors fail the
     * whole result.
     */
    private val toolListSource: Single<Tuple3<ToolListContents, PublicContents, Response<ToolBalloonInfo>>>
        get() {
            // 端末情報の取得
            val ymobileSource = ymobileService
                .fetchYmobile(Build.MODEL)
                .onErrorReturnItem(Ymobile(false))
            // Ymobileの有無に応じたツールリストの取得
            val toolListSource = ymobileSource.flatMap { ymobile: Ymobile ->
                module.toolService().loadTools(ymobile.isYmobileUser, isYmobileConnected)
            }
            val publicContentsSource: Single<PublicContents> = module.publicContents()
            val toolBalloonSource: Single<Response<ToolBalloonInfo>> = crossUseService
                .toolBalloonInfo(AppSchedulers.subThread())
                .onErrorReturnItem(Response.empty())
            // zip emits one Tuple3 only after all three sources succeed; the first error from any
            // source goes to the observer's onError.
            return Single.zip(
                toolListSource,
                publicContentsSource,
                toolBalloonSource
            ) { toolListContents: ToolListContents, publicContents: PublicContents, response: Response<ToolBalloonInfo> ->
                Tuple3(
                    toolListContents,
                    publicContents,
                    response
                )
            }
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent screen is set only when the hosting context can provide one.
        if (context is ScreenProvider<*>) {
            screenLogger.setParentScreen(context.getScreen())
        }
        ymobileService = module.ymobileService(context)
        crossUseService = module.crossUseService(context)
        toolListPresenter = module.presenter(this)
        adapter = object : ToolListAdapter(context) {
            override fun onAccountClick() {
                // A logged-in user is sent to account management with request code 0; otherwise
                // the host activity handles the login request. Each branch logs its own tap event
                // first.
                if (authService.isLoggedIn) {
                    ServiceLogger2.log(loggerModule.events().accountSettingsTap())
                    authService.startAccountManagement(requireActivity(), 0)
                } else {
                    ServiceLogger2.log(loggerModule.events().loginTap())
                    moduleHost.requestLogin()
                }
            }

            override fun onPremiumClick() {
                ServiceLogger2.log(loggerModule.events().premiumTap())
                val url = "https://membership.example/?sc_e=tool_account_app"
                startActivity(BrowserIntents.createIntent(activity!!, url))
            }

            override fun onToolClick(tool: BasicTool) {
                // Routing waits until updateToolStatistics returns. The coroutine runs in the
                // fragment's lifecycle scope and is cancelled along with it.
                lifecycleScope.launch {
                    module.toolService().updateToolStatistics(tool)
                    routeTool(tool)
                }
            }

            override fun getAccountInfo(): AccountInfo {
                // A logged-out user gets AccountInfo.empty() in place of user details.
                if (authService.isLoggedIn) {
                    val userInfo = authService.getUserInfo()
                    return AccountInfo(userInfo.displayName, userInfo.profileImageUrl, true)
                }
                return AccountInfo.empty()
            }

            override fun isPremiumUser(): Boolean {
                return authService.getUserInfo().isPremium
            }

            override fun onSectionMore(id: String, page: Int) {
                screenLogger.logClick(loggerModule.urlBuilder().pagedUrl(id, page))
            }

            override fun onToolItemClick(
                view: View,
                tool: BasicTool,
                params: Map<String, String>
            ) {
                // Picks the click URL: a ToolList in the MAIN section uses mainUrl, a ToolList in
                // any other section uses sectionUrl, and any other tool uses toolUrl, each built
                // from slk and params.
                if (tool is ToolList) {
                    when (tool.sectionType) {
                        ToolList.SectionType.MAIN -> {
                            screenLogger.logClick(loggerModule.urlBuilder().mainUrl(tool.slk, params))
                        }
                        else -> {
                            screenLogger.logClick(loggerModule.urlBuilder().sectionUrl(tool.slk, params))
                        }
                    }
                } else {
                    screenLogger.logClick(loggerModule.urlBuilder().toolUrl(tool.slk, params))
                }
            }

            override fun onTopClick(view: View) {
                screenLogger.logClick(loggerModule.urlBuilder().lifetoolTopUrl())
            }

            override fun onEditClick(view: View) {
                screenLogger.logClick(loggerModule.urlBuilder().editUrl())
            }

            override fun onHelpClick(view: View) {
                screenLogger.logClick(loggerModule.urlBuilder().helpUrl())
            }

            override fun onPageMenuClick(id: String, page: Int) {
                ServiceLogger2.log(loggerModule.events().pageTap(id, page))
            }

            override fun onBeaconClick(view: View) {
                (view.tag as? ClickLog)?.let(screenLogger::logClick)
            }

            private fun routeTool(tool: BasicTool) {
                // Only id "972" loads horoscopes before showing anything; every other id goes
                // straight to the router.
                when (tool.id) {
                    "972" -> {
                        loadHoroscopes(tool)
                    }
                    else -> {
                        toolListPresenter?.onToolSelected(tool)
                    }
                }
            }

            private fun loadHoroscopes(tool: BasicTool) {
                // Fetches on the sub thread and delivers on the main thread; the subscription
                // joins disposables, so a pause before the result arrives cancels it.
                module.discoveryService().getDiscoveryStream(
                    module.localJis(), AppSchedulers.subThread()
                ).subscribeOn(AppSchedulers.subThread())
                    .observeOn(AppSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Discovery> {
                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun onSuccess(discovery: Discovery) {
                            // A result without the "972" entry gives an empty list, and onError
                            // below also passes an empty list, so showHoroscope is called whether
                            // the fetch succeeds or fails.
                            val horoscopes = discovery.results["972"]?.horoscopes ?: listOf<Discovery.Horoscope>()
                            toolListPresenter?.showHoroscope(tool, horoscopes)
                        }

                        override fun onError(e: Throwable) {
                            toolListPresenter?.showHoroscope(tool, listOf())
                        }
                    })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDetach() {
        // Dropping the adapter here pairs with onAttach, which builds a fresh one on the next
        // attach.
        adapter = null
        super.onDetach()
    }

    override fun onDestroyView() {
        // Disposes the services when the view goes away; the shared disposables are handled
        // separately in onPause.
        crossUseService.dispose()
        module.discoveryService().dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Reloads everything each time the screen returns to the foreground, since onPause
        // cancelled any load still running.
        loadContents()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val binding = ToolListBinding.bind(view)

        binding.recyclerView.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(binding.recyclerView.context, 4)
        // The span lookup gets isTitle bound to the adapter that exists at this moment.
        layoutManager.spanSizeLookup = ToolListSpanLookup(adapter!!::isTitle)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        // The retry button on the error view runs the same full load again.
        binding.errorView.setOnClickRecoverErrorButtonListener { loadContents() }
    }

    private fun loadContents() {
        // For a logged-in user the session is refreshed before anything is fetched; if that
        // refresh fails, the tool sources are never subscribed and onError runs. Single.defer
        // postpones building toolListSource until the refresh completes.
        authService
            .getLoginStatusSingle()
            .flatMapCompletable { loggedIn: Boolean ->
                // Refresh the login state first when the user is logged in
                if (loggedIn) {
                    authService.ensureLoginSession()
                } else {
                    Completable.complete()
                }
            }
            .andThen(Single.defer { toolListSource })
            .subscribeOn(AppSchedulers.subThread())
            .observeOn(AppSchedulers.mainThread())
            .subscribe(object : SingleObserver<Tuple3<ToolListContents, PublicContents, Response<ToolBalloonInfo>>> {
                override fun onSubscribe(d: Disposable) {
                    // Progress shows as soon as the chain is subscribed, before any network work.
                    statefulLayout?.setState(StatefulFrameLayout.State.PROGRESS)
                    disposables.add(d)
                }

                override fun onSuccess(contents: Tuple3<ToolListContents, PublicContents, Response<ToolBalloonInfo>>) {
                    statefulLayout?.setState(StatefulFrameLayout.State.SUCCESS)
                    // The balloon body comes from Response.empty() when the balloon fetch failed.
                    adapter?.updateContents(contents.first(), contents.second(), contents.third().body())
                    // Editing is enabled only after a successful load and disabled again after a
                    // failed one.
                    moduleHost.setEditEnabled(true)
                }

                override fun onError(e: Throwable) {
                    statefulLayout?.setState(StatefulFrameLayout.State.FAILURE)
                    moduleHost.setEditEnabled(false)
                }
            })
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        // Dialog results are handed to the router, which may be null before the first attach.
        toolListPresenter?.handleActivityResult(requestCode, resultCode, params)
    }

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
        // do nothing.
    }
}
