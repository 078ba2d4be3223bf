package jp.co.weltalin.android.yjtop.follow

import jp.co.weltalin.android.yjtop.browser.BrowserNavigation

/** What the follow tab's page asks the screen to do. */
sealed class FollowEvent {
    object Reload : FollowEvent()
    object ScrollToTop : FollowEvent()
    object OpenFollowList : FollowEvent()
    object LoginRequired : FollowEvent()

    data class NavigateBrowser(val navigation: BrowserNavigation) : FollowEvent()

    class OpenArticle(private val item: Article) : FollowEvent() {
        fun item() = item
    }

    class OpenSearchTheme(private val item: SearchTheme) : FollowEvent() {
        fun item() = item
    }

    class OpenUrl(private val link: Link) : FollowEvent() {
        fun link() = link
    }

    class Measure(private val item: Article) : FollowEvent() {
        fun item() = item
    }

    class LoginRequiredWithUrl(private val url: String) : FollowEvent() {
        fun url() = url
    }

    /** Opens the follow sheet on a theme's page [Content.url] ([Content.title]: the theme it logs). */
    class OpenBottomSheet(val content: Content) : FollowEvent()

    /** An article of a followed theme: [text] is its link (its visit is remembered). */
    class Article(private val id: String, private val serviceId: String, private val isVideo: Boolean, private val text: String?) {
        fun id() = id
        fun serviceId() = serviceId
        fun isVideo() = isVideo
        fun text() = text
    }

    class SearchTheme(private val query: String) {
        fun query() = query
    }

    class Content(val title: String, val url: String)

    class Link(private val url: String) {
        fun url() = url
    }
}
