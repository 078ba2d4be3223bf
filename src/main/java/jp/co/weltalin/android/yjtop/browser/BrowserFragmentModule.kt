/*
 * Supplies BrowserFragment with its presenter, login service, full-screen handler, download
 * helper, child fragments, category binder and SSL error dialog builder, so the page never
 * constructs these itself. DefaultBrowserFragmentModule builds a new object on each call, except
 * createLoginService, which hands back the login service held by the DomainRegistry singleton.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.view.ViewGroup
import android.view.Window
import jp.co.weltalin.android.commonbrowser.Tab
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService

/** What [BrowserFragment] is built from: its presenter, the page's helpers and its child fragments. */
interface BrowserFragmentModule {
    /**
     * The default passes view, context and both connectors to BrowserFragmentPresenter in this
     * order, so this parameter order must stay matched to that constructor.
     */
    fun createPresenter(view: BrowserView, context: Context, activityConnector: BrowserActivityConnector, fragmentConnector: BrowserView): BrowserPresenter
    fun createLoginService(): LoginService
    fun createCustomViewHandler(container: ViewGroup, window: Window): BrowserCustomViewHandler
    fun getDownloadHelper(): WebContentsDownloader
    fun createFindInPageFragment(): BrowserFindInPageFragment
    fun createToolbarFragment(): BrowserToolbarFragment
    fun getCategoryViewBinder(): CategoryViewBinder
    fun createSslErrorDialogBuilder(context: Context, tab: Tab.Entry): SslErrorDialogBuilder
}

/** Sets the search category tabs up for the page (their look). */
fun interface CategoryViewBinder {
    fun bind(categoryView: CategoryView)
}

class DefaultBrowserFragmentModule : BrowserFragmentModule {
    override fun createPresenter(view: BrowserView, context: Context, activityConnector: BrowserActivityConnector, fragmentConnector: BrowserView): BrowserPresenter =
        BrowserFragmentPresenter(view, context, activityConnector, fragmentConnector)
    override fun createLoginService(): LoginService = DomainRegistry.getInstance().loginService
    override fun createCustomViewHandler(container: ViewGroup, window: Window) = BrowserCustomViewHandler(container, window)
    override fun getDownloadHelper() = WebContentsDownloader()
    override fun createFindInPageFragment() = BrowserFindInPageFragment()
    override fun createToolbarFragment() = BrowserToolbarFragment()
    /**
     * The binder only calls applyTheme on the category view it is given; each call returns a new
     * binder.
     */
    override fun getCategoryViewBinder() = CategoryViewBinder { it.applyTheme() }
    override fun createSslErrorDialogBuilder(context: Context, tab: Tab.Entry) = SslErrorDialogBuilder(context, tab)
}
