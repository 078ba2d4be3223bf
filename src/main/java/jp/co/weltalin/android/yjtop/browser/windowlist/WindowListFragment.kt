/*
 * Shows the browser's open windows as a swipeable list, with shortcut tiles above it and buttons
 * that open a new window, close all windows or open favorites. The hosting activity must be a
 * BrowserActivityConnector; the presenter supplies the services, the tracker and the parent
 * callbacks. onCreateView builds the window service and adapter before setupList wires the views,
 * and onConfigurationChanged repeats that wiring on a freshly inflated layout. Bookmarks load on
 * resume and fill the tiles. Closing, selecting or opening a window ends in dismiss, which removes
 * this fragment without a transition.
 */
package jp.co.weltalin.android.yjtop.browser.windowlist

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.commonbrowser.Tab
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkRepository
import jp.co.weltalin.android.yjtop.application.browser.WindowListService
import jp.co.weltalin.android.yjtop.browser.BrowserActivityConnector
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.BrowserNavibarFragment
import jp.co.weltalin.android.yjtop.domain.model.Bookmark
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.TrackingEvents
import kotlin.math.pow
import kotlin.math.sqrt

class WindowListFragment : Fragment() {
    interface Callback {
        fun onWindowListClosed()
        fun onWindowsChanged()
        fun onWindowSelected(tabId: Long?)
    }

    /**
     * One shortcut tile: icon resource, label, target URL and an optional defaultType that is sent
     * with its impression and click events. Equality and hashing cover all four fields, with a
     * null defaultType hashing as 0.
     */
    internal class ShortcutItem(val icon: Int, val text: String, val url: String, val defaultType: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShortcutItem) return false

            if (icon != other.icon) return false
            if (text != other.text) return false
            if (url != other.url) return false
            if (defaultType != other.defaultType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = icon.hashCode()
            result = 31 * result + text.hashCode()
            result = 31 * result + url.hashCode()
            result = 31 * result + (defaultType?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Bookmark(icon=$icon, text=$text, url=$url, defaultType=$defaultType)"
        }
    }

    companion object {
        private const val ARGS_CURRENT_WINDOW_INDEX = "ARGS_CURRENT_WINDOW_INDEX"
        private const val ARGS_FROM = "ARGS_FROM"
        private const val TAG_WINDOW_LIST = "TAG_WINDOW_LIST"

        /**
         * Finds the instance only when it was added under TAG_WINDOW_LIST, as attachTo does.
         */
        fun find(fragmentManager: FragmentManager): WindowListFragment? {
            return fragmentManager.findFragmentByTag(TAG_WINDOW_LIST) as WindowListFragment?
        }

        /**
         * Saves the starting scroll index and the from value in the arguments, so they survive a
         * fragment being recreated.
         */
        fun newInstance(currentTabIndex: Int, from: Int) = WindowListFragment().apply {
            arguments = Bundle().apply {
                putInt(ARGS_CURRENT_WINDOW_INDEX, currentTabIndex)
                putInt(ARGS_FROM, from)
            }
        }
    }

