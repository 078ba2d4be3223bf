/*
 * Bridges the app and a shared WebBrowser. It decides which URL an incoming Intent loads and
 * whether it goes in a new or the current tab, classifies URLs by host or prefix, and pushes
 * events into the page as scripts run through evaluateJavascript. The companion UrlHelper holds
 * the stateless helpers that the instance methods reuse. Instance state is the preference
 * repository, TabManager and ScreenSizeService taken at construction. The repository's counter,
 * new-tab setting, saved URL list and selected index are read and written here.
 */
package jp.co.weltalin.android.yjtop.application.browser

import android.content.Intent
import android.net.Uri
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.commonbrowser.Tab
import jp.co.weltalin.android.commonbrowser.TabManager
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.commonbrowser.util.UrlUtil
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventArea
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventLoginStatus
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BrowserEventAreaMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BrowserCustomEventDetailAreaListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.LoginStatusMapper
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BrowserPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.search.Category
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Locale

class BrowserService(domainRegistry: DomainRegistry, private val yjCommonBrowser: WebBrowser) {

    companion object UrlHelper {
        private const val SEARCH_URL = "https://search.portal.example?fr=app3_and_sfp"
        private const val SEARCH_ROOT = "search.portal.example"

        /**
         * Returns the intent's data URI as text, or defaultUrl when there is no data or it prints
         * as empty. A javascript scheme is matched case-insensitively, so JavaScript also counts,
         * and it yields about:blank before the URI text is ever used.
         */
        fun getUrlOrDefault(intent: Intent, defaultUrl: String): String {
            val uri: Uri? = intent.data
            if (uri == null) {
                return defaultUrl
            }

            // javascriptスキームは実行させずに空白ページにする
            val scheme = uri.scheme
            if ("javascript".equals(scheme, ignoreCase = true)) {
                return "about:blank"
            }

            val urlString = uri.toString()
            return if (urlString.isNotEmpty()) urlString else defaultUrl
        }

        /**
         * For key yjtopapp.weather.openZoomradar the result is window.dispatchEvent(new
         * CustomEvent('yjtopapp.weather.openZoomradar'));.
         */
        fun buildEventScript(key: String): String {
            return String.format(Locale.US, "window.dispatchEvent(new CustomEvent('%s'));", key)
        }

        /**
         * The key is quoted, but data goes in raw as the second CustomEvent argument, so data must
         * already be JavaScript object text such as { detail: ... }.
         */
        fun buildEventScriptWithData(key: String, data: String): String {
            return String.format(Locale.US, "window.dispatchEvent(new CustomEvent('%s', %s));", key, data)
        }

        /**
         * The checks run in order. Missing or empty data gives false whatever the settings. Then
         * an APP_INDEXING origin gives true. Otherwise EXTRA_FORCE_NEW_TAB or the user setting
         * decides. A missing from extra reaches From.of as -1.
         */
        @JvmStatic
        fun shouldOpenInNewTab(intent: Intent, userSetting: Boolean): Boolean {
            val data = intent.data ?: return false
            if (Uri.EMPTY == data) {
                return false
            }

            // From.APP_INDEXINGの場合は常に新規タブで表示
            val from = BrowserConsts.From.of(intent.getIntExtra("from", -1))
            if (from === BrowserConsts.From.APP_INDEXING) return true

            // EXTRA_FORCE_NEW_TABがtrueだった場合は無条件で新規タブとして開く
            // それ以外はユーザー設定に従う
            return intent.getBooleanExtra("EXTRA_FORCE_NEW_TAB", false) || userSetting
        }

        fun isRedirectUrl(url: String?): Boolean {
            if (url.isNullOrEmpty()) {
                return false
            }
            val uri = Uri.parse(url)
            if ("wrs.search.portal.example" == uri.host || "ord.portal.example" == uri.host) {
                return true
            }

            if (SEARCH_ROOT == uri.host) {
                val path = uri.path
                return !path.isNullOrEmpty() && (path.startsWith("/r/") || path.startsWith("/wrs/"))
            }

            return false
        }
    }

    /**
     * browserWindowRelationHolder supplies the parent-tab links that getCurrentTabIndex resolves.
     */
    private val browserRepository: BrowserPreferenceRepository = domainRegistry.preferenceRepositories.browser()
    private val browserWindowRelationHolder: TabManager = yjCommonBrowser.tabManager()
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService

