package jp.co.weltalin.android.yjtop.home

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.IntentCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import butterknife.Unbinder
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.auth.LoginFrom
import jp.co.weltalin.android.yjtop.domain.model.HomeBottomTabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo
import jp.co.weltalin.android.yjtop.domain.model.flag.Emergency
import jp.co.weltalin.android.yjtop.domain.model.flag.KisekaeSync
import jp.co.weltalin.android.yjtop.domain.model.flag.LoginPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.TabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.flag.TutorialBalloonPromotion
import jp.co.weltalin.android.yjtop.home.promotion.AppealPromotionDialogFragment
import jp.co.weltalin.android.yjtop.home.tabpage.TabPageListHolder
import jp.co.weltalin.android.yjtop.review.ReviewIntroductionDialogFragment
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.tabbar.Navigator
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.ui.AlwaysControllableViewPager
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.stream2.promo.TabPromoBalloonFragment
import jp.co.weltalin.android.yjtop.stream2.all.AllFragment
import jp.co.weltalin.android.yjtop.stream2.local.LocalFragment
import jp.co.weltalin.android.yjtop.stream2.extension.ExtensionFragment
import jp.co.weltalin.android.yjtop.domain.model.StreamTabInfo
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.home.event.SearchTapEvent
import jp.co.weltalin.android.yjtop.home.view.BottomTabPromoBalloonView
import jp.co.weltalin.android.yjtop.home.domain.VoiceSearchType
import jp.co.weltalin.android.yjtop.home.view.HeaderView
import jp.co.weltalin.android.yjtop.home.view.HomeSwipeRefreshLayout
import jp.co.weltalin.android.yjtop.search.SearchActivity
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.HomeScreen
import jp.co.weltalin.android.yjtop.kisekae.KisekaeFragment
import jp.co.weltalin.android.yjtop.kisekae.KisekaeListener
import jp.co.weltalin.android.yjtop.lifetool.LifetoolFragment
import jp.co.weltalin.android.yjtop.pickup.PickupRankingFragment
import jp.co.weltalin.android.yjtop.tutorial.TutorialBalloonFragment
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.assist.AssistActivity
import jp.co.weltalin.android.yjtop.splash.DefaultSplashModule
import jp.co.weltalin.android.yjtop.splash.SplashActivity
import jp.co.weltalin.android.yjtop.stream2.StreamTabMapper
import jp.co.weltalin.android.yjtop.stream2.WebScrollable
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.android.yjtop.tabedit.TabEditActivity
import jp.co.weltalin.android.yjtop2.widget.SearchWidgetProvider
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.LocationChangedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home screen, the first bottom tab: the header (search box, window count) and the stream tabs in
 * an app bar that scrolls away, over the pager of the tabs' feeds (one fragment per [StreamTabInfo]);
 * pull to refresh, scroll-to-top, the bottom tab bar ([TabbarFragment]) and the promotion balloons.
 * Its views are bound by [HomeActivity_ViewBinding].
 */
