package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.domain.pacific.TravelLogInfo

/**
 * The travel log of one article screen: the pages and articles opened from it, as back and forward
 * history (the footer's back and forward buttons).
 */
class VideoNavigator {
    private val back = ArrayDeque<TravelLogInfo>()
    private val forward = ArrayDeque<TravelLogInfo>()

    fun initialize() {
        back.clear()
        forward.clear()
    }

    /** [info] was opened anew: it is the latest step back, and the forward history ends. */
    fun addHistory(info: TravelLogInfo) {
        back.addLast(info)
        forward.clear()
    }

    /** [info] was opened again by forward: it moves from the forward to the back history. */
    fun updateHistory(info: TravelLogInfo) {
        forward.remove(info)
        back.addLast(info)
    }

    /** Back to the article: the latest step can be opened again by forward. */
    fun goBack() {
        back.removeLastOrNull()?.let { forward.addLast(it) }
    }

    fun getForwardInfo(): TravelLogInfo? = forward.lastOrNull()

    fun canGoForward(): Boolean = forward.isNotEmpty()
}

/** The services whose articles the app shows itself. */
object PacificServiceIds {
    private val ids = setOf("news", "finance", "sports")

    @JvmStatic
    fun isPacificServiceId(serviceId: String?): Boolean = serviceId in ids
}

/** The services whose videos the app plays itself. */
object VideoServiceIds {
    private val ids = setOf("video", "news")

    @JvmStatic
    fun isVideoServiceId(serviceId: String?): Boolean = serviceId in ids
}

/** The host of an article screen: what the screen's searches are logged as. */
interface ModuleHost {
    val searchEventFr: String
    val originService: jp.co.weltalin.android.yjtop.application.search.SearchFr.OriginService
}
