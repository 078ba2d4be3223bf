package jp.co.weltalin.android.yjtop.browser.page

import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.browser.BrowserNavibarFragment
import jp.co.weltalin.android.yjtop.browser.BrowserView
import jp.co.weltalin.android.yjtop.browser.ChiebukuroNavibarFragment
import jp.co.weltalin.android.yjtop.browser.SerpNavibarFragment

/**
 * The page clients of the browser page, one per [PageType] ([create]'s, else one of an ordinary page),
 * and the one of the shown page. When the page's URL changes to another kind of page, the page gets
 * that kind's navibar: the client's own, else the search results pages [SerpNavibarFragment], the
 * Q&A pages [ChiebukuroNavibarFragment], the others [BrowserNavibarFragment].
 */
class PageClients(private val view: BrowserView, private val create: (PageType) -> BrowserPageClient? = { null }) {
    private val clients = HashMap<PageType, BrowserPageClient>()
    private var current: PageType? = null

    fun get(type: PageType): BrowserPageClient = clients.getOrPut(type) { create(type) ?: object : BrowserPageClient() {
        override fun getPageType() = type
    } }

    fun getCurrent(): BrowserPageClient = get(current ?: PageType.DEFAULT)

    fun onUrlChanged(url: String) {
        val type = PageType.getType(url)
        if (type == current) return
        current = type
        view.replaceNavibar(get(type).createPageConfig(url)?.fragment ?: createNavibar(type))
    }

    fun onStart(url: String?) {
        url?.let { onUrlChanged(it) }
    }

    fun onResume(url: String?) {
        url?.let { onUrlChanged(it) }
        getCurrent().onPageResume()
    }

    fun onPause() = getCurrent().onPageHidden()

    fun onStop() = Unit

    private fun createNavibar(type: PageType): Fragment = when (type) {
        PageType.SERP -> SerpNavibarFragment()
        PageType.CHIEBUKURO -> ChiebukuroNavibarFragment()
        else -> BrowserNavibarFragment()
    }
}