class HomeActivity : BaseActivity(), TabbarFragment.TabListener, ScreenProvider<HomeScreen>, HomeToolbarHost,
    LifetoolListener by HomeLifetoolSource(), CrossUseListener by CrossUseService(bcookie = null, hasLineApp = false),
    ModuleHost, LifetoolFragment.HomeNoticeListClickedListener,
    ExtraContentsView, AbstractDialogFragment.DialogResultListener, KisekaeListener, HomeContentVisibility,
    StreamFragmentListener, StreamCategoryListener, AllFragment.SwitchTabbarEventListener, TabPromoBalloonListener {

    @JvmField var mHiddenImageBackground: View? = null
    @JvmField var mHiddenOverlay: ImageView? = null
    @JvmField var mSwipeRefresh: HomeSwipeRefreshLayout? = null
    @JvmField var mHomeCoordinator: CoordinatorLayout? = null
    @JvmField var mHeaderView: HeaderView? = null
    @JvmField var mViewPager: AlwaysControllableViewPager? = null
    @JvmField var mTabbar: View? = null
    @JvmField var mScrollToTop: View? = null
    @JvmField var mAppBarLayout: AppBarLayout? = null
    @JvmField var mToolbar: Toolbar? = null
    @JvmField var mTabLayout: SlidingTabLayout? = null
    @JvmField var mTabPromoBalloonView: View? = null
    @JvmField var mLifetoolBottomSeparator: View? = null
    @JvmField var mBottomTabPromoBalloon: BottomTabPromoBalloonView? = null

    private var unbinder: Unbinder? = null
    /** The server's tabs last shown (the tab promotion balloons are placed among them). */
    @Volatile private var settingTabs: List<StreamTabs.SettingTab> = emptyList()

    /** The user's tabs as kept when Home last read them (the tab editor's save drops them: Home shows the saved ones on its return). */
    @Volatile private var keptTabs: StreamTabs? = null

    /** The main region the stream tabs' pages were last picked for (the local tab's page follows it, [StreamTabMapper]). */
    @Volatile private var tabsRegion: String? = null
    private val screen = HomeScreen()
    private val disposables = CompositeDisposable()
    private val registry: DomainRegistry get() = DomainRegistry.getInstance()
    private val module: HomeModule = DefaultHomeModule()
    private val streamTabsService by lazy { module.createStreamTabsService() }
    private val viewModel: HomeViewModel by lazy { module.createHomeViewModel(this) }
    private lateinit var pagerAdapter: StreamPagerAdapter
    private lateinit var extraContentsPresenter: ExtraContentsPresenter
    private var isActivityRecreated = false

    /** Whether the header is fully shown (the app bar not scrolled up at all). */
    private var isHeaderShown = true
    private val scrollListeners = mutableListOf<ScrollBehaviorHelper.ScrollListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until the splash's start-up check has run and the terms are agreed, the splash comes first;
        // it opens Home again when it is done.
        if (DefaultSplashModule().getStartupState(this).isLoginRequired()) {
            startActivity(SplashActivity.createLaunchIntent(this, 0))
            finish()
            return
        }
        setContentView(R.layout.activity_home)
        unbinder = ButterKnife.bind(this)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.tabbar, module.createTabbarFragment())
                .replace(R.id.home_pane_emg, module.createEmgFragment())
                .replace(R.id.home_pane_personal_toplink_1st, module.createPersonalTopLink1stFragment())
                .replace(R.id.home_pane_lifetool, module.createLifetoolFragment())
                .replace(R.id.home_pane_login_panel, module.createLoginPanelFragment())
                .replace(R.id.home_pane_pickup_ranking, PickupRankingFragment())
                .replace(R.id.home_pane_brand_panel, module.createBrandPanelAdFragment())
                .replace(R.id.home_pane_tutorial_balloon, module.createTutorialBalloonFragment())
                .replace(R.id.home_pane_kisekae, module.createKisekaeFragment())
                .replace(R.id.home_pane_local_emg, module.createLocalEmgFragment())
                .add(VoiceInputFragment.newInstance(), VOICE_INPUT_TAG).commit()
        }
        mHeaderView!!.setListener(object : BaseHeaderView.Listener() {
            override fun onSearchBoxClick(keyword: String) {
                SearchActivity.startWebSearch(this@HomeActivity, "other", SearchFr.OriginService.HOME)
            }

            override fun onSearchButtonClick(keyword: String) = onSearchBoxClick(keyword)

            override fun onMicClick() {
                voiceInput()?.startVoiceInput(VoiceSearchType.HOME)
            }

            override fun onCameraClick() = CameraSearchActivity.start(this@HomeActivity, "home")
        })
        mAppBarLayout!!.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBar, offset ->
            val shown = offset == 0
            if (shown != isHeaderShown) {
                isHeaderShown = shown
                if (shown) mHeaderView!!.onVisible() else mHeaderView!!.onHidden()
            }
            scrollListeners.forEach { it.onScroll(computeScrollOffset()) }
            // Scroll-to-top is offered once the header and tabs have scrolled away.
            mScrollToTop!!.visibility =
                if (appBar.totalScrollRange > 0 && -offset >= appBar.totalScrollRange) View.VISIBLE else View.GONE
        })
        mScrollToTop!!.setOnClickListener { scrollToTop() }
        // A web page in the feed (the topics tab) pulls to refresh only from its top.
        mSwipeRefresh!!.setListener { isHeaderShown && currentWebPage()?.isWebViewScrolled() != true }
        mSwipeRefresh!!.setOnRefreshListener { refresh() }

        pagerAdapter = StreamPagerAdapter(supportFragmentManager)
        mViewPager!!.adapter = pagerAdapter
        mTabLayout!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pagerAdapter.tabs.getOrNull(position)?.let { registry.streamStateHolder.selectTab = it.category }
                // The tab promotion balloon's tab is shown: its balloon is done with.
                tabPromoBalloon()?.takeIf { it.view != null && it.getStreamCategory() == pagerAdapter.tabs.getOrNull(position)?.category }
                    ?.notifyDismissed()
            }
        })
        mTabLayout!!.setTabSettingClickListener(object : SlidingTabLayout.TabSettingClickListener {
            override fun onTabSettingClick() {
                startActivity(Intent(this@HomeActivity, TabEditActivity::class.java))
            }

            override fun onTabSelected(position: Int) = Unit
        })
        // The tabs scrolled or laid out anew: the promotion balloon's corner follows its tab.
        mTabLayout!!.setTabPositionListener { positions ->
            tabPromoBalloon()?.takeIf { it.view != null }?.let { it.updateTabPositions(positions, tabIndexOf(it.getStreamCategory())) }
        }
        loadTabs(cachedTabs())
        isActivityRecreated = savedInstanceState != null
        extraContentsPresenter = module.createExtraContentsPresenter(
            this, module.createServiceLogger(), disposables, module.createLocationService(), this
        )
        mBottomTabPromoBalloon?.setOnClickListener(object : BottomTabPromoBalloonView.BalloonClickListener {
            override fun onBodyClick() = extraContentsPresenter.onBottomTabBalloonClicked()

            override fun onCloseClick() = extraContentsPresenter.onBottomTabBalloonDismissed()
        })
    }

    private fun cachedTabs(): Single<StreamTabs> = streamTabsService.getCachedTabs().doOnSuccess { keptTabs = it }

    /** Shows the tab list of [tabs] (the default tabs when it can't be had), with the skeleton tabs merged in. */
    private fun loadTabs(tabs: Single<StreamTabs>) {
        disposables.add(
            tabs.map {
                settingTabs = it.settingTabList
                tabsRegion = mainRegion()
                StreamTabMapper.createStreamTabInfoList(it.settingTabList).ifEmpty { StreamTabMapper.defaultTabs() }
            }
                .onErrorReturn { StreamTabMapper.defaultTabs() }
                .map { streamTabsService.mergeTabs(it, StreamTabMapper::createSkeletonTabInfo, StreamTabMapper.defaultTabConfig) }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe { tabInfoList -> showTabs(tabInfoList) }
        )
    }

    private fun showTabs(tabInfoList: List<StreamTabInfo>) {
        mSwipeRefresh!!.isRefreshing = false
        if (pagerAdapter.tabs.isEmpty()) extraContentsPresenter.onTabInitialized()
        pagerAdapter.tabs = tabInfoList
        pagerAdapter.notifyDataSetChanged()
        mTabLayout!!.setViewPagerForHome(mViewPager)
        selectTab(tabInfoList)
    }

    /** Opened again (the tab bar, a tab link): a tab asked for by a link is shown. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (pagerAdapter.tabs.isNotEmpty()) selectTab(pagerAdapter.tabs)
    }

    private fun selectTab(tabInfoList: List<StreamTabInfo>) {
        val selected = viewModel.resolveSelectedTab(tabInfoList)
        mViewPager!!.setCurrentItem(tabInfoList.indexOfFirst { it.category == selected }.coerceAtLeast(0), false)
    }

    /** Pull to refresh: the parts of the home load again, the tab list from the server. */
    private fun refresh() {
        ServiceLogger2.send(HomeScreen.HomeEventFactory.homeRefreshEvent())
        EventBus.getDefault().post(RefreshEvent())
        loadExtraContents()
        loadTabs(streamTabsService.fetchTabs())
    }

    /** Back to the top: the header and tabs come back into view. */
    private fun scrollToTop() {
        mAppBarLayout!!.setExpanded(true, true)
        currentWebPage()?.scrollWebViewTo(0)
        (pagerAdapter.current as? AllFragment)?.scrollToTop()
        (pagerAdapter.current as? LocalFragment)?.scrollToTop()
        (pagerAdapter.current as? ExtensionFragment)?.scrollToTop()
    }

    private fun currentWebPage(): WebScrollable? = pagerAdapter.current?.view as? WebScrollable

    /** A feed page follows the header's scroll with [listener] until it is removed. */
    fun createScrollListener(listener: ScrollBehaviorHelper.ScrollListener) = listener.also { scrollListeners.add(it) }

    fun removeScrollListener(listener: ScrollBehaviorHelper.ScrollListener) {
        scrollListeners.remove(listener)
    }

    /** The height of the feed that is on screen below the header. */
    fun computeScrollOffset(): Float = (mHomeCoordinator!!.height - mAppBarLayout!!.bottom).toFloat()

    /** The home tab of the tab bar was tapped again. */
    override fun onTabSelected() = scrollToTop()

    /** A feed page asks for a bottom tab (the all tab's follow module, a skeleton page's `yjand://tabbar` link). */
    override fun onTabChanged(type: Int) = selectTab(type)

    override fun getScreen(): HomeScreen = screen

    /** The tool strip's notice list: the notices are listed on the assist tab. */
    override fun onHomeNoticeListClicked() = startActivity(AssistActivity.createIntent(this, null, null))

    /** The home modules shown now, as the tool strip's logs carry them (the local emergency card). */
    override fun moduleState(): Map<String, String> =
        mapOf("lemg" to if (findViewById<View>(R.id.home_pane_local_emg)?.height ?: 0 > 0) "1" else "0")

    override fun getTopOffset(): Int = mAppBarLayout?.let { it.bottom } ?: 0

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** The search box of a feed's web page (the topics tab) was tapped. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SearchTapEvent) {
        SearchActivity.startWebSearch(this, "other", SearchFr.OriginService.HOME)
    }

    override fun onResume() {
        super.onResume()
        mHeaderView?.onEnter()
        // Handed over to the splash in onCreate: nothing of Home was made.
        if (!::extraContentsPresenter.isInitialized) return
        extraContentsPresenter.onResume(pagerAdapter.tabs.isNotEmpty(), isActivityRecreated)
        isActivityRecreated = false
        loadExtraContents()
        pickTabsForRegion()
        keptTabs?.let { kept ->
            disposables.add(cachedTabs().filter { it != kept }.subscribeOn(AppSchedulers.io()).subscribe({ loadTabs(Single.just(it)) }, {}))
        }
    }

    /** The tool strip kept the account's locations anew: the local tab's page follows the main one. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LocationChangedEvent) = pickTabsForRegion()

    private fun mainRegion(): String = registry.preferenceRepositories.location().getMainRegion().code

    /** The kept main region changed since the tabs' pages were picked (the location setting, the account's locations): they are picked again. */
    private fun pickTabsForRegion() {
        if (tabsRegion != null && tabsRegion != mainRegion()) loadTabs(cachedTabs())
    }

    /** The home's promotions, balloons and version check load; the presenter shows what is due once all have answered. */
    private fun loadExtraContents() {
        extraContentsPresenter.updateReviewState()
        extraContentsPresenter.loadFlag()
        extraContentsPresenter.loadPromotions(true)
        extraContentsPresenter.recheckAppVersion()
        extraContentsPresenter.checkUnusedAppRestrictions(this)
        extraContentsPresenter.loadLifetoolBalloon()
        extraContentsPresenter.loadBottomTabBalloon()
        extraContentsPresenter.loadToolBalloon()
    }

    /**
     * The tool strip's notices loaded: it shows them, only the high-priority ones while the local emergency card is
     * shown (the flags' rule, which also waits for the top link module that Home does not hold yet).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoadEventResult) {
        if (event.matchesType(LoadEvent.Type.HOME_NOTICE) && !event.isError()) {
            lifetoolFragment?.showHomeNoticeView(moduleState()["lemg"] == "1")
        }
    }

    override fun onPause() {
        super.onPause()
        mHeaderView?.onLeave()
        if (::extraContentsPresenter.isInitialized) extraContentsPresenter.onPause()
    }

    override fun onDestroy() {
        if (::extraContentsPresenter.isInitialized) extraContentsPresenter.clearTabState()
        disposables.clear()
        unbinder?.unbind()
        super.onDestroy()
    }

    override fun onDialogResult(requestCode: Int, which: Int, params: Bundle?) {
        extraContentsPresenter.onActivityResult(requestCode, which, params)
    }

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
        extraContentsPresenter.handleHibernationResult(requestCode, params)
    }

    // ExtraContentsView: where the home's promotions show.

    override fun getFlagLoadState(): Boolean = voiceInput()?.isListening() == true

    override fun isPromotionSuppressed(): Boolean = false

    override fun isTutorialShowing(): Boolean = tutorialBalloonFragment?.isBalloonVisible() == true

    override fun isOverlayShowing(): Boolean = false

    override fun isDialogShowing(): Boolean = supportFragmentManager.fragments.any { it is DialogFragment }

    override fun isDetailShowing(): Boolean = false

    override fun canSelectStreamCategory(category: StreamCategory): Boolean = pagerAdapter.tabs.any { it.category == category }

    override fun selectStreamCategory(category: StreamCategory) {
        mViewPager!!.currentItem = pagerAdapter.tabs.indexOfFirst { it.category == category }.coerceAtLeast(0)
    }

    /** The bottom tab of [activityType] (0 home, 4 follow, 5 assist, 6 trend) opens. */
    override fun selectTab(activityType: Int) {
        val navigator = Navigator(registry.tabBarStateHolder)
        when (activityType) {
            4 -> navigator.showFollow(this)
            5 -> navigator.showAssist(this)
            6 -> navigator.showTrend(this)
        }
    }

    override fun openLink(pageListHolder: TabPageListHolder, url: String) = openUrl(url)

    override fun openUrl(url: String) = startActivity(BrowserIntents.createIntent(this, url))

    override fun setPlaceholder(placeholder: String) {
        mHeaderView?.setPlaceholder(placeholder)
    }

    override fun setBottomTabPromoBalloon(balloon: HomeBottomTabPromoBalloon?) {
        val view = mBottomTabPromoBalloon ?: return
        if (balloon == null) {
            view.hide()
            return
        }
        // The arrow points at the middle of the balloon's tab (of the four bottom tabs).
        val tabWidth = (mTabbar?.width ?: 0) / 4f
        view.showBalloon(balloon.imageUrl, balloon.message, balloon.colorType, tabWidth * (balloon.balloonPosition - 0.5f))
    }

    private val lifetoolFragment get() = supportFragmentManager.findFragmentById(R.id.home_pane_lifetool) as LifetoolFragment?

    override fun updateLifetoolCustomizeBalloon(balloon: LifetoolCustomizeBalloon?) {
        lifetoolFragment?.updateCustomizeBalloon(balloon)
    }

    override fun updateToolBalloonInfo(info: ToolBalloonInfo?) {
        lifetoolFragment?.setToolBalloonInfo(info)
    }

    /** The tool strip shows its home notices (only the high-priority ones while an emergency or a critical link shows). */
    override fun showHomeNoticeView(isOnlyHighPriority: Boolean) {
        lifetoolFragment?.showHomeNoticeView(isOnlyHighPriority)
    }

    /** An emergency: its page opens in the browser screen. */
    override fun showEmergency(emergency: Emergency) = openUrl(emergency.url)

    override fun showUpdateDialog(dialogInfo: UpdateVersionInfo.DialogInfo) {
        val builder = AlertDialogBuilder(this).tag(UPDATE_DIALOG_TAG).title(dialogInfo.title).message(dialogInfo.message)
            .requestCode(REQUEST_UPDATE_DIALOG).cancelable(dialogInfo.type != UpdateVersionInfo.DialogInfo.Type.force)
            .params(Bundle().apply { putSerializable("updateAlertDialog", dialogInfo) })
        dialogInfo.getPositiveButton().title.takeIf { it.isNotEmpty() }?.let { builder.positiveButton(it) }
        dialogInfo.getNegativeButton().title.takeIf { it.isNotEmpty() }?.let { builder.negativeButton(it) }
        dialogInfo.getNeutralButton().title.takeIf { it.isNotEmpty() }?.let { builder.neutralButton(it) }
        builder.show(AlertDialogFragment::class.java)
    }

    /** The update dialog's button opens its link (the store page, a web page); none only closes the dialog. */
    override fun onUpdateDialogAction(action: String) {
        if (action.isNotEmpty()) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action)))
    }

    /** A force update leaves no way on: the home closes. */
    override fun onForceUpdate() = finish()

    override fun showRestrictHibernationDialog() {
        if (supportFragmentManager.findFragmentByTag(HIBERNATION_DIALOG_TAG) != null) return
        RestrictHibernationDialogFragment().apply { arguments = Bundle().apply { putInt("request_code", REQUEST_HIBERNATION_DIALOG) } }
            .show(supportFragmentManager, HIBERNATION_DIALOG_TAG)
    }

    /** The user agreed: the system's setting of the app's unused-app restrictions opens. */
    override fun onRestrictHibernationAccepted() =
        startActivity(IntentCompat.createManageUnusedAppRestrictionsIntent(this, packageName))

    private val tutorialBalloonFragment get() = supportFragmentManager.findFragmentById(R.id.home_pane_tutorial_balloon) as TutorialBalloonFragment?

    /** The served tutorial balloon of the user's day since install (once a start; up to three starts). */
    override fun showTutorialBalloon(promotion: TutorialBalloonPromotion) {
        promotion.getTutorialBalloon()?.let { tutorialBalloonFragment?.presentBalloon(it) }
    }

    override fun showReviewDialog() = ReviewIntroductionDialogFragment.show(supportFragmentManager)

    /** The sign-in is no longer valid (Y!mobile or tool authentication error): the sign-in screen opens. */
    override fun showReLoginPromotion() = registry.loginService.startLogin(this, REQUEST_LOGIN_PROMOTION, null)

    /** The sign-in SDK's zero-tap sign-in with the device's account. */
    override fun showZeroTapLoginPromotion() = registry.loginService.startNativeLogin(this, REQUEST_LOGIN_PROMOTION, null)

    /** The sign-in SDK's promotion screen, with the served image, words and colours. */
    override fun showLoginPromotion(promotion: LoginPromotion) {
        promotion.loginPromotionInfo?.let { registry.loginService.startPromotion(this, REQUEST_LOGIN_PROMOTION, it) }
    }

    private val kisekaeFragment get() = supportFragmentManager.findFragmentById(R.id.home_pane_kisekae) as KisekaeFragment?

    /** The promotions reached the theme: its balloon is checked (none while an emergency or a tutorial blocks it), then it reports loaded. */
    override fun showKisekaeSync(promotion: KisekaeSync) {
        kisekaeFragment?.setStateFlags(promotion.blockBalloon, true, false)
    }

    override fun onKisekaeStarted() = Unit

    override fun onKisekaeCanceled() = Unit

    /** A theme was taken: the tab bar takes its look. */
    override fun onKisekaeUpdated() {
        (supportFragmentManager.findFragmentById(R.id.tabbar) as TabbarFragment?)?.applyTabTint()
    }

    /** Home's feed shows: the activity is in front. */
    fun isHomeTabVisible(): Boolean = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)

    override fun isContentVisible(content: HomeContentVisibility.Content): Boolean =
        content == HomeContentVisibility.Content.KISEKAE_BALLOON && kisekaeFragment?.isBalloonVisible == true

    /** The flag changed the skeleton tabs (kept by the tab update): the tab list is shown again with them. */
    override fun showTabUpdate() = loadTabs(cachedTabs())

    /** The served tab promotion balloons: the balloon fragment shows the first one due, its corner on its tab. */
    override fun showTabPromoBalloon(promotion: TabPromoBalloon) {
        val container = mTabPromoBalloonView ?: return
        val fragment = tabPromoBalloon() ?: (module.createTabPromoBalloonFragment() as TabPromoBalloonFragment).also {
            supportFragmentManager.beginTransaction().replace(R.id.home_tab_promo_baloon, it).commitNow()
        }
        container.visibility = View.VISIBLE
        fragment.setInfoIndexList(viewModel.makeTabPromoBalloonInfoList(promotion.infoList, settingTabs), mTabLayout!!.tabPositions)
    }

    override fun onTabPromoBalloonClicked(category: StreamCategory) = selectCategory(category)

    private fun voiceInput() = supportFragmentManager.findFragmentByTag(VOICE_INPUT_TAG) as? VoiceInputFragment

    private fun tabPromoBalloon() = supportFragmentManager.findFragmentById(R.id.home_tab_promo_baloon) as? TabPromoBalloonFragment

    /** The index of [category]'s tab; a tab not in the list: the tab editor's entry after the last tab. */
    private fun tabIndexOf(category: StreamCategory?): Int =
        pagerAdapter.tabs.indexOfFirst { it.category == category }.takeIf { it >= 0 } ?: pagerAdapter.tabs.size

    /** The search widget promotion: its positive button asks the launcher to pin the search widget. */
    override fun showSearchPinWidgetPromotion() = WidgetPromotionDialogFragment.show(supportFragmentManager) {
        getSystemService(AppWidgetManager::class.java)?.requestPinAppWidget(ComponentName(this, SearchWidgetProvider::class.java), null, null)
    }

    override fun showSearchShortcutPromotion() = Unit

    /** The browser-sync promotion's screen is not in the tree: its turn is taken once, so the promotions after it come. */
    override fun showBrowserSyncPromotion(loginFrom: LoginFrom) = extraContentsPresenter.onLoginFromChanged(LoginFrom.NOT_LOGGED_IN)

    /** The appeal promotion's dialog (once per promotion); its picture opens [url]. */
    override fun showAppealPromotion(promotionName: String, url: String) {
        registry.preferenceRepositories.home().setPromotionShown(promotionName)
        AppealPromotionDialogFragment.show(supportFragmentManager, promotionName, url)
    }

    /** The all tab's second-level links and topics headlines, from the API (an error is handed on as the answer). */
    override fun topLink2nd(): Single<Response<TopLink2ndList>> =
        registry.apiRepository.getTopLink2ndList(registry.screenSizeService.isTablet()).map { Response(it) }.onErrorReturn { Response(it) }

    override fun topics(): Single<Response<TopicsHeadLine>> =
        registry.apiRepository.getTopicsHeadLine(registry.screenSizeService.isTablet()).map { Response(it, it.timeStamp) }.onErrorReturn { Response(it) }

    /** A feed page shows the tab of [category] (when the tab list has it). */
    override fun selectCategory(category: StreamCategory) {
        pagerAdapter.tabs.indexOfFirst { it.category == category }.takeIf { it >= 0 }?.let { mViewPager!!.currentItem = it }
    }

    override fun onSwitchTabbar() {
        mTabbar?.visibility = View.VISIBLE
    }

    /** The pager's pages: one fragment per stream tab, made from its class and arguments. */
    private inner class StreamPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        var tabs: List<StreamTabInfo> = emptyList()

        /** The page on screen. */
        var current: Fragment? = null

        override fun setPrimaryItem(container: android.view.ViewGroup, position: Int, item: Any) {
            super.setPrimaryItem(container, position, item)
            current = item as Fragment
        }

        override fun getCount(): Int = tabs.size

        override fun getItem(position: Int): Fragment = tabs[position].let { tab ->
            supportFragmentManager.fragmentFactory.instantiate(classLoader, tab.fragmentClass.name).apply { arguments = tab.args }
        }

        override fun getPageTitle(position: Int): CharSequence = tabs[position].title

        // A new tab list may order the tabs otherwise: every page is made again.
        override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE
    }

    companion object {
        /** Home opens with nothing particular to show. */
        const val LAUNCH_OPTION_NONE = 0
        const val EXTRA_LAUNCH_OPTION = "launch_option"
        private const val REQUEST_UPDATE_DIALOG = 311
        private const val UPDATE_DIALOG_TAG = "update_dialog"
        private const val REQUEST_HIBERNATION_DIALOG = 312
        private const val REQUEST_LOGIN_PROMOTION = 313
        private const val HIBERNATION_DIALOG_TAG = "restrict_hibernation_dialog"
        private const val VOICE_INPUT_TAG = "voice_input"

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, launchOption: Int = LAUNCH_OPTION_NONE): Intent =
            Intent(context, HomeActivity::class.java).putExtra(EXTRA_LAUNCH_OPTION, launchOption)

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(createIntent(activity))
        }

        /** Goes back to the home screen showing the tab of [category] (once; when the tab list has it). */
        @JvmStatic
        fun startWithCategory(activity: Activity, category: StreamCategory) {
            DomainRegistry.getInstance().streamStateHolder.linkToCategory = category
            startClearTop(activity)
        }

        /** Goes back to the home screen already in the task, closing the screens above it. */
        @JvmStatic
        fun startClearTop(activity: Activity) {
            activity.startActivity(
                createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }
}
