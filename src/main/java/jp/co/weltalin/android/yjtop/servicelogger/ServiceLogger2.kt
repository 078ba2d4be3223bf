package jp.co.weltalin.android.yjtop.servicelogger

import android.util.Log

/**
 * The log of one screen: its page view while it is shown, the views and clicks of its links, and
 * events. Logs are sent to the logging sink while the screen is resumed; links viewed while paused
 * are sent on the next resume.
 */
interface ServiceLogger2<S> {
    val screen: S

    fun bind(provider: ScreenProvider<*>)

    fun resume()

    fun pause()

    fun logView(link: LinkLog)

    fun logClick(link: LinkLog)

    companion object {
        private const val TAG = "ServiceLogger"

        /** Sends an event that belongs to no screen. */
        @JvmStatic
        fun send(event: CustomEvent) {
            Log.d(TAG, "event ${event.name} ${event.params}")
        }

        /** Same as [send]. */
        @JvmStatic
        fun log(event: CustomEvent) = send(event)

        internal fun sendLink(kind: String, screen: Any?, link: LinkLog) {
            Log.d(TAG, "$kind ${screen?.javaClass?.simpleName} ${link.sec}/${link.slk}/${link.pos} ${link.params}")
        }
    }
}

class ServiceLoggerImpl<S>(override val screen: S) : ServiceLogger2<S> {

    private var provider: ScreenProvider<*>? = null
    private var resumed = false
    private val pendingViews = mutableListOf<LinkLog>()

    override fun bind(provider: ScreenProvider<*>) {
        this.provider = provider
    }

    override fun resume() {
        resumed = true
        pendingViews.forEach { ServiceLogger2.sendLink("view", screen, it) }
        pendingViews.clear()
    }

    override fun pause() {
        resumed = false
    }

    override fun logView(link: LinkLog) {
        if (resumed) ServiceLogger2.sendLink("view", screen, link) else pendingViews.add(link)
    }

    override fun logClick(link: LinkLog) {
        ServiceLogger2.sendLink("click", screen, link)
    }
}
