/*
 * Declares what the home's voice input obtains, and gives a default that serves the home type. The
 * default makes a new logger, search service and fr source on each call, each over
 * DomainRegistry.ensureInstance(). The fr source is what VoiceSearchType.getFr reads its parameter
 * from. The VoiceSearch is built around the caller's activity and callback, so results go straight
 * back to that callback.
 */
package jp.co.weltalin.android.yjtop.home

import android.app.Activity
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.domain.VoiceSearchType
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.VoiceSearchLogModule
import jp.co.weltalin.android.yjtop.voice.VoiceSearch

/** What the home's voice input ([VoiceInputFragment]) is made of. */
interface VoiceSearchFactory {
    fun voiceSearchType(): VoiceSearchType
    fun serviceLogger(): ServiceLogger<VoiceSearchLogModule>
    fun createVoiceSearch(activity: Activity, callback: VoiceSearch.VoiceSearchCallback): VoiceSearch
    /** Where the searched words go into the search history. */
    fun suggestService(): SearchService
    fun frSource(): SearchFr
}

class DefaultVoiceSearchFactory : VoiceSearchFactory {
    override fun voiceSearchType() = VoiceSearchType.HOME
    /**
     * A new logger with its own log module on every call.
     */
    override fun serviceLogger() = ServiceLogger(VoiceSearchLogModule())
    override fun createVoiceSearch(activity: Activity, callback: VoiceSearch.VoiceSearchCallback) = VoiceSearch(activity, callback)
    override fun suggestService() = SearchService(DomainRegistry.ensureInstance())
    /**
     * Passed to VoiceSearchType.getFr, which reads the home voice parameter from it.
     */
    override fun frSource() = SearchFr(DomainRegistry.ensureInstance())
}
