/*
 * Declares what the window list depends on, with one implementation that builds each dependency
 * from the domain registry when asked. Each call to logger, bookmarkService or windowList makes a
 * new object, while the screen size service is the registry's own.
 */
package jp.co.weltalin.android.yjtop.browser.windowlist

import androidx.fragment.app.Fragment
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkRepository
import jp.co.weltalin.android.yjtop.application.browser.WindowListService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.TrackingEvents

/** What the window list takes from outside: its log, the bookmarks for its shortcuts, the screen size, the windows, its parent's callback. */
interface WindowListModule {
    /**
     * Nullable in the interface, but the implementation below always returns a logger.
     */
    fun logger(): ServiceLogger<TrackingEvents>?
    fun bookmarkService(): BookmarkRepository
    fun screenSizeService(): ScreenSizeService
    fun windowList(browser: WebBrowser): WindowListService
    /**
     * Null when the fragment is null or does not implement WindowListFragment.Callback.
     */
    fun callback(fragment: Fragment?): WindowListFragment.Callback?
}

/**
 * Shares its simple name with the page package's WindowListPresenter interface but is a different
 * type.
 */
class WindowListPresenter : WindowListModule {
    override fun logger() = ServiceLogger(TrackingEvents())
    override fun bookmarkService() = BookmarkRepository(DomainRegistry.getInstance())
    override fun screenSizeService(): ScreenSizeService = DomainRegistry.getInstance().screenSizeService
    override fun windowList(browser: WebBrowser) = WindowListService(browser)
    override fun callback(fragment: Fragment?) = fragment as? WindowListFragment.Callback
}
