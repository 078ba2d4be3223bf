package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog

/** The logs of the home's voice input: its words opened as a search (a click) and each start (an event, by where it started). */
class VoiceSearchLogModule {
    fun clickLinks() = Links()

    class Links {
        fun voiceInput() = LinkLog.create("voice", "input")
    }

    object Event {
        fun voiceSearch(from: String) = CustomEvent("voice_search", mapOf("from" to from))
    }
}