    /**
     * Direction -1 asks whether the current view can still scroll toward the top. With no current
     * view the answer is false.
     */
    fun canScrollUp(): Boolean {
        return yjCommonBrowser.getTabController().getCurrentView()?.canScrollVertically(-1) ?: false
    }

    /**
     * Null when the browser has no URL. Otherwise toDisplayUrl receives true on phones and false
     * on tablets.
     */
    fun getCurrentUrl(): String? {
        val url = yjCommonBrowser.getUrl() ?: return null
        return UrlUtil.toDisplayUrl(url, !screenSizeService.isTablet())
    }

    /** The query of the search results page shown (its `p`), null on any other page. */
    fun getSavedQuery(): String? {
        val url = yjCommonBrowser.getUrl() ?: return null
        if (Category.fromUrl(url) == Category.UNKNOWN) return null
        return Uri.parse(url).getQueryParameter("p")
    }

    /** The `fr` of the app's searches, added to a search category's results page. */
    fun getSearchParameter(): String? = Uri.parse(SEARCH_URL).getQueryParameter("fr")

    /**
     * -1 means no current tab, matching the not-found value of the index helpers below.
     */
    fun getCurrentTabId(): Long {
        val currentTab = yjCommonBrowser.getTabController().getCurrentTab() ?: return -1
        return currentTab.getId()
    }

    // 現在のタブの親タブの位置を返す
    fun getCurrentTabIndex(): Int {
        val currentTab = yjCommonBrowser.getTabController().getCurrentTab()
        if (currentTab != null) {
            val targetTabId = browserWindowRelationHolder.getParentId(currentTab.getId())
            val list = yjCommonBrowser.getTabController().getTabsState()
            return indexOfTab(list, targetTabId)
        }
        return -1
    }

    /**
     * Top 56 and bottom 48 give { detail: { offset: { top: 56, bottom: 48 } } }. Locale.US keeps
     * the numbers in ASCII digits whatever the device locale.
     */
    fun notifyVisibilityAreaChanged(topDpSize: Int, bottomDpSize: Int) {
        val data = String.format(Locale.US, "{ detail: { offset: { top: %d, bottom: %d } } }", topDpSize, bottomDpSize)
        val script = UrlHelper.buildEventScriptWithData("yjtopapp.appshell.visibilityAreaChanged", data)
        yjCommonBrowser.evaluateJavascript(script)
    }

    /**
     * The mapper's JSON text is passed unchanged as the CustomEvent's second argument.
     */
    fun sendWeatherAreas(locationList: List<Locations.Location>) {
        val data = BrowserCustomEventDetailAreaListMapper.toJson(locationList)
        val script = UrlHelper.buildEventScriptWithData("yjtopapp.weather.areas", data)
        yjCommonBrowser.evaluateJavascript(script)
    }

    fun openZoomRadar() {
        val script = UrlHelper.buildEventScript("yjtopapp.weather.openZoomradar")
        yjCommonBrowser.evaluateJavascript(script)
    }

    fun refreshBrowserState() {
        browserRepository.refresh()
    }

    /**
     * true becomes receiveLoginStatus(1) and false becomes receiveLoginStatus(0), a direct
     * function call rather than an event. The script runs only when the Completable is subscribed.
     */
    fun sendLoginStatus(isLogin: Boolean): Completable {
        val onSuccess = { status: Boolean -> "receiveLoginStatus(" + (if (status) 1 else 0) + ")" }
        return Single.just(isLogin)
            .map(onSuccess)
            .doOnSuccess { yjCommonBrowser.evaluateJavascript(it) }
            .ignoreElement()
    }

    /**
     * A stored count of 4 gives false, and 5 or more gives true.
     */
    fun isLimitReached(): Boolean {
        return browserRepository.getCount() >= 5
    }

    fun incrementCount() {
        browserRepository.setCount(browserRepository.getCount() + 1)
    }

    /**
     * Linear search returning the first position whose state id equals parentId, or -1. Any tab id
     * works, not only parents.
     */
    fun indexOfTab(statuses: List<Tab.State>, parentId: Long): Int {
        val statusList = statuses.toList()
        for (i in statusList.indices) {
            if (parentId == statusList[i].getId()) {
                return i
            }
        }
        return -1
    }

