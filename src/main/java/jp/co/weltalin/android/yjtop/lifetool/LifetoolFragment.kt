/*
 * Shows the lifetool strip: a local weather panel, a horizontal tool list, a home notice list and
 * a customize promo balloon. A presenter built in onCreate drives the strip through the
 * LifetoolView callbacks. Clicks are logged to serviceLogger first and then passed to the
 * presenter or the tool router. Setup runs in order: onAttach creates the logger, onCreate the
 * presenter, adapters and coroutine scope, onViewCreated binds views and listeners, and onResume
 * applies the font scale. View logs for local info, sections, balloon and tool edit are kept in
 * fields and resent together by sendAllLogs.
 */
package jp.co.weltalin.android.yjtop.lifetool

import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.DialogFragment
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.databinding.FragmentLifetoolBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredActivity
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.common.location.DeviceLocationSetting
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.Weather
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.home.HomeContentVisibility
import jp.co.weltalin.android.yjtop.home.LifetoolListener
import jp.co.weltalin.android.yjtop.home.ModuleHost
import jp.co.weltalin.android.yjtop.toollist.ToolListActivity
import jp.co.weltalin.android.yjtop.toollist.ToolSettingActivity
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import jp.co.weltalin.android.weather.feature.common.ui.isDarkMode
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.screen.lifetool.LifetoolScreen
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.toolaction.ToolRouter

/**
 * Acts as the presenter's view, as the balloon visibility source for the home screen, as the
 * screen provider for logging, and as the receiver of dialog results. Every collaborator is taken
 * from lifetoolModule.
 */