    /**
     * Sets the view to INVISIBLE when the animation ends, so it keeps its layout space;
     * bindShortcut uses it to hide the icon mask after the icon fades in.
     */
    private class HideOnEndListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.INVISIBLE
        }
    }

    // Injected components
    private lateinit var browser: WebBrowser
    /**
     * These three lateinit fields are assigned only in onCreate when there is no saved state.
     */
    private lateinit var bookmarkService: BookmarkRepository
    private lateinit var screenSizeService: ScreenSizeService
    private lateinit var connector: BrowserActivityConnector

    // State scoped to view creation & destruction
    private var disposable: Disposable = Disposables.disposed()
    private var windowList: WindowListService? = null // created in #onCreateView
    /**
     * Set when a new window is requested, so further button taps are ignored while the reveal
     * animation runs.
     */
    private var transitioning: Boolean = false

    // View components scoped to view creation & destruction
    private var currentWindowIndex: Int = 0
    private var recyclerView: RecyclerView? = null // a flag whether the view is attached
    private var adapter: SwipeAdapter? = null
    private var container: ViewGroup? = null
    private var fab: FloatingActionButton? = null
    private var secondaryButton: View? = null
    private var countView: TextView? = null

    private var tracker: ServiceLogger<TrackingEvents>? = null
    /**
     * Supplies the logger, services, window list service and parent callback that this fragment
     * uses.
     */
    var presenter: WindowListModule = WindowListPresenter()
        private set

    /**
     * The tracker is attached to the host's screen only when the host is a ScreenProvider. A host
     * that is not a BrowserActivityConnector is logged and then rejected with an exception.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (context as? ScreenProvider<*>)?.let {
            tracker = presenter.logger()?.apply { attach(it.getScreen()) }
        }

        connector = context as? BrowserActivityConnector ?: run {
            val e = IllegalArgumentException("this fragment can only be attached to BrowserActivityConnector")
            ErrorLogger.log(e)
            throw e
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On a restored instance the browser, index and services are not read again here.
        if (savedInstanceState != null) return

        browser = connector.getBrowser()
        currentWindowIndex = arguments?.getInt(ARGS_CURRENT_WINDOW_INDEX, 0) ?: 0

        bookmarkService = presenter.bookmarkService()
        screenSizeService = presenter.screenSizeService()
    }

    /**
     * Re-inflates the layout in place so the list gets the layout manager for the new orientation.
     * Before the old views are dropped, the scroll position is taken from them, the windows are
     * shown again at that position, and the tiles and count impression are refreshed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val rootView = view as ViewGroup? ?: return
        val windowList = windowList ?: return
        currentWindowIndex = findLastVisiblePosition()

        LayoutInflater.from(context).inflate(R.layout.fragment_window_list, rootView, false).let {
            rootView.removeAllViews()
            rootView.addView(it)
            setupList(rootView, newConfig.orientation)

            val tabs = windowList.getWindows()
            showWindows(tabs, currentWindowIndex)
            countView?.text = getString(R.string.window_list_title, tabs.size)

            loadBookmarks()
            trackImpression()
        }
    }

    /**
     * The window service and adapter must exist before setupList, which returns early without
     * them, and before showWindows, which needs the adapter, the RecyclerView and the service.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (container != null) {
            this.container = container
            container.visibility = View.VISIBLE
            // Just to ensure this fragment is not hidden behind another
            container.bringToFront()
        }
        val rootView = inflater.inflate(R.layout.fragment_window_list, container, false)
        val orientation = resources.configuration.orientation

        this.windowList = presenter.windowList(browser).also {
            this.adapter = WindowAdapter(it, this)
        }

        setupList(rootView, orientation)

        val tabs = windowList!!.getWindows()
        showWindows(tabs, currentWindowIndex)
        countView?.text = getString(R.string.window_list_title, tabs.size)

        return rootView
    }

    /**
     * Bookmarks load on each resume, then the window list, tabs, favorites and count impressions
     * are sent.
     */
    override fun onResume() {
        super.onResume()
        loadBookmarks()

        tracker?.let {
            it.send(it.getModule().impressions().windowListImpression())
            it.send(it.getModule().impressions().tabsImpression())
            it.send(it.getModule().impressions().favoritesImpression())
        }
        trackImpression()
    }

    /**
     * Does nothing when setupList found no RecyclerView. Otherwise, when a parent fragment exists,
     * it hides the container and tells the parent the list closed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (recyclerView == null) return

        parentFragment?.let {
            container?.visibility = View.GONE
            presenter.callback(it)?.onWindowListClosed()
        }
    }

    /**
     * Defaults to 2 when the argument is absent.
     */
    val from: Int
        get() = arguments?.getInt(ARGS_FROM, 2) ?: 2

    /**
     * The click is tracked before the checks, so it is logged even when no window opens. At 100 or
     * more items a toast is shown instead.
     */
    private fun onFabClicked(view: View) {
        val isSecondary = view === secondaryButton
        tracker?.let {
            it.track(when (isSecondary) {
                true  -> it.getModule().clicks().newBlank()
                false -> it.getModule().clicks().newWindow()
            })
        }

        if ((adapter?.itemCount ?: 0) >= 100) {
            Toast.makeText(context, R.string.window_list_add_error, Toast.LENGTH_SHORT).show()
            return
        }
        // prevent multiple clicks
        if (transitioning) return
        transitioning = true

        windowList?.openSearchWindow()

        animateRevealFrom(view, isSecondary)
    }

    /**
     * Reveals the overlay in a circle centred on the tapped button, measured in its parent's
     * coordinates. The end radius is the display diagonal, so a 1080×1920 display gives sqrt(1080²
     * + 1920²) ≈ 2202.9 px and the circle covers the whole screen. When the animation ends,
     * dismiss(isSecondary) runs, so only the secondary button also opens the navibar search.
     */
    private fun animateRevealFrom(fab: View, isSecondary: Boolean) {
        val activity = activity ?: return

        val size = Point()
        activity.windowManager.defaultDisplay.getSize(size)

        val rootView = view ?: return

        val targetView = rootView.findViewById<View>(R.id.overlay)
        targetView.visibility = View.VISIBLE
        val startX = (fab.left + fab.right) / 2
        val startY = (fab.top + fab.bottom) / 2
        val startRadius = 0f
        val endRadius = sqrt(size.x.toDouble().pow(2.0) + size.y.toDouble().pow(2.0)).toFloat()

        ViewAnimationUtils.createCircularReveal(targetView, startX, startY, startRadius, endRadius).also { anim ->
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    dismiss(isSecondary)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            anim.duration = 500L
            anim.interpolator = AccelerateDecelerateInterpolator()
            anim.start()
        }
    }

    /**
     * Scrolls to the given index, then gives the adapter the windows and the tab manager's current
     * index and redraws the whole list. The buttons stay active only below 100 windows, the same
     * limit onFabClicked enforces.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun showWindows(windowList: List<Tab.Window?>, currentWindowIndex: Int) {
        val adapter = adapter ?: return
        val rv = recyclerView ?: return
        val windows = this.windowList ?: return

        rv.scrollToPosition(currentWindowIndex)
        adapter.setItems(windowList, browser.tabManager().currentIndex())
        adapter.notifyDataSetChanged()
        setButtonsActive(windowList.size < 100)
    }

    /**
     * The main FAB uses the primary colour, and any other button uses the accent colour.
     */
    fun getButtonColorRes(target: View) =
            if (target === fab) R.color.colorPrimary else R.color.button_accent_color

    /**
     * Starts from fully transparent and fades to opaque over 300 ms. Passing null also clears any
     * listener left on the view's animator from an earlier fade.
     */
    private fun fadeIn(target: View, listener: Animator.AnimatorListener?) {
        target.alpha = 0f
        target.visibility = View.VISIBLE

        target.animate().alpha(1f).setDuration(300L).setListener(listener).start()
    }

    /**
     * An active button gets its normal tint at alpha 255, which is a view alpha of 1.0. An
     * inactive one gets the disabled tint at alpha 127, which is about 0.498.
     */
    private fun tintButton(context: Context, target: View, active: Boolean) {
        val (color, alpha) = when (active) {
            true  -> ContextCompat.getColor(context, getButtonColorRes(target)) to 255
            false -> ContextCompat.getColor(context, R.color.button_accent_color_disabled) to 127
        }

        target.backgroundTintList = ColorStateList.valueOf(color)
        // View alpha ranges from 0 to 1
        target.alpha = alpha / 255f
    }

    /**
     * Does nothing while the fragment has no context.
     */
    private fun setButtonsActive(active: Boolean) {
        context?.let { context ->
            fab?.let { tintButton(context, it, active) }
            secondaryButton?.let { tintButton(context, it, active) }
        }
    }

    private fun openFavorites() {
        FavoritesActivity.start(activity)
        tracker?.let { it.track(it.getModule().clicks().favorites()) }
    }

    /**
     * The count is read before the windows are closed, so notifyItemRangeRemoved covers every row
     * the adapter was showing. The parent is told about the change before the close, then the list
     * is cleared and the fragment is dismissed.
     */
    private fun closeAllWindows() {
        tracker?.let {
            it.track(it.getModule().clicks().closeAll())
        }

        val adapter = adapter ?: return
        val windows = windowList ?: return

        // Notify the parent that the windows changed
        presenter.callback(parentFragment)?.onWindowsChanged()

        val count = windows.getWindows().size
        windows.closeAllWindows()
        adapter.setItems(null, null)
        adapter.notifyItemRangeRemoved(0, count)
        countView?.text = getString(R.string.window_list_title, 0)
        dismiss(false)
    }

    /**
     * When started is true, the navibar search box is opened first. Removal and the
     * zero-transition override happen only while an activity is attached.
     */
    private fun dismiss(started: Boolean) {
        if (started) {
            openNavibarSearch()
        }

        activity?.let {
            removeFromParent()
            it.overridePendingTransition(0, 0) // no animation when fragment is removed
        }
    }

    /**
     * Looks only at direct children of the target whose id is bookmark_item_container, in child
     * order.
     */
    private fun findItemViews(target: ViewGroup): List<View> =
            (0 until target.childCount).mapNotNull { target.getChildAt(it) }
                    .filter { it.id == R.id.bookmark_item_container }

    /**
     * The disposable doubles as an in-flight flag. It starts out disposed so the first call goes
     * ahead, onSubscribe stores the live one, and doFinally disposes it so a later call can load
     * again. Empty, failed and successful loads all reach showShortcuts, so the fixed tiles are
     * always bound.
     */
    private fun loadBookmarks() {
        if (!disposable.isDisposed) return

        bookmarkService.load(0L, 100, 0)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doFinally { disposable.dispose() }
                .subscribe(object : MaybeObserver<BookmarkList> {
                    override fun onSuccess(bookmarks: BookmarkList) = showShortcuts(bookmarks.bookmarkList)
                    override fun onComplete() = showShortcuts(emptyList())
                    override fun onError(e: Throwable) = showShortcuts(emptyList())

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }
                })
    }

    /**
     * Returns the adapter position of the last attached child, stepped back by two unless that
     * child is the final item. For example, a last child at position 7 of 12 items gives max(0, 5)
     * = 5, while position 11 of 12 stays 11. It returns 0 without a RecyclerView, layout manager
     * or child.
     */
    private fun findLastVisiblePosition(): Int {
        recyclerView?.let { rv ->
            rv.layoutManager?.let { lm ->
                // position of the last attached child, stepped back unless it is the final item
                val position = lm.childCount
                if (position < 1) return 0

                val view = lm.getChildAt(position - 1) ?: return 0
                var lastPosition = lm.getPosition(view)
                if (lastPosition != lm.itemCount - 1) {
                    lastPosition = Math.max(0, lastPosition - 2)
                }
                return lastPosition
            }
        }
        return 0
    }

    /**
     * Invoked from item clicks and from the touch callback. It acts only while resumed and only
     * for a holder position that still lies within the current window list. It closes the holder's
     * window, notifying the parent through the close callback. If no windows remain the fragment
     * is dismissed; otherwise the removed row is animated out and the buttons are re-enabled,
     * since the count is now below the limit. The title count is updated in both cases.
     */
    private fun selectWindow(viewHolder: WindowViewHolder) {
        if (!isResumed) return

        val adapter = adapter ?: return
        val windows = windowList ?: return
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION || windows.getWindows().size <= position) return

        // remove this tab
        val removedTabId = viewHolder.tabId
        windows.closeWindowById(removedTabId) { presenter.callback(parentFragment)?.onWindowsChanged() }

        val tabs = windows.getWindows()
        if (tabs.isEmpty()) {
            dismiss(false)
        } else {
            adapter.setItems(tabs, browser.tabManager().currentIndex())
            adapter.notifyItemRemoved(position)
            setButtonsActive(true)
        }

        countView?.text = getString(R.string.window_list_title, tabs.size)
    }

    /**
     * On screens whose smallest width is over 400 dp the tile sizes are left unchanged.
     */
    private fun adjustItemSizes(rootView: ViewGroup) {
        val res = resources
        val config = res.configuration
        if (config == null || config.smallestScreenWidthDp > 400) return
        // shrink the shortcut items on narrow screens
        findItemViews(rootView).forEach {
            it.findViewById<View?>(R.id.bookmark_item)?.let {
                it.layoutParams = it.layoutParams.apply {
                    width = res.getDimensionPixelSize(R.dimen.window_list_new_button_width)
                    height = res.getDimensionPixelSize(R.dimen.window_list_new_button_height)
                }
            }
        }
    }

    /**
     * Sends the count impression only once setupList has found the close-all view.
     */
    private fun trackImpression() {
        countView ?: return
        tracker?.let {
            it.send(it.getModule().impressions().countImpression())
        }
    }

    /**
     * Sets the icon and label, fades both in, and hides the mask when the icon's fade ends. A tap
     * opens the URL in the browser, dismisses the list and tracks the click. An impression with
     * the 1-based position string is sent every time the tile is bound.
     */
    private fun bindShortcut(view: View, iconResId: Int, text: String, url: String, position: String, defaultType: String?) {
        val iconView = view.findViewById<View>(R.id.bookmark_icon) as ImageView
        val textView = view.findViewById<View>(R.id.bookmark_text) as TextView
        val maskView = view.findViewById<View>(R.id.bookmark_icon_mask)

        iconView.setImageResource(iconResId)
        textView.setText(text)
        fadeIn(textView, null)
        fadeIn(iconView, HideOnEndListener(maskView))
        view.setOnClickListener {
            context?.let { context ->
                startActivity(BrowserIntents.createIntent(context, url))
                dismiss(false)
                tracker?.let { it.track(it.getModule().clicks().shortcut(position, defaultType)) }
            }
        }

        tracker?.let {
            it.send(it.getModule().impressions().shortcutImpression(position, defaultType))
        }
    }

    private fun bindHeader(rootView: View) {
        // setup header
        rootView.findViewById<View?>(R.id.favorite_button_container)?.setOnClickListener { openFavorites() }
        (rootView.findViewById<View>(R.id.bookmark_container) as ViewGroup?)?.let { adjustItemSizes(it) }
    }

    /**
     * recyclerView is assigned before the null checks, so it is null whenever this layout lacks
     * the list. Every later call that needs the list returns early in that case. Portrait uses a
     * linear layout manager and other orientations a grid, and the touch callback also gets the
     * orientation.
     */
    private fun setupList(rootView: View, orientation: Int) {
        val rv = rootView.findViewById<View>(R.id.recycler_view) as RecyclerView?
        recyclerView = rv
        if (rv == null) return
        if (adapter == null) return
        if (windowList == null) return

        bindHeader(rootView)

        rv.adapter = adapter
        rv.setHasFixedSize(false)
        rv.itemAnimator = DefaultItemAnimator()
        context?.applicationContext?.let {
            rv.layoutManager = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowListLinearLayoutManager(it)
            } else {
                WindowListGridLayoutManager(it)
            }
        }

        val touchHelper = ItemTouchHelper(WindowTouchCallback(orientation) { holder: RecyclerView.ViewHolder ->
            if (holder is WindowViewHolder) {
                selectWindow(holder)
            }
        })
        touchHelper.attachToRecyclerView(rv)
        rv.addItemDecoration(touchHelper)

        countView = (rootView.findViewById<View>(R.id.close_all) as TextView?)?.apply {
            setOnClickListener { closeAllWindows() }
        }

        fab = (rootView.findViewById<View>(R.id.new_window) as FloatingActionButton?)?.apply {
            setOnClickListener { onFabClicked(it) }
        }

        secondaryButton = rootView.findViewById<View?>(R.id.new_window_secondary)?.apply {
            setOnClickListener { onFabClicked(it) }
        }
    }

    /**
     * Builds the tile items in order: link bookmarks with folders left out, then five fixed
     * shortcuts, with the search URL chosen by screen size. Items are then bound to the tile views
     * by index. For example, with two links, one folder and six tile views, positions 1–2 are the
     * links, 3 is search, and 4–6 are the next three fixed shortcuts, leaving the last two items
     * unbound.
     */
    private fun showShortcuts(bookmarks: List<Bookmark>) {
        val rootView = view ?: return
        val container = rootView.findViewById<View>(R.id.bookmark_container) as ViewGroup? ?: return

        val items = mutableListOf<ShortcutItem>().apply {
            bookmarks.filterNot { it.isFolder }
                    .forEach { add(ShortcutItem(R.drawable.bookmark_link, it.title, it.url, null)) }

            val defaultSearch = if (screenSizeService.isLargeScreen) {
                resources.getString(R.string.default_search_url_pc)
            } else {
                resources.getString(R.string.default_search_url_sp)
            }
            add(ShortcutItem(R.drawable.bookmark_search, resources.getString(R.string.default_search_text), defaultSearch, "ysearch"))
            add(ShortcutItem(R.drawable.bookmark_app, resources.getString(R.string.default_shortcut_units), resources.getString(R.string.default_shortcut_url_units), "youtube"))
            add(ShortcutItem(R.drawable.bookmark_app, resources.getString(R.string.default_shortcut_app), resources.getString(R.string.default_shortcut_url_app), "amazon"))
            add(ShortcutItem(R.drawable.bookmark_corporate, resources.getString(R.string.default_shortcut_transit), resources.getString(R.string.default_shortcut_url_transit), "ytransit"))
            add(ShortcutItem(R.drawable.bookmark_bag, resources.getString(R.string.default_shopping), resources.getString(R.string.default_shopping_url), "yshp"))
        }

        findItemViews(container).forEachIndexed { index, view ->
            val item = items[index]
            bindShortcut(view, item.icon, item.text, item.url, (index + 1).toString(), item.defaultType)
        }
    }

    /**
     * Uses the fragment manager hosting this fragment and does nothing if no
     * BrowserNavibarFragment sits at nav_search_box.
     */
    private fun openNavibarSearch() {
        val fm = fragmentManager ?: return
        val navibarFragment = fm.findFragmentById(R.id.nav_search_box) as? BrowserNavibarFragment
        navibarFragment?.openWindowList()
    }

    /** How the list was opened (the `from` it was made with). */
    fun getWindowListMode(): Int = arguments?.getInt(ARGS_FROM, 0) ?: 0

    /**
     * Commits the removal asynchronously; nothing happens while the fragment has no manager.
     */
    fun removeFromParent() {
        val fm = fragmentManager ?: return
        fm.beginTransaction().remove(this).commit()
    }

    /**
     * Adds the fragment under TAG_WINDOW_LIST so that find can locate it later.
     */
    fun attachTo(containerId: Int, fragmentManager: FragmentManager) {
        fragmentManager.beginTransaction()
                .add(containerId, this, TAG_WINDOW_LIST)
                .commit()
    }

    /**
     * Passes clicks to selectWindow. A swipe runs the same position check, then marks the window
     * as updated, selects its tab in the browser, reports its id to the parent, and dismisses the
     * list.
     */
    private class WindowAdapter(private val session: WindowListService, private val fragment: WindowListFragment) : SwipeAdapter() {
        override fun onItemClicked(viewHolder: WindowViewHolder) = fragment.selectWindow(viewHolder)

        override fun onItemSwiped(viewHolder: WindowViewHolder) {
            val position = viewHolder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION || session.getWindows().size <= position) return

            val removedId = viewHolder.tabId
            session.updateLastUpdatedDate(removedId)
            fragment.browser.selectTab(fragment.browser.indexOfTab(removedId))
            fragment.presenter.callback(fragment.parentFragment)?.onWindowSelected(removedId)

            fragment.dismiss(false)
        }
    }
}