    /**
     * With no data the URL defaults to SEARCH_URL. If a tab exists and no new tab is wanted, the
     * current tab loads only when the intent has non-empty data, so a data-less intent changes
     * nothing. With zero tabs, url always opens in a new tab, even without data.
     */
    fun handleIntent(intent: Intent) {
        val url = UrlHelper.getUrlOrDefault(intent, SEARCH_URL)

        // 既にタブを開いていて新規タブで開かない場合は現在のタブで読み込む
        // それ以外は新規タブで開く
        if (1 <= yjCommonBrowser.getTabController().getTabCount() && !shouldOpenInNewTab(intent, browserRepository.isNewTabEnabled())) {
            intent.data?.takeUnless { it == Uri.EMPTY }?.let {
                yjCommonBrowser.loadUrl(url)
            }
        } else {
            yjCommonBrowser.openNewTab(url)
        }
    }

    /**
     * On tablets, a URL starting with the login config address whose query contains logout, such
     * as ...login?logout=1, counts as a top page. Otherwise only the two exact hosts match, and
     * subdomains do not.
     */
    fun isTopPageUrl(url: String): Boolean {
        val uri = Uri.parse(url)

        if (screenSizeService.isTablet()) {
            // ログアウトURLの場合
            val logoutUrl = "https://login.portal.example/config/login"
            if (url.startsWith(logoutUrl)) {
                if (uri.query?.contains("logout") ?: false) {
                    return true
                }
            }
        }

        return "m.portal.example" == uri.host || "www.portal.example" == uri.host
    }

    /**
     * Matches only when the host equals one of the two listed hosts exactly.
     */
    fun isChiebukuroUrl(url: String): Boolean {
        if (url.isEmpty()) {
            return false
        }

        val host = Uri.parse(url).host
        return "qa.portal.example" == host || "detail.qa.portal.example" == host
    }

    fun isMailUrl(url: String): Boolean {
        return !(url.isEmpty()) && (url.startsWith("http://mail.portal.example/") ||
                url.startsWith("https://mail.portal.example/") ||
                url.startsWith("http://m.mail.portal.example/") ||
                url.startsWith("https://m.mail.portal.example/"))
    }

    /**
     * Only https prefixes are listed, and they end without a slash, so /articles123 matches as
     * well as /articles/1.
     */
    fun isNewsUrl(url: String): Boolean {
        return url.startsWith("https://news.portal.example/pickup") ||
                url.startsWith("https://news.portal.example/feature") ||
                url.startsWith("https://news.portal.example/articles")
    }

    // 保存されたURLをブラウザに渡した後、保存済みのリストを空にする
    fun closeAllUrls() {
        // A null or empty list returns early, leaving the selection untouched. Otherwise each URL
        // is added as a tab in list order, the saved list is cleared, and then the tab at the
        // stored selected index is selected.
        val urlList = browserRepository.getCurrentUrlList()
        if (urlList.isNullOrEmpty()) {
            return
        }

        for (url in urlList) {
            yjCommonBrowser.addTab(url)
        }
        browserRepository.setCurrentUrlList(listOf())
        yjCommonBrowser.selectTab(browserRepository.getSelectedIndex())
    }

    /**
     * The mapping and the script both run on subscription. An exception from the mapper becomes
     * the Completable's error, and then no script runs.
     */
    fun sendDetailAreaEvent(key: String, area: BrowserEventArea): Completable {
        return Single.just(area)
            .map(BrowserEventAreaMapper())
            .doOnSuccess {
                val script = UrlHelper.buildEventScriptWithData(key, it)
                yjCommonBrowser.evaluateJavascript(script)
            }.ignoreElement()
    }

    /**
     * Same flow as sendDetailAreaEvent, with LoginStatusMapper producing the event data.
     */
    fun sendDetailLoginStatusEvent(key: String, status: BrowserEventLoginStatus): Completable {
        return Single.just(status)
            .map(LoginStatusMapper())
            .doOnSuccess {
                val script = UrlHelper.buildEventScriptWithData(key, it)
                yjCommonBrowser.evaluateJavascript(script)
            }.ignoreElement()
    }

}