class LifetoolFragment : Fragment(R.layout.fragment_lifetool),
        LifetoolView,
        HomeContentVisibility.BalloonVisibilityProvider,
        ScreenProvider<LifetoolScreen>,
        AbstractDialogFragment.DialogResultListener {

    private lateinit var picassoModule: PicassoModule

    /**
     * Nullable because onDestroyView clears it and onViewCreated builds it again, so calls made
     * while no view exists do nothing.
     */
    private var adapter: LifetoolAdapter? = null

    private var homeNoticeAdapter: HomeNoticeAdapter? = null

    private lateinit var presenter: LifetoolContract

    private lateinit var serviceLogger: ServiceLogger2<LifetoolScreen>

    private lateinit var loginService: LoginService

    private lateinit var toolRouterPresenter: ToolRouter

    private lateinit var moduleHost: ModuleHost

    private lateinit var toolListButtonBadge: ImageView

    /**
     * The four base label sizes are in pixels and are read from the layout in onViewCreated.
     * applyFontSize always scales from these stored values, so repeated onResume calls do not
     * compound the scale.
     */
    private var todayTextSize: Float = 0.0f

    private var todayTemperatureTextSize: Float = 0.0f

    private var tomorrowTextSize: Float = 0.0f

    private var tomorrowTemperatureTextSize: Float = 0.0f

    /**
     * Set in onAttach to a log that has no weather, so sendAllLogs and the click log lookups have
     * a value before showWeather first runs.
     */
    private lateinit var localInfoViewLogList: ViewLog

    /**
     * The balloon and tool-edit logs are resent only while the promo balloon view is visible, and
     * clearPendingLogs resets both of them.
     */
    private var balloonLogList: ViewLog? = null

    private var toolEditLogList: ViewLog? = null

    /**
     * Holds the view log of the last non-empty set of tool link groups, and sendAllLogs resends
     * it.
     */
    private var sectionLogList: ViewLog? = null

    private lateinit var homeNoticesViewModel: HomeNoticesViewModel

    /**
     * The job is the parent of every coroutine in lifecycleScope. Cancelling it in onDestroyView
     * stops pending animations and tool openings, and onViewCreated replaces it if it was
     * cancelled.
     */
    private lateinit var job: Job

    private lateinit var lifecycleScope: CoroutineScope

    private lateinit var onHomeNoticeListClickedListener: HomeNoticeListClickedListener

    /**
     * Holds a balloon request that arrived before any tools were listed. showLifetools runs it,
     * and the closure clears this field itself.
     */
    private var pendingBalloonAction: (() -> Unit)? = null

    /**
     * The binding is only valid between onViewCreated and the view's destruction, and each method
     * that reads it needs a live view.
     */
    private var binding: FragmentLifetoolBinding by BindingDelegates.of(this)

    /**
     * Receives callbacks from the tool list adapter and turns them into view logs, click logs,
     * presenter calls and tool routing.
     */
    private val lifetoolAdapterListener = object : LifetoolAdapter.LifetoolAdapterListener {

        override fun onBindLinks(holder: RecyclerView.ViewHolder, links: LinkGroup) {
            // Logs each link of a bound row as soon as the row is bound.
            links.linkLogs().forEach(serviceLogger::logView)
        }

        override fun onLinkGroupsChanged(linkGroups: List<LinkGroup>) {
            // With an empty list the previous sectionLogList is kept, so resending does not
            // replace it with an empty log.
            if (linkGroups.isEmpty()) {
                return
            }

            // Merges the links of every group, in order, into one view log for the current screen.
            // sendAllLogs then sends it together with the other held logs.
            sectionLogList = ViewLog.create(getScreen().getSpaceId(), getScreen().getPageParams()).apply { linkGroups.forEach { it.linkLogs().forEach(::add) } }
            sendAllLogs()
        }

        override fun onBalloonChanged() {
            // A balloon change restarts the logger through refreshLifetools, so the view logs are
            // counted again.
            refreshLifetools()
        }

        override fun onAddClicked() {
            // When the fragment is detached the click is neither logged nor acted on.
            activity?.let {
                serviceLogger.logClick(getScreen().clickLogs().toolSetting())
                startActivity(ToolSettingActivity.createIntent(it, ToolSettingActivity.From.LIFETOOL))
            }
        }

        // The click is logged first and the presenter is told at once. Two separate coroutines
        // follow, so opening the tool does not wait for the statistics update.
        override fun onToolClicked(tool: BasicTool, link: LinkLog) {
            serviceLogger.logClick(getScreen().clickLogs().tool(link))
            presenter.onToolClick(tool)
            lifecycleScope.launch {
                presenter.updateToolStatistics(tool)
            }
            lifecycleScope.launch { toolRouterPresenter.openTool(tool) }
        }

        // A horoscope tap only logs the click and opens the fortune through the router. It skips
        // onToolClick and the statistics update that plain tools get.
        override fun onToolHoroscopeClicked(tool: BasicTool, horoscopes: List<Discovery.Horoscope>?, link: LinkLog) {
            serviceLogger.logClick(getScreen().clickLogs().tool(link))
            lifecycleScope.launch { toolRouterPresenter.openLineFortune(tool, horoscopes) }
        }
    }

    /**
     * Receives callbacks from the home notice adapter. It builds the notice link groups with
     * 1-based positions and logs their views and clicks.
     */
    private val homeNoticeListener = object : HomeNoticeAdapter.HomeNoticeAdapterListener {

        override fun onBindLinks(holder: RecyclerView.ViewHolder, links: LinkGroup) {
            links.linkLogs().forEach(serviceLogger::logView)

            (holder as? HomeNoticeViewHolder)?.let {
                // The shared "more" link is logged as an extra view only for notice rows whose
                // link is showing.
                if (it.isLinkVisible) {
                    serviceLogger.logView(LifetoolScreen.HomeNoticeLinks.more())
                }
            }
        }

        override fun onLinksReady(linkGroups: List<LinkGroup>) {
            // Sends all ready links as one view log through the static ServiceLogger2 rather than
            // the fragment's logger.
            ServiceLogger2.logView(ViewLog.create(getScreen().getSpaceId(), getScreen().getPageParams()).apply { linkGroups.forEach { it.linkLogs().forEach(::add) } })
        }

        // Maps each item to one link log and wraps each log in its own group. For example, [notice
        // A, notice B, assist tab] gives A at "1", B at "2" and "more". A single notice that is
        // not being edited gives [notice at "1", more].
        override fun createLinkGroups(items: List<ListItem>): List<LinkGroup> {
            return items.mapIndexed { index, listItem ->
                val pos = (index + 1).toString()
                when (listItem) {
                    is HomeNoticeItem -> {
                        val homeNotice = listItem.item
                        createHomeNoticeLog(homeNotice, pos)
                    }
                    is AssistTab -> {
                        LifetoolScreen.HomeNoticeLinks.more()
                    }
                }
            }.let { list ->
                // a single notice that is not being edited also gets the "more" link
                if (items.size == 1) {
                    (items[0] as? HomeNoticeItem)?.let {
                        it.item?.takeIf { !it.isEdit }?.let {
                            list + listOf(LifetoolScreen.HomeNoticeLinks.more())
                        }
                    } ?: list
                } else {
                    list
                }
            }.map {
                LinkGroup.of(it)
            }
        }

        override fun onClickList() {
            serviceLogger.logClick(LifetoolScreen.HomeNoticeLinks.more())
            onHomeNoticeListClickedListener.onHomeNoticeListClicked()
        }

        override fun onClickHomeNotice(homeNoticeItem: HomeNotice.Item, position: Int) {
            // The adapter position starts at 0, so it is shifted to the same 1-based position used
            // when the link groups were built.
            val pos = (position + 1).toString()
            serviceLogger.logClick(createHomeNoticeLog(homeNoticeItem, pos))
            presenter.onHomeNoticeItemClick(homeNoticeItem)
        }
    }

    /**
     * Each balloon tap is logged with a link chosen for that balloon and that control, then passed
     * to the presenter. The default button is passed on without a log.
     */
    private val promoBalloonListener = object : LifetoolCustomizePromoBalloonView.BalloonListener {

        override fun onPromotionRootClick(balloon: LifetoolCustomizeBalloon) {
            serviceLogger.logClick(getScreen().clickLogs().balloon(balloon))
            presenter.onBalloonClick()
        }

        override fun onDefaultButtonClick() {
            presenter.onBalloonDismissed()
        }

        override fun onToolEditRootClick(balloon: LifetoolCustomizeBalloon) {
            serviceLogger.logClick(getScreen().clickLogs().balloonPositive(balloon))
            presenter.onToolEditClick()
        }

        override fun onToolEditButtonClick(balloon: LifetoolCustomizeBalloon) {
            serviceLogger.logClick(getScreen().clickLogs().balloonNegative(balloon))
            presenter.onBalloonHidden()
        }

        override fun onPromotionButtonClick(balloon: LifetoolCustomizeBalloon) {
            serviceLogger.logClick(getScreen().clickLogs().balloonClose(balloon))
            presenter.onBalloonCloseClick()
        }
    }

    /**
     * The source of the logger, presenter, adapters, view model, router, job and views. Replacing
     * it before onAttach changes all of them.
     */
    private var lifetoolModule: LifetoolModule = DefaultLifetoolModule()

    /**
     * Valid only once onAttach has set serviceLogger.
     */
    override fun getScreen(): LifetoolScreen = serviceLogger.screen

    /* -----------------------------------------------------------------------------------
     *  Lifecycle (fragment)
     * ----------------------------------------------------------------------------------- */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The logger is bound to this fragment as its screen provider, so getScreen works from
        // this point on.
        serviceLogger = lifetoolModule.createServiceLogger().apply {
            bind(this@LifetoolFragment)
        }

        onHomeNoticeListClickedListener = lifetoolModule.getHomeNoticeListClickedListener(context)

        // The badge flag is false because the views do not exist yet. showWeather or
        // showWeatherUnavailable replaces this log later.
        localInfoViewLogList = getScreen().viewLogs().localInfoWithoutWeather(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement LifetoolListener, CrossUseListener and ModuleHost, or
        // these casts throw.
        presenter = lifetoolModule.createPresenter(
            this,
            this@LifetoolFragment.requireContext(),
            this,
            activity as LifetoolListener,
            activity as CrossUseListener
        )
        moduleHost = activity as ModuleHost
        adapter = lifetoolModule.createLifetoolAdapter(requireContext(), lifetoolAdapterListener)
        // Unlike the tool adapter, the home notice adapter is created only here and is never
        // cleared.
        homeNoticeAdapter = lifetoolModule.createHomeNoticeAdapter(requireContext(), homeNoticeListener)

        homeNoticesViewModel = lifetoolModule.createHomeNoticesViewModel(requireActivity())
        loginService = lifetoolModule.getLoginService()

        toolRouterPresenter = lifetoolModule.createToolRouterPresenter(this)
        job = lifetoolModule.createJob()
        // Each launch in lifecycleScope becomes a child of job and runs with the context the
        // module supplies.
        lifecycleScope = CoroutineScope(job + lifetoolModule.getCoroutineContext())

        picassoModule = lifetoolModule.getPicassoModule()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentLifetoolBinding.bind(view)
        // Rebuilds the tool adapter when the view is created again after onDestroyView cleared it.
        if (adapter == null) {
            adapter = lifetoolModule.createLifetoolAdapter(requireContext(), lifetoolAdapterListener)
        }
        // Needed because onDestroyView cancels the job. Launches on a cancelled scope would never
        // run.
        if (job.isCancelled) {
            job = lifetoolModule.createJob()
            lifecycleScope = CoroutineScope(job + lifetoolModule.getCoroutineContext())
        }

        lifetoolModule.getLifetoolList(binding).apply {
            setHasFixedSize(true)
            // Inside apply, the bare name adapter is the RecyclerView property, so the fragment's
            // field needs the qualified name.
            adapter = this@LifetoolFragment.adapter
        }

        binding.localInfo.locationButton.setOnClickListener {
            serviceLogger.logClick(getScreen().clickLogs().locationRegister())
            startActivity(LocationRegisteredActivity.createIntent(requireContext(), "lifetool"))
        }

        binding.localInfo.todayWeatherButton.setOnClickListener {
            // The log parameters are read from whichever local info log is current when the click
            // happens.
            serviceLogger.logClick(getScreen().clickLogs().todayWeather(getTodayWeatherLogParams()))
            presenter.onWeatherLabelClick()
        }

        binding.localInfo.tomorrowWeatherButton.setOnClickListener {
            serviceLogger.logClick(getScreen().clickLogs().tomorrowWeather())
            presenter.onWeatherClick()
        }

        binding.localInfo.weatherRadarButton.setOnClickListener {
            serviceLogger.logClick(getScreen().clickLogs().weatherRadar(getWeatherRadarLogParams()))
            presenter.onRadarClick()
        }

        binding.localInfo.toolListButton.setOnClickListener {
            // The log records whether the badge is showing at click time.
            serviceLogger.logClick(getScreen().clickLogs().toolListButton(binding.localInfo.toolListButtonBadge.isVisible))
            presenter.onToolListClick()
        }

        // Read before onResume calls applyFontSize, so these are the unscaled layout sizes.
        todayTextSize = binding.localInfo.todayLabel.textSize
        todayTemperatureTextSize = binding.localInfo.todayTemperatureLabel.textSize
        tomorrowTextSize = binding.localInfo.tomorrowLabel.textSize
        tomorrowTemperatureTextSize = binding.localInfo.tomorrowTemperatureLabel.textSize

        toolListButtonBadge = binding.localInfo.toolListButtonBadge
        lifetoolModule.getPromoBalloonView(binding).setOnClickListener(promoBalloonListener)

        binding.homeNoticeList.let { recyclerView ->
            recyclerView.adapter = homeNoticeAdapter
            // The lambda runs on every scroll check, so the notice list scrolls sideways only
            // while it has more than one item. A null adapter counts as zero items.
            recyclerView.layoutManager = ToggleScrollLayoutManager(requireContext()) {
                (homeNoticeAdapter?.itemCount ?: 0) > 1
            }

            // When the drawable is missing, no divider is added.
            val drawable =
                ResourcesCompat.getDrawable(requireActivity().resources, R.drawable.list_divider_card, null)

            drawable?.let {

                val color = ContextCompat.getColor(
                        recyclerView.context,
                        R.color.home_tracker_item
                    )
                it.setTint(color)

                recyclerView.addItemDecoration(
                    DividerItemDecoration(
                        requireContext(),
                        LinearLayoutManager(requireContext()).orientation
                    ).apply {
                        // The constructor receives a vertical orientation from a default
                        // LinearLayoutManager. It is switched to horizontal here to match the
                        // list.
                        setOrientation(DividerItemDecoration.HORIZONTAL)
                        setDrawable(it)
                    }
                )
            }
        }

        // Each emission replaces the adapter's list and shows the list. The list is hidden again
        // only by hideHomeNotice.
        homeNoticesViewModel.homeItemsFlow
                .collectOnStarted(viewLifecycleOwner) { items ->
                    homeNoticeAdapter?.submitList(items)
                    binding.homeNoticeList.isVisible = true
                }
    }

    override fun onStart() {
        // The presenter updates visibility before the fragment becomes started.
        presenter.updateViewVisibility()
        super.onStart()
    }

    override fun onScreenShown() {
        showToolListTooltip()
        hideLoadingViews()
    }

    override fun onDestroyView() {
        // Cancelling the job first stops coroutines such as the add-tool animation before the
        // views they touch go away.
        job.cancel()

        adapter = null
        presenter.onDestroy()

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        serviceLogger.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        serviceLogger.resume()
        getScreen().updateModuleState(moduleHost.moduleState())

        val config = resources.configuration
        // The app's own font setting applies only when the system font scale is exactly 1.0. Any
        // other scale, for example 1.15, falls back to DEFAULT.
        val type = if (config.fontScale == 1.0f) {
            DomainRegistry.getInstance().preferenceRepositories.setting().getFontSizeType()
        } else {
            FontSizeType.DEFAULT
        }
        val tabletDense = DomainRegistry.getInstance().screenSizeService.isTablet()
        // The tool adapter is reset and fully redrawn only when its font type differs from the
        // chosen one.
        if (adapter?.fontSizeType != type) {
            adapter?.setFontSize(type, tabletDense)
            adapter?.notifyDataSetChanged()
        }
        // The weather labels are rescaled on every resume, whether or not the type changed.
        applyFontSize(type, tabletDense)
    }

    /* -----------------------------------------------------------------------------------
     *  Usecase (public)
     * ----------------------------------------------------------------------------------- */
    fun showHomeNoticeView(isOnlyHighPriority: Boolean) {
        // The three public methods pass outside requests to the presenter or adapter. They are
        // called from the host.
        presenter.showHomeNoticeView(isOnlyHighPriority)
    }

    fun updateCustomizeBalloon(lifetoolCustomizeBalloon: LifetoolCustomizeBalloon?) {
        presenter.updateLifetoolCustomizeBalloon(lifetoolCustomizeBalloon)
    }

    fun setToolBalloonInfo(toolBalloonInfo: ToolBalloonInfo?) {
        // Does nothing while the tool adapter is cleared.
        adapter?.setBalloonInfo(toolBalloonInfo)
    }

    /* -----------------------------------------------------------------------------------
     *  View (LifetoolView)
     * ----------------------------------------------------------------------------------- */
    override fun openUrl(url: String) {
        // Returns without acting when the fragment has no activity.
        val context = activity ?: return
        startActivity(BrowserIntents.createIntent(context, url))
    }

    override fun openToolList() {
        val context = activity ?: return
        startActivity(ToolListActivity.createIntent(context))
        // Passing 0 for both animations turns off the screen transition.
        context.overridePendingTransition(0, 0)
    }

    override fun showCustomizeBalloon(lifetoolCustomizeBalloon: LifetoolCustomizeBalloon) {
        // With no adapter the request is dropped rather than saved for later.
        val adapter = adapter ?: return
        // A balloon shows only once tools are listed. Otherwise the request is saved, replacing
        // any earlier saved request, until showLifetools runs it.
        if (adapter.itemCount > 0) {
            showPromoBalloon(lifetoolCustomizeBalloon)
            pendingBalloonAction = null
        } else {
            pendingBalloonAction = {
                showPromoBalloon(lifetoolCustomizeBalloon)
                pendingBalloonAction = null
            }
        }
    }

    override fun addLifetool(
        registeredTool: Triple<Lifetool, Int?, List<Discovery.Horoscope>?>,
        shouldShowToolEditBalloon: Boolean,
        balloon: LifetoolCustomizeBalloon
    ) {
        val adapter = adapter ?: return
        val recyclerView = lifetoolModule.getLifetoolList(binding)
        val balloonView = lifetoolModule.getPromoBalloonView(binding)
        val addToolAnimation = lifetoolModule.getAnimations().addToolAnimation()
        // INVISIBLE keeps the balloon's space during the animation when the tool-edit balloon will
        // follow, and GONE removes it.
        balloonView.visibility = if (shouldShowToolEditBalloon) View.INVISIBLE else View.GONE
        // Runs in lifecycleScope, so the animation and the balloon that follows stop if the view
        // is destroyed.
        lifecycleScope.launch {
            addToolAnimation(recyclerView, adapter, registeredTool)
            if (shouldShowToolEditBalloon) {
                balloonView.showToolEdit(null)
                balloonView.isVisible = true
                clearPendingLogs()
                // The balloon log may be null, in which case nothing is logged.
                toolEditLogList = getScreen().viewLogs().balloon(balloon)
                toolEditLogList?.let { ServiceLogger2.logView(it) }
            }
        }
    }

    override fun loadForecastImage(
        imageUrl: String?,
        isError: Boolean
    ) {
        // The image is shown only when a URL exists and no error is flagged. Otherwise the view is
        // hidden.
        if (imageUrl != null && !isError) {
            binding.localInfo.forecastImage.isVisible = true
            Picasso.get().load(imageUrl).into(binding.localInfo.forecastImage)
        } else {
            binding.localInfo.forecastImage.isVisible = false
        }
    }

    override fun loadSecondaryImage(
        imageUrl: String?,
        isError: Boolean
    ) {
        if (imageUrl != null && !isError) {
            binding.localInfo.secondaryImage.isVisible = true
            Picasso.get().load(imageUrl).into(binding.localInfo.secondaryImage)
        } else {
            binding.localInfo.secondaryImage.isVisible = false
        }
    }

    override fun setBadgeVisible(isVisible: Boolean) {
        if (isVisible) {
            toolListButtonBadge.visibility = View.VISIBLE
        } else {
            toolListButtonBadge.visibility = View.GONE
        }
    }

    /**
     * The count goes to the tool adapter, not to the badge view.
     */
    override fun updateBadgeCount(count: Int) {
        adapter?.setRegisteredCount(count)
    }

    override fun setBannerVisible(isVisible: Boolean) {
        binding.homeNoticeBanner.isVisible = isVisible
    }

    override fun setHomeNoticeVisible(isVisible: Boolean) {
        binding.homeNoticeHeader.isVisible = isVisible
    }

    private fun showErrorView() {
        binding.loadingView.isVisible = false
        binding.errorView.isVisible = true
    }

    private fun hideLoadingViews() {
        binding.loadingView.isVisible = false
        binding.errorView.isVisible = false
    }

    /**
     * The home notice detail counts as visible exactly when its list view is visible.
     */
    override fun isDetailVisible(): Boolean = binding.homeNoticeList.isVisible

    override fun isBalloonVisible(): Boolean = binding.customizePromoBalloon.isVisible

    override fun showHomeNotices(homeNoticeItems: List<HomeNotice.Item>) {
        // An empty list hides the whole notice area instead of showing an empty list.
        if (homeNoticeItems.isEmpty()) {
            hideHomeNotice()
            return
        }

        homeNoticesViewModel.setHomeNoticeItems(homeNoticeItems)
        // The root width is 0 if the view has not been laid out yet.
        homeNoticesViewModel.setContainerWidth(binding.root.width)
    }

    fun hideHomeNotice() {
        // The header and banner are hidden only when the list was showing, but the list itself is
        // always hidden.
        if (isDetailVisible()) {
            setHomeNoticeVisible(false)
            setBannerVisible(false)
        }
        binding.homeNoticeList.isVisible = false
    }

    override fun showLifetools(lifetools: List<Lifetool>) {
        adapter?.setTools(lifetools)

        // Runs a saved balloon request after the tools are set, so the balloon appears once the
        // list has items.
        pendingBalloonAction?.invoke()
    }

    override fun showHoroscopes(horoscopes: List<Discovery.Horoscope>) {
        adapter?.setHoroscopes(horoscopes)
    }

    override fun updateYokumiruToolLog(lifetoolFrom: String?, lifetools: List<Lifetool>) {
        // Only tools marked as highlighted are passed to the screen, by their slk.
        getScreen().setYokumiruTools(lifetoolFrom, lifetools.filter { it.isHighlighted }.map { it.slk })
    }

    override fun showWeather(
        weather: Weather,
        todayWeatherLogParams: Map<String, String>?,
        weatherRadarLogParams: Map<String, String>?
    ) {
        // Each missing forecast value falls back to the data-unavailable string.
        binding.localInfo.let { tool ->
            tool.areaName.text = weather.areaName
            tool.locationUnregisteredLabel.isVisible = !weather.isRegistered
            weather.forecasts.let { forecasts ->
                picassoModule.loadImage(forecasts?.today?.imageUrl, tool.forecastTodayIcon)

                tool.highestTemperature.text =
                        forecasts?.today?.highestTemperature?.toString()
                                ?: resources.getString(R.string.lifetool_data_unavailable)
                tool.lowestTemperature.text =
                        forecasts?.today?.lowestTemperature?.toString()
                                ?: resources.getString(R.string.lifetool_data_unavailable)
                tool.precipitationRate.text =
                        forecasts?.today?.precipitationRate?.toString()
                                ?: resources.getString(R.string.lifetool_data_unavailable)
                // The current temperature is shown only when today's forecast exists. For example,
                // a current 20 with no today forecast shows the unavailable text.
                tool.currentTemperature.text =
                        weather.currentTemperature?.toString()
                                ?.takeIf { forecasts?.today != null }
                                ?: resources.getString(R.string.lifetool_data_unavailable)

                picassoModule.loadImage(forecasts?.tomorrow?.imageUrl, tool.forecastTomorrowIcon)
                // Replaces the held local info log with one that carries the weather parameters
                // and the badge state, and sends it at once.
                localInfoViewLogList = getScreen().viewLogs().localInfo(
                    todayWeatherLogParams,
                    weatherRadarLogParams,
                    tool.toolListButtonBadge.isVisible
                )
                ServiceLogger2.logView(localInfoViewLogList)
            }

            // The today button being clickable is the mark refreshWeatherLogs checks to tell that
            // weather is shown.
            tool.locationButton.isClickable = true
            tool.todayWeatherButton.isClickable = true
            tool.tomorrowWeatherButton.isClickable = true
        }
    }

    override fun showWeatherUnavailable() {
        binding.localInfo.let { tool ->
            tool.areaName.text = resources.getString(2131886652)
            tool.locationUnregisteredLabel.isVisible = false
            // Passes null URLs to both icon loads.
            picassoModule.loadImage(null, tool.forecastTodayIcon)
            tool.highestTemperature.text = resources.getString(R.string.lifetool_data_unavailable)
            tool.lowestTemperature.text = resources.getString(R.string.lifetool_data_unavailable)
            tool.precipitationRate.text = resources.getString(R.string.lifetool_data_unavailable)
            tool.currentTemperature.text = resources.getString(R.string.lifetool_data_unavailable)
            picassoModule.loadImage(null, tool.forecastTomorrowIcon)
            localInfoViewLogList = getScreen().viewLogs().localInfoWithoutWeather(tool.toolListButtonBadge.isVisible)
            ServiceLogger2.logView(localInfoViewLogList)

            // Turning off these three buttons also makes refreshWeatherLogs skip its work until
            // showWeather runs again. The radar and tool list buttons stay active.
            tool.locationButton.isClickable = false
            tool.todayWeatherButton.isClickable = false
            tool.tomorrowWeatherButton.isClickable = false
        }
    }

    override fun openToolSettings() {
        val activity = this@LifetoolFragment.activity ?: return
        startActivity(
            ToolSettingActivity.createIntent(
                activity,
                ToolSettingActivity.From.LIFETOOL
            )
        )
    }

    override fun openWeatherUrl(weatherUrl: String) {
        // requireContext throws if the fragment is detached.
        startActivity(BrowserIntents.createIntent(requireContext(), weatherUrl))
    }

    override fun dismissPromoBalloon() {
        lifetoolModule.getPromoBalloonView(binding).showHidden()
    }

    override fun resetPromoBalloon() {
        clearPendingLogs()
        lifetoolModule.getPromoBalloonView(binding).showDefault()
    }

    override fun hideCustomizeBalloon() {
        clearPendingLogs()
        lifetoolModule.getPromoBalloonView(binding).isVisible = false
    }

    override fun refreshLifetools() {
        // Pausing and resuming the logger restarts its view logging for this screen. The module
        // state and the notice view logs are reset alongside it.
        serviceLogger.pause()
        serviceLogger.resume()
        getScreen().updateModuleState(moduleHost.moduleState())
        homeNoticeAdapter?.resetViewLogs()
    }

    override fun refreshWeatherLogs(
        isChanged: Boolean,
        logParams: Map<String, String>?,
        weatherRadarLogParams: Map<String, String>?
    ) {
        // Works only while weather is shown and only when the caller reports a change. It rebuilds
        // the local info log, restarts logging, then resends every held log.
        if (binding.localInfo.todayWeatherButton.isClickable) {
            if (isChanged) {
                localInfoViewLogList = getScreen()
                        .viewLogs()
                        .localInfo(logParams, weatherRadarLogParams,
                                binding.localInfo.toolListButtonBadge.isVisible)
                refreshLifetools()
                sendAllLogs()
            }
        }
    }

    /**
     * Both balloon checks return false when the activity is missing or does not implement
     * HomeContentVisibility.
     */
    override fun isTabPromoBalloonShown(): Boolean =
        (activity as? HomeContentVisibility)?.isContentVisible(HomeContentVisibility.Content.TAB_PROMO_BALLOON) ?: false

    override fun isKisekaeBalloonShown(): Boolean =
        (activity as? HomeContentVisibility)?.isContentVisible(HomeContentVisibility.Content.KISEKAE_BALLOON) ?: false

    override fun isViewShown(): Boolean = isResumed

    /** The strip has no edit mode of its own: tools are edited in the tool settings. */
    override fun isEditMode(): Boolean = false

    /**
     * Any DialogFragment in the parent fragment manager counts, including dialogs this fragment
     * did not open.
     */
    override fun isDialogShown(): Boolean = parentFragmentManager.fragments.any { it is DialogFragment }

    override fun isDarkMode(): Boolean = isDarkMode(requireContext())

    /**
     * Returns false when the fragment has no context.
     */
    override fun isNetworkAvailable(): Boolean = context?.let { ClientInfoProvider.isConnected(it) } ?: false

    override fun showLoginAlert() {
        // The dialog cannot be cancelled, and its result comes back through onDialogResult under
        // REQUEST_CODE_LOGIN_ALERT.
        AlertDialogBuilder(this)
                .title(R.string.banner_home_notice_login_title)
                .message(R.string.banner_home_notice_login_message)
                .iconAttribute(android.R.attr.alertDialogIcon)
                .positiveButton(R.string.btn_login)
                .cancelable(false)
                .tag("LoginAlertDialog")
                .requestCode(REQUEST_CODE_LOGIN_ALERT)
                .show(AlertDialogFragment::class.java)
    }

    override fun openWeatherForCurrentLocation(
        lat: String?,
        lon: String?
    ) {
        val activity = requireActivity()
        // The device location is used only when coarse location permission is granted and location
        // is enabled on the device.
        if (PermissionUtils.hasPermissions(activity,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                DeviceLocationSetting.checkLocationEnabled(activity)) {
            // The listeners are tied to the activity. A null location or a failure falls back to
            // the given coordinates with moveToCurrentLocation false.
            DomainRegistry.getInstance()
                    .locationRepository
                    .getLastLocationTask()
                    .addOnSuccessListener(activity) { location: RestrictedLocation? ->
                        location?.let {
                            openWeatherScreen(
                                    activity,
                                    it.getLatitude(),
                                    it.getLongitude(),
                                    true)
                        } ?: openWeatherScreen(
                                activity,
                                lat,
                                lon,
                                false)
                    }
                    .addOnFailureListener(activity) {
                        openWeatherScreen(
                                activity,
                                lat,
                                lon,
                                false)
                    }
        } else {
            // Without permission or location services, the given coordinates are used.
            openWeatherScreen(
                    activity,
                    lat,
                    lon,
                    false)
        }
    }

    override fun showMessageBanner(message: String?, imageUrl: String?, isError: Boolean) {
        // A message and image together show the full banner with an icon. A flagged error shows
        // the unavailable text with no icon and symmetric padding. Anything else, such as a
        // message without an image, hides the banner.
        if (message != null && imageUrl != null) {
            binding.localInfo.messageBanner.let { bnr ->
                bnr.isVisible = true
                bnr.setPadding(resources.getDimensionPixelSize(R.dimen.lifetool_location_banner_horizontal_padding), 0, resources.getDimensionPixelSize(R.dimen.lifetool_location_banner_horizontal_padding_right), 0)
            }
            binding.localInfo.messageBannerIcon.let { img ->
                img.isVisible = true
                Picasso.get().load(imageUrl).placeholder(R.drawable.ic_weather_safety).into(img)
            }
            binding.localInfo.messageBannerText.text = message
        } else if (isError) {
            binding.localInfo.messageBanner.let { bnr ->
                bnr.isVisible = true
                bnr.setPadding(resources.getDimensionPixelSize(R.dimen.lifetool_location_banner_horizontal_padding_error), 0, resources.getDimensionPixelSize(R.dimen.lifetool_location_banner_horizontal_padding_error), 0)
            }
            binding.localInfo.messageBannerIcon.isVisible = false
            binding.localInfo.messageBannerText.text = getString(R.string.lifetool_data_unavailable)
        } else {
            binding.localInfo.messageBanner.isVisible = false
        }
    }

    /* -----------------------------------------------------------------------------------
     *  View callback (AbstractDialogFragment.DialogResultListener)
     * ----------------------------------------------------------------------------------- */
    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        // Results that arrive while detached are ignored. The login alert's OK starts login, and
        // every other request code goes to the tool router.
        val activity = this@LifetoolFragment.activity ?: return
        when (requestCode) {
            REQUEST_CODE_LOGIN_ALERT ->
                if (resultCode == Activity.RESULT_OK) {
                    loginService.startLogin(activity, 4, null)
                }
            else -> {
                toolRouterPresenter.handleActivityResult(
                        requestCode,
                        resultCode,
                        params
                )
            }
        }
    }

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
        val context = this@LifetoolFragment.activity ?: return
        // Only the login alert reacts to a cancel, by starting login with a different argument
        // than on OK.
        when (requestCode) {
            REQUEST_CODE_LOGIN_ALERT -> {
                loginService.startLogin(context, 0, null)
            }
        }
    }

    /* -----------------------------------------------------------------------------------
     *  Load callback
     * ----------------------------------------------------------------------------------- */
    override fun onLoadError() {
        // The tool list button still gets its highlight before the error view replaces the loading
        // view.
        showToolListTooltip()
        showErrorView()
    }

    override fun onSectionsLoaded(
            previousSectionLinks: List<String>,
            currentSectionLinks: List<String>
    ) {
        // A success entry pairs the previous section links with the current ones.
        ServiceLogger2.send(
                LifetoolScreen.SectionLinks.create(
                        true,
                        previousSectionLinks,
                        currentSectionLinks
                )
        )
    }

    override fun onSectionsFailed(currentSectionLinks: List<String>, failedSectionLink: String) {
        // A failure entry puts the current links first and the single failed link second.
        ServiceLogger2.send(
                LifetoolScreen.SectionLinks.create(
                        false,
                        currentSectionLinks,
                        listOf(failedSectionLink)
                )
        )
    }

    private fun openWeatherScreen(
            context: Context,
            lat: String?,
            lon: String?,
            moveToCurrentLocation: Boolean
    ) {
        // The location callbacks can finish after the view is gone. In that case no screen is
        // opened.
        this@LifetoolFragment.view ?: return
        startActivity(
                WeatherIntentFactory.createIntent(
                        context,
                        null,
                        lat,
                        lon,
                        moveToCurrentLocation,
                        true,
                        "lifetool"
                )
        )
    }

    /* -----------------------------------------------------------------------------------
     *  Show/Hide UI element
     * ----------------------------------------------------------------------------------- */
    private fun showPromoBalloon(balloon: LifetoolCustomizeBalloon) {
        // Shows the promotion state of the balloon view and makes it visible.
        val view = lifetoolModule.getPromoBalloonView(binding)
        view.showPromotion(balloon)
        view.isVisible = true

        // Only this balloon's log stays held. Any earlier balloon or tool-edit log is dropped
        // before the new one is kept and sent.
        clearPendingLogs()
        balloonLogList = getScreen().viewLogs().balloon(balloon)?.also {
            ServiceLogger2.logView(it)
        }
    }

    private fun applyFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        binding.localInfo.let {
            // Sizes are set in pixels as the base size times the type's scale. For example, a 30px
            // base with a 1.2 scale gives 36px.
            it.todayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, todayTextSize * fontSizeType.getScale(isTablet))
            it.todayTemperatureLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, todayTemperatureTextSize * fontSizeType.getScale(isTablet))
            it.tomorrowLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tomorrowTextSize * fontSizeType.getScale(isTablet))
            it.tomorrowTemperatureLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tomorrowTemperatureTextSize * fontSizeType.getScale(isTablet))
        }
    }

    /* -----------------------------------------------------------------------------------
     *  private utils
     * ----------------------------------------------------------------------------------- */
    private fun sendAllLogs() {
        // The local info log is always sent, and the section log is sent if one exists.
        ServiceLogger2.logView(localInfoViewLogList); sectionLogList?.apply { ServiceLogger2.logView(this) }
        // Balloon logs are resent only while the balloon view is visible.
        if (lifetoolModule.getPromoBalloonView(binding).isVisible) {
            balloonLogList?.apply { ServiceLogger2.logView(this) }
            toolEditLogList?.apply { ServiceLogger2.logView(this) }
        }
    }

    private fun clearPendingLogs() {
        balloonLogList = null
        toolEditLogList = null
    }

    private fun showToolListTooltip() {
        // When the theme manager applies, it styles the button. Otherwise the icon fades in from
        // 0.3 to full opacity over 600ms.
        if (lifetoolModule.getThemeManager().shouldApply()) {
            lifetoolModule.getThemeManager().applyTo(binding.localInfo.toolListButton)
        } else {
            binding.localInfo.toolListButtonIcon.run {
                alpha = 0.3f
                animate().alpha(1f).setDuration(600L).start()
            }
        }
    }

    /**
     * Both lookups return the parameters of the first link in the current local info log with the
     * given slk, or null if there is none.
     */
    private fun getTodayWeatherLogParams() = localInfoViewLogList.links.firstOrNull { it.slk == "wthr_td" }?.params

    private fun getWeatherRadarLogParams() = localInfoViewLogList.links.firstOrNull { it.slk == "zmrdr" }?.params

    /**
     * pos must already be 1-based. Ult logs pass their individual fields to the screen, and Custom
     * logs pass their parameter map.
     */
    private fun createHomeNoticeLog(item: HomeNotice.Item, pos: String): LinkLog {
        val log = item.log
        return when (log) {
            is HomeNotice.Log.Ult -> {
                getScreen().ultHomeNoticeLink(
                        log.slk,
                        pos,
                        log.ntcdate,
                        log.puid,
                        log.mm,
                        log.jis,
                        log.scenarioId,
                        log.offerId,
                        log.aggregateId
                )
            }
            is HomeNotice.Log.Custom -> {
                getScreen().customHomeNoticeLink(log.slk, pos, log.params)
            }
        }
    }

    /**
     * Horizontal layout manager whose horizontal scrolling is decided by [canScrollHorizontally].
     */
    private class ToggleScrollLayoutManager(
        context: Context,
        canScrollHorizontally: () -> Boolean
    ) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

        private val scrollCondition = canScrollHorizontally

        /**
         * The condition is evaluated on each call, so the answer follows the current item count
         * without replacing the layout manager.
         */
        override fun canScrollHorizontally(): Boolean = scrollCondition()
    }

    /**
     * Taken from lifetoolModule in onAttach and called when the notice list's "more" is tapped,
     * after the click is logged.
     */
    interface HomeNoticeListClickedListener {
        fun onHomeNoticeListClicked()
    }

    private companion object {

        /**
         * Separates login alert results from the dialog results forwarded to the tool router.
         */
        private const val REQUEST_CODE_LOGIN_ALERT = 111
    }
}
