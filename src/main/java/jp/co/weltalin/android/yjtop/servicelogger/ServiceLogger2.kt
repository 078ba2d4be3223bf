package jp.co.weltalin.android.yjtop.servicelogger

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * The log of one screen: its page view while it is shown, the views and clicks of its links, and
 * events. Logs are sent to the logging sink while the screen is resumed; links viewed while paused
 * are sent on the next resume.
 *
 * Each log is one GET request to the log server whose base address is the system property
 * [LOG_URL_PROPERTY] (`pv`, `view`, `click`, `event` with the log's values as query parameters); while the
 * property is unset nothing is sent. Sending is fire and forget: a failed request is dropped.
 */
interface ServiceLogger2<S> {
    val screen: S

    fun bind(provider: ScreenProvider<*>)

    fun resume()

    fun pause()

    fun logView(link: LinkLog)

    fun logClick(link: LinkLog)

    companion object {
        const val LOG_URL_PROPERTY = "yjtop.logUrl"

        private val client by lazy { OkHttpClient() }

        /** Sends an event that belongs to no screen. */
        @JvmStatic
        fun send(event: CustomEvent) = send("event", mapOf("name" to event.name) + event.params)

        /** Same as [send]. */
        @JvmStatic
        fun log(event: CustomEvent) = send(event)

        /** Sends the shown links of a view log (one request per link). */
        @JvmStatic
        fun logView(viewLog: ViewLog) = viewLog.links.filter { it != LinkLog.EMPTY }.forEach {
            send("view", mapOf("spaceid" to viewLog.spaceId) + viewLog.pageParams + it.toParams())
        }

        /** Sends a tapped link. */
        @JvmStatic
        fun logClick(clickLog: ClickLog) {
            if (clickLog.link == LinkLog.EMPTY) return
            send("click", mapOf("spaceid" to clickLog.spaceId) + clickLog.pageParams + clickLog.link.toParams())
        }

        internal fun sendLink(kind: String, screen: Any?, link: LinkLog) {
            val screenParams = (screen as? Screen)?.let { mapOf("spaceid" to it.getSpaceId()) + it.getPageParams() }
            send(kind, screenParams.orEmpty() + link.toParams())
        }

        internal fun sendPageView(screen: Screen) =
            send("pv", mapOf("pageid" to screen.getPageId(), "spaceid" to screen.getSpaceId()) + screen.getPageParams())

        private fun LinkLog.toParams(): Map<String, String> = mapOf("sec" to sec, "slk" to slk, "pos" to pos) + params

        private fun send(kind: String, params: Map<String, String>) {
            val base = System.getProperty(LOG_URL_PROPERTY)?.toHttpUrlOrNull() ?: return
            val url = base.newBuilder().addPathSegment(kind).apply {
                params.forEach { (key, value) -> addQueryParameter(key, value) }
            }.build()
            client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = Unit
                override fun onResponse(call: Call, response: Response) = response.close()
            })
        }
    }
}

class ServiceLoggerImpl<S>(override val screen: S) : ServiceLogger2<S> {

    private var provider: ScreenProvider<*>? = null
    private var resumed = false
    private val pendingViews = mutableListOf<LinkLog>()
    private var viewed = false

    override fun bind(provider: ScreenProvider<*>) {
        this.provider = provider
    }

    override fun resume() {
        resumed = true
        // A Screen logs its page view on each resume, unless it logs none or only its first one.
        (screen as? Screen)?.takeIf { it.isRecordable() && !(it.isOneShot() && viewed) }?.let {
            viewed = true
            ServiceLogger2.sendPageView(it)
        }
        pendingViews.forEach { ServiceLogger2.sendLink("view", screen, it) }
        pendingViews.clear()
    }

    override fun pause() {
        resumed = false
    }

    override fun logView(link: LinkLog) {
        if (resumed) ServiceLogger2.sendLink("view", screen, link) else pendingViews.add(link)
    }

    /** A tap without a link of its own ([LinkLog.EMPTY]) sends nothing, as [ServiceLogger2.logClick] does. */
    override fun logClick(link: LinkLog) {
        if (link != LinkLog.EMPTY) ServiceLogger2.sendLink("click", screen, link)
    }
}
