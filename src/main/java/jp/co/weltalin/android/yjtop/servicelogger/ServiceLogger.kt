package jp.co.weltalin.android.yjtop.servicelogger

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.EventLog
import jp.co.weltalin.android.yjtop.servicelogger.log.Link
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
 * Sends the logs of one [screen]: its page view when it is shown ([resume]), the view logs of the links it
 * shows and the click logs of the links tapped. Events ([log]) belong to no screen.
 *
 * Each log is one GET request to the log server whose base address is the system property
 * [LOG_URL_PROPERTY] (`pv`, `view`, `click`, `event` with the log's values as query parameters); while the
 * property is unset nothing is sent. Sending is fire and forget: a failed request is dropped.
 */
open class ServiceLogger<S : Screen>(val screen: S) {

    private var viewed = false

    /** The screen is shown: logs its page view, unless it logs none or only its first one. */
    fun resume() {
        if (!screen.isRecordable() || (screen.isOneShot() && viewed)) return
        viewed = true
        send("pv", mapOf("pageid" to screen.getPageId(), "spaceid" to screen.getSpaceId()) + screen.getPageParams())
    }

    fun logView(viewLog: ViewLog) = Companion.logView(viewLog)

    fun logClick(clickLog: ClickLog) = Companion.logClick(clickLog)

    companion object {
        const val LOG_URL_PROPERTY = "yjtop.logUrl"

        private val client by lazy { OkHttpClient() }

        @JvmStatic
        fun log(eventLog: EventLog) = send("event", mapOf("name" to eventLog.name) + eventLog.params)

        fun logView(viewLog: ViewLog) = viewLog.links.filter { it != Link.EMPTY }.forEach {
            send("view", mapOf("spaceid" to viewLog.spaceId) + viewLog.pageParams + it.toParams())
        }

        fun logClick(clickLog: ClickLog) {
            if (clickLog.link == Link.EMPTY) return
            send("click", mapOf("spaceid" to clickLog.spaceId) + clickLog.pageParams + clickLog.link.toParams())
        }

        private fun Link.toParams(): Map<String, String> =
            listOfNotNull("sec" to sec, "slk" to slk, pos?.let { "pos" to it }).toMap() + params.orEmpty()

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
