/*
 * Hosts the All stream tab. The fragment builds a RecyclerView on a two-span grid, fills it
 * through an AllAdapter, and lets an AllPresenterInterface decide what to load. It implements
 * AllView, so the presenter can push data into the adapter and ask it to open other screens.
 * Collaborators come from an AllFragmentModule in onAttach and onCreate, and onCreateView relies
 * on the adapter that onCreate made. onResume registers with EventBus and loads when the fragment
 * is on screen, and onPause unregisters and pauses both adapter and presenter.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.follow.ThemeDetailActivity
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import jp.co.weltalin.android.yjtop.stream2.FeedItemDecoration
import jp.co.weltalin.android.yjtop.stream2.SeparatorDecoration
import jp.co.weltalin.android.yjtop.stream2.VisibilityChecker
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollGridLayoutManager
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.CampaignList
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.home.StreamCategoryListener
import jp.co.weltalin.android.yjtop.home.StreamTabSource
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.shannon.DetailVideo
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.pacific.TimeLogHolder
import jp.co.weltalin.android.yjtop.pacific.TopicsDetailActivity
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.android.yjtop.tabedit.TabEditActivity
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.video.VideoPlayerView
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory
import jp.co.weltalin.android.yjtop.domain.auth.LoginStateEvent
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import org.greenrobot.eventbus.ThreadMode
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.video.VideoAdData
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class AllFragment : Fragment(), AllView, ScreenProvider<AllScreen> {
    /**
     * Returns the screen held by the logger created in onAttach, so calling it before attach hits
     * an uninitialized lateinit property.
     */
    override fun getScreen(): AllScreen = serviceLogger.screen

    /**
     * Reads the fragment's visibility hint, which setUserVisibleHint updates; the refresh event
     * handler and onCreate read the same hint directly.
     */
    override val isUserVisible: Boolean
        get() = userVisibleHint

    /**
     * Comes from a resource, so it can differ per device configuration; isSingleColumn treats the
     * value 1 as single-column, and screenCount returns this same number.
     */
    override val spanCount: Int
        get() = resources.getInteger(R.integer.grid_span_count_2)

    /**
     * False until onAttach has obtained a home controller from the module, and false whenever the
     * module returned null.
     */
    override val isTabVisible: Boolean
        get() = if (homeController == null) false else homeController!!.isTabVisible

    /**
     * Collects the video players among the children the layout manager currently holds, which are
     * the attached rows rather than every adapter item. For example, ten attached rows with two
     * VideoPlayerView children give a list of two. The list is empty before onCreateView and after
     * onDestroyView has cleared the view.
     */
    override val videoViews: List<VideoPlayerView>
        get() {
            val videoViews: MutableList<VideoPlayerView> = ArrayList()
            if (recyclerView == null) {
                return videoViews
            }

            // A RecyclerView without a layout manager also yields an empty list.
            val layoutManager = recyclerView!!.layoutManager ?: return videoViews

            val childCount = layoutManager.childCount
            for (i in 0 until childCount) {
                val child = layoutManager.getChildAt(i)

                if (child is VideoPlayerView) {
                    videoViews.add(child)
                }
            }

            return videoViews
        }

    /**
     * Taken from the registry when the fragment object is constructed, and used for tablet checks
     * while building the view.
     */
    private val screenSizeService: ScreenSizeService = DomainRegistry.getInstance().screenSizeService

    /**
     * Supplies every collaborator the fragment uses; replacing it only takes effect if done before
     * onAttach and onCreate read from it.
     */
    private var fragmentModule: AllFragmentModule = DefaultAllFragmentModule()
    /**
     * Set in onAttach from the attached context; switchToTabbar forwards to it.
     */
    private lateinit var switchTabbarEventListener: SwitchTabbarEventListener

    /**
     * Created and bound to this fragment in onAttach, then handed to the presenter in onCreate.
     */
    private lateinit var serviceLogger: ServiceLogger2<AllScreen>
    /**
     * Created by presenter.createAdapter in onCreate and attached to each RecyclerView that
     * onCreateView builds afterwards.
     */
    private lateinit var adapter: AllAdapter
    private lateinit var urlHandler: UrlHandler

    /**
     * Non-null only from onCreateView until onDestroyView clears it; every reader null-checks it.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Created once in onCreate with this fragment as its view; the lifecycle methods below send it
     * load, pause, resume and destroy calls.
     */
    private lateinit var presenter: AllPresenterInterface
    /**
     * Nullable because the module may return no home listener for the context; onDestroyView
     * passes it to the presenter.
     */
    private var homeController: StreamTabSource? = null

    companion object {
        // Set in onPause and cleared in onResume; the destroy callbacks only tear down after a pause.
        private var isResume = false
        /**
         * The key used both to read and to clear the refresh flag in StreamStateHolder.
         */
        private val allCategory = StreamCategory.All
    }

    /**
     * Delivered only while registered, between onResume and onPause. A refresh is ignored while
     * the tab is hidden; otherwise it loads with the first flag true, the value onResume passes
     * when the stream state asks for a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        if (!userVisibleHint) return
        presenter.load(true, false)
    }

    /**
     * Only a change to the logged-in state reaches the presenter; logout events are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginStateEvent) {
        if (event.isLoggedIn) {
            presenter.onLoggedIn()
        }
    }

    /**
     * Runs before onCreate, which needs serviceLogger initialized; the logger is bound to this
     * fragment before the presenter receives it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeController = fragmentModule.provideHomeListener(context)
        switchTabbarEventListener = fragmentModule.provideFragmentCallback(context)
        serviceLogger = fragmentModule.createScreenLogger()
        serviceLogger.bind(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With retainInstance set, this object, and with it the presenter and adapter, survives
        // configuration changes, so onCreate is not repeated while views are rebuilt.
        retainInstance = true

        presenter = fragmentModule.createPresenter(this, serviceLogger, requireContext())
        // The presenter learns the current visibility before it creates the adapter.
        presenter.setUserVisible(userVisibleHint)
        adapter = presenter.createAdapter()

        urlHandler = fragmentModule.provideUrlHandler(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Layout flags are pushed into the adapter before the view binds it: compact rows on
        // phones, single column when the span resource is 1.
        adapter.setCompactLayout(!screenSizeService.isTablet)
        adapter.setSingleColumn(isSingleColumn())

        // The layout's root must be a RecyclerView, or the cast throws.
        val view: RecyclerView = inflater.inflate(R.layout.fragment_all, container, false) as RecyclerView

        // Without an item animator, bulk changes such as notifyDataSetChanged redraw with no
        // animation.
        view.itemAnimator = null
        view.setHasFixedSize(true)
        view.addItemDecoration(
            AllFragmentItemDecoration(
                requireContext(),
                screenSizeService.isTablet
            )
        )
        KisekaeSettings.getInstance().applyTo(view)

        // The grid always has two spans; AllSpanSizeLookup lets each item take one or both of
        // them.
        val gridLayoutManager = CustomSmoothScrollGridLayoutManager(requireContext(), 2)
        gridLayoutManager.spanSizeLookup = AllSpanSizeLookup(adapter)
        view.layoutManager = gridLayoutManager

        // Decorations run in the order they are added, so this one is applied after
        // AllFragmentItemDecoration.
        view.addItemDecoration(FeedItemDecoration(requireContext()))

        view.adapter = adapter
        // Keeping the reference lets videoViews, scrollToTop and onQuriosityUpdated reach the
        // list.
        recyclerView = view

        return recyclerView
    }

    override fun onDestroy() {
        // In the logged branch the presenter is not destroyed, so whatever it holds stays alive.
        if (!isResume) {
            ErrorLogger.log("abnormal lifecycle: AllFlagment.onDestroy")
            super.onDestroy()
            return
        }

        presenter.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The superclass runs first here, unlike in onDestroy.
        super.onDestroyView()
        if (!isResume) {
            ErrorLogger.log("abnormal lifecycle: AllFlagment.onDestroyView")
            return
        }

        // Stops any playing video through the home controller and time log before the view is
        // dropped.
        presenter.stopVideoIfNeeded(homeController, TimeLogHolder.instance())

        // Detaching the adapter removes the RecyclerView's observer from the adapter, so the
        // reused adapter stops referring to the discarded view.
        recyclerView?.adapter = null
        recyclerView = null
    }

    override fun onPause() {
        // The flag is set before anything else, so a destroy that follows this pause tears down.
        // Unregistering next stops refresh and login events while paused.
        isResume = true
        EventBus.getDefault().unregister(this)
        super.onPause()
        adapter.onPause()
        presenter.onPause()

        // An open dislike dialog is removed on pause; the removal is skipped when the dialog is no
        // longer added.
        @Suppress("DEPRECATION")
        childFragmentManager.findFragmentByTag("DislikeDialogFragment")?.run {
            if (isAdded) this@AllFragment.childFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    override fun onResume() {
        isResume = false
        super.onResume()
        adapter.onResume()
        // The user's saved font size applies only when the system font scale is exactly 1.0; any
        // other scale forces DEFAULT. For example, a scale of 1.15 with a saved large size yields
        // DEFAULT.
        val size = if (resources.configuration.fontScale == 1.0f) {
            DomainRegistry.getInstance().preferenceRepositories.setting().getFontSizeType()
        } else {
            FontSizeType.DEFAULT
        }
        // The adapter is fully rebound only when the size actually changed.
        if (adapter.fontSize != size) {
            adapter.updateFontSize(
                size,
                DomainRegistry.getInstance().screenSizeService.isTablet
            )
            adapter.notifyDataSetChanged()
        }
        presenter.onResume()

        // When the fragment is not on screen, it still registers for events but skips the load and
        // leaves the refresh flag set for a later visible resume.
        if (!VisibilityChecker.isVisibleOnScreen(this)) {
            EventBus.getDefault().register(this)
            return
        }

        // The flag is read, used for the load, then cleared, so a pending refresh request is
        // consumed by exactly one visible resume.
        val streamStateHolder: StreamStateHolder = fragmentModule.provideStreamStateHolder()
        val needsRefresh = streamStateHolder.needsRefresh(allCategory)
        presenter.load(needsRefresh, false)

        streamStateHolder.setNeedsRefresh(allCategory, false)
        EventBus.getDefault().register(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 500 is the request code that both article detail launches use, so only their results
        // reach the presenter.
        if (requestCode == 500) {
            presenter.onDetailVideoResult(data)
        }
    }

    override fun setBannerShown(didShow: Boolean) {
        adapter.setBannerShown(didShow)
    }

    override fun openLoginScreen() {
        // Does nothing without an activity.
        val activity = activity ?: return
        fragmentModule.provideLoginService().startLogin(activity, 13, null)
    }

    override fun openUrl(url: String) {
        // Opens the URL without recording it as visited.
        openArticle(url, false)
    }

    override fun openArticle(url: String, shouldAddVisitedList: Boolean, shannonId: String?) {
        val activity = activity ?: return
        // The URL is recorded as visited before the browser starts, so rows bound later can show
        // it as read.
        if (shouldAddVisitedList) {
            VisitedList.getInstance().add(VisitedList.toKey(url))
        }

        @Suppress("DEPRECATION")
        val intent = if (shannonId == null) {
            BrowserIntents.createIntent(activity, url)
        } else {
            BrowserIntents.createIntent(activity, url)
        }
        startActivity(intent)
    }

    override fun handleUrl(url: String) {
        // The URL handler gets the first chance. When it declines or throws UrlHandleException,
        // the URL opens in the browser and is marked visited; other exceptions propagate.
        try {
            val handled = urlHandler.handleUrl(url)
            if (!handled) {
                openArticle(url, true)
            }
        } catch (e: UrlHandler.UrlHandleException) {
            openArticle(url, true)
        }
    }

    override fun isAdapterEmpty(): Boolean {
        return adapter.isEmpty
    }

    override fun resetStream() {
        adapter.reset()
    }

    override fun reload() {
        adapter.reload()
    }

    override fun isLoadingMore(): Boolean {
        return adapter.isLoadingMore
    }

    override fun setTopLinks(list: List<TopLink>?) {
        adapter.setTopLinks(list)
    }

    override fun setFooterType(footerViewType: Int) {
        adapter.setFooterViewType(footerViewType)
    }

    override fun setLoadError(isError: Boolean) {
        adapter.setLoadError(isError)
    }

    override fun setRefreshError(isError: Boolean) {
        adapter.setRefreshError(isError)
    }

    override fun setGoogleAds(googleAdList: List<GoogleAd>?) {
        adapter.setGoogleAds(googleAdList)
    }

    override fun setAds(ydnList: List<AdData>) {
        adapter.setYdnAds(ydnList)
    }

    override fun openSearchTheme(themeId: String) {
        val activity = activity ?: return
        startActivity(ThemeDetailActivity.createIntent(activity, themeId))
    }

    override fun setCampaigns(campaignList: CampaignList?) {
        adapter.setCampaigns(campaignList)
    }

    /**
     * Shown on the parent fragment manager, not the child manager that the dislike dialog uses.
     */
    override fun showShareMenu(title: String, url: String, cpName: String?) {
        ContextMenuDialogFragment.newInstance(ContextMenuDialogFragment.NewsShareData(title, url, cpName))
            .show(parentFragmentManager, "ContextMenuDialogFragment")
    }

    override fun setStbCoupon(stb1Coupon: StbCoupon?) {
        adapter.setStb1Coupon(stb1Coupon)
    }

    override fun setStbXreco(stb1Xreco: StbXreco?) {
        adapter.setStb1Xreco(stb1Xreco)
    }

    override fun setSecondStbCoupon(stb2Coupon: StbCoupon?) {
        adapter.setStb2Coupon(stb2Coupon)
    }

    override fun setSecondStbXreco(stb2Xreco: StbXreco?) {
        adapter.setStb2Xreco(stb2Xreco)
    }

    override fun setArticles(articles: List<QuriosityArticle>?) {
        adapter.setQuriosityArticles(articles)
    }

    override fun setDigests(digests: List<QuriosityDigest>?) {
        adapter.setQuriosityDigests(digests)
    }

    override fun setStbReplacementAds(stb1List: List<AdData>?) {
        adapter.setStb1Ads(stb1List)
    }

    override fun setSlotVariationAds(userVariationAdList: List<AdData>?) {
        adapter.setUserVariationAds(userVariationAdList)
    }

    override fun setSwipeBackAds(swipeBackAdList: List<AdData>?) {
        adapter.setSwipeBackAds(swipeBackAdList)
    }

    override fun setTopicsAds(topicsAdList: List<AdData>?) {
        adapter.setTopicsAds(topicsAdList)
    }

    override fun setTopics(topics: TopicsHeadLine?) {
        adapter.setTopicsHeadLine(topics)
    }

    override fun openTopicsDetail(headLineId: String, headlineShareUrl: String) {
        // The visited key here is the headline id, and the origin value marks the detail screen as
        // opened from topics.
        VisitedList.getInstance().add(VisitedList.toKey(headLineId))
        startActivity(TopicsDetailActivity.createIntent(requireContext(), headLineId, headlineShareUrl, StayingTimeLog.Origin.TOPICS.value))
    }

    override fun setFollowStock(followStock: FollowStock?) {
        adapter.setFollowStock(followStock)
    }

    override fun setTrendRanking(trendRanking: TrendRanking?) {
        adapter.setTrendRanking(trendRanking)
        // Unlike the neighbouring setters, this one also calls adapter.reload right after setting
        // the data.
        adapter.reload()
    }

    override fun showAdMuteMenu(data: VideoAdData, muteText: String) {
        adapter.muteItem(data, muteText)
    }

    override fun setTabAppeal(info: TabAppealInfo?) {
        adapter.setTabAppeal(info)
    }

    override fun selectCategory(category: StreamCategory) {
        val activity = activity
        // Does nothing unless the host activity implements StreamCategoryListener, including when
        // the fragment is detached and activity is null.
        val listener = if (activity is StreamCategoryListener) activity else null
        listener?.selectCategory(category)
    }

    override fun selectTab(tab: Int) {
        val activity = activity
        // Likewise does nothing unless the activity is a TabbarFragment.TabListener.
        val listener = if (activity is TabbarFragment.TabListener) activity else null
        listener?.onTabChanged(tab)
    }

    override fun switchToTabbar() {
        switchTabbarEventListener.onSwitchTabbar()
    }

    override val isAdapterHasItems: Boolean
        get() = adapter.hasItems()

    override fun setAutoPlayEnabled(isAutoPlay: Boolean) {
        adapter.setAutoPlay(isAutoPlay)
    }

    override fun scrollToTop() {
        // Skipped when detached; the smooth scroll is run by the custom grid layout manager set in
        // onCreateView.
        activity ?: return
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun removeItem(contentId: String?) {
        adapter.removeItem(contentId)
    }

    override fun openLocationUrl(uri: Uri?, lat: String?, lon: String?) {
        val activity = activity ?: return
        // Only the layer query parameter of the URI is passed on; a null URI gives a null layer.
        val layer = uri?.getQueryParameter("layer")
        @Suppress("DEPRECATION")
        startActivity(WeatherIntentFactory.createIntent(activity, layer, lat, lon, false, true, "promo_xuse"))
    }

    override fun openCameraSearch(fr: String) {
        val activity = activity ?: return
        CameraSearchActivity.start(activity, fr)
    }

    fun openSearchTheme() {
        val activity = activity ?: return
        // Not an AllView override; it starts the activity by its class name instead of through a
        // factory method.
        startActivity(Intent().setClassName(activity, "jp.co.weltalin.android.yjtop.follow.SearchThemeActivity"))
    }

    override fun trackView(view: View) {
        // Applies the KisekaeSettings theme to the given view, the same call onCreateView makes on
        // the RecyclerView.
        KisekaeSettings.getInstance().applyTo(view)
    }

    override fun openArticleDetail(url: String, contentId: String, serviceId: String, startFrom: String, video: DetailVideo?, quriosityBucketList: List<String>?) {
        val context = context ?: return

        // Marks the URL visited, then starts the detail screen for a result with request code 500,
        // so onActivityResult can pass the returned data to the presenter. The flag after
        // startFrom is true exactly when a video is given.
        VisitedList.getInstance().add(VisitedList.toKey(url))

        startActivityForResult(
            ArticleDetailActivity.createIntent(
                context,
                contentId,
                serviceId,
                "",
                startFrom,
                video != null,
                video
            ),
            500
        )
    }

    override fun openOptimizedArticle(url: String, contentId: String, serviceId: String, startFrom: String) {
        val context = context ?: return

        VisitedList.getInstance().add(VisitedList.toKey(url))

        // Same launch as openArticleDetail, but with that flag forced to true and no video.
        startActivityForResult(
                ArticleDetailActivity.createIntent(
                        context,
                        contentId,
                        serviceId,
                        "",
                        startFrom,
                        true,
                        null
                ),
                500
        )
    }

    override fun notifyUpdated(isUpdatedQuriosity: Boolean) {
        adapter.setQuriosityUpdated(isUpdatedQuriosity)
    }

    override fun openTabEdit(guideTabId: String?) {
        val activity = activity ?: return
        startActivity(TabEditActivity.createIntent(activity, null, guideTabId))
    }

    override fun stopLoading() {
        adapter.stopLoading()
    }

    override fun scrollToLastItem() {
        // Rebinds only the item at the last adapter position, for example position 9 of ten items;
        // it does not scroll.
        adapter.notifyItemChanged(adapter.itemCount - 1)
    }

    /**
     * Forwards the disliked item to the adapter of the given fragment.
     */
    private fun onDislikeResult(fragment: AllFragment, item: QuriosityItem, requestKey: String, result: Bundle) = fragment.adapter.onDislike(item)

    override fun showDislikeMenu(index: Int, item: QuriosityItem) {
        // Returns when the fragment is detached or a dialog with this tag is already showing, so
        // dialogs never stack.
        if (!isAdded) return
        if (childFragmentManager.findFragmentByTag("DislikeDialogFragment") != null) return
        @Suppress("DEPRECATION")
        childFragmentManager.setFragmentResultListener("DislikeDialogFragment_request_code", viewLifecycleOwner) { requestKey, result ->
            onDislikeResult(this, item, requestKey, result)
        }

        val fragment = DislikeDialogFragment.newInstance(index, item)
        fragment.show(childFragmentManager, "DislikeDialogFragment")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Returns while the fragment is not added, when the adapter and presenter may still be
        // uninitialized.
        if (!isAdded) return

        adapter.onVisibilityChanged()

        if (VisibilityChecker.wasVisible(this)) {
            presenter.load(false, false)
        }

        // The presenter learns the new visibility only after the optional load, so that load runs
        // under the previous value.
        presenter.setUserVisible(isVisibleToUser)
    }

    override fun prepareUpdate() {
        adapter.stopLoading()
    }

    override fun setTopicsError(isError: Boolean) {
        // Topics errors reuse the adapter's general load-error flag.
        adapter.setLoadError(isError)
    }

    override fun setEndOfList(isEnd: Boolean) {
        adapter.setRefreshError(false)
    }

    override fun setSwipeBackAdLoaded(isLoaded: Boolean) {
        // Swipe-back ad loading is mapped onto the banner-shown flag.
        adapter.setBannerShown(isLoaded)
    }

    override fun clearSwipeBackAds() {
        adapter.setSwipeBackAds(null)
    }

    /** A new stream starts at its top. */
    override fun onQuriosityUpdated() {
        recyclerView?.scrollToPosition(0)
    }

    override fun removeDislikedContents() {
        adapter.removeDislikedContents()
    }

    override fun hasFollowModule(): Boolean = adapter.hasFollowModule()

    /**
     * Same resource value as spanCount.
     */
    override fun screenCount(): Int = spanCount

    override fun isAdEnabled(): Boolean = true

    /**
     * Ad loads are skipped once the fragment is no longer added.
     */
    override fun shouldSkipAdLoad(): Boolean = !isAdded

    override fun isSwipeBackAdEnabled(): Boolean = false

    override fun openBrowser(url: String, shouldAddVisitedList: Boolean) {
        openArticle(url, shouldAddVisitedList)
    }

    override fun openDetailArticle(url: String, contentId: String, serviceId: String, startFrom: String, video: DetailVideo?) {
        openArticleDetail(url, contentId, serviceId, startFrom, video, null)
    }

    override fun openTopicsList() {
        selectCategory(StreamCategory.Topics)
    }

    override fun openFollowStock() {
        // Delegates to selectTab, so nothing happens unless the activity is a
        // TabbarFragment.TabListener.
        selectTab(4)
    }

    override fun openSearchThemeDetail(url: String) {
        openBrowser(url, true)
    }

    override fun openExternalApp(url: String) {
        try {
            // Any installed app registered for the URI may handle it. When none is,
            // ActivityNotFoundException leads to the in-app browser instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: android.content.ActivityNotFoundException) {
            openBrowser(url)
        }
    }

    override fun openSetting(type: Int) {
        val activity = activity ?: return
        startActivity(SettingActivity.createIntent(activity, type))
    }

    override fun openCampaignUrl(url: String) {
        openBrowser(url, true)
    }

    /** The row of an opened article shows it as read. */
    override fun markAsRead(contentId: String) {
        // Keyed by content id here, while the open methods key by URL. The whole list is rebound
        // because no row position is known.
        VisitedList.getInstance().add(VisitedList.toKey(contentId))
        adapter.notifyDataSetChanged()
    }

    override fun showTooltip(view: View) {
        // Gives long-press haptic feedback on the given view.
        view.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
    }

    override fun showTabUnavailable(tabId: String?) {
        // Sends the user to tab editing with the unavailable tab as the guide.
        openTabEdit(tabId)
    }

    override fun switchTab(category: StreamCategory) {
        selectCategory(category)
    }

    override val fragment: Fragment
        get() = this

    private fun isSingleColumn(): Boolean {
        // Drives the adapter's single-column mode set in onCreateView.
        return resources.getInteger(R.integer.grid_span_count_2) == 1
    }

    /**
     * Implemented by whatever the module resolves from the context in onAttach.
     */
    interface SwitchTabbarEventListener {
        fun onSwitchTabbar()
    }

    /**
     * A position the adapter reports as single span takes one of the two grid columns, so two such
     * items share a row; any other item spans both.
     */
    private class AllSpanSizeLookup(private val adapter: AllAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (adapter.isSingleSpan(position)) {
                1
            } else {
                2
            }
        }
    }

    /**
     * Returns fixed separator values to SeparatorDecoration, whatever the item position.
     */
    class AllFragmentItemDecoration(context: Context?, isTablet: Boolean) : SeparatorDecoration(context, isTablet) {
        override fun getSeparatorTop(): Int {
            return 40
        }

        override fun getSeparatorBottom(): Int {
            return 41
        }
    }
}
