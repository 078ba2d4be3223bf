package jp.co.weltalin.android.yjtop.home.domain

import jp.co.weltalin.android.yjtop.application.search.SearchFr

/** Where the home's voice input was started: the fr of the words it searches and the event it logs. */
enum class VoiceSearchType(private val event: String) {
    /** The mic of the home's header. */
    HOME("home");

    fun getFr(frSource: SearchFr): String = frSource.yjvoiceHomeParam

    fun getEvent(): String = event
}
