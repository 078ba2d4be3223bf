package jp.co.weltalin.android.yjtop.ads

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/**
 * The ad units of the app's slots. The ad retriever knows none from the start: each slot's unit is
 * registered when it is first asked for (AdRetriever.retrieve).
 */
class AdParamsProvider(private val domainRegistry: DomainRegistry? = null) {

    private fun unit(slot: String): String = if (domainRegistry?.screenSizeService?.isTablet() == true) "${slot}_tablet" else slot

    /** The all tab's in-feed ads of the stream's first page, of its next pages, and the slot ads. */
    fun streamAdUnitId(): String = unit("all_stream")

    fun pageNextAdUnitId(): String = unit("all_stream_next")

    fun stbAdUnitId(): String = unit("all_stb")

    fun slotVariationAdUnitId(): String = unit("all_slot_variation")

    fun swipeBackAdUnitId(): String = unit("all_swipe_back")

    fun topicsAdUnitId(): String = unit("all_topics")

    fun sportsAdUnitId(): String = unit("sports_stream")

    fun entertainmentAdUnitId(): String = unit("geinou_stream")

    fun followAdUnitId(): String = unit("follow_stream")

    companion object {
        @JvmStatic
        fun adUnitIds(): List<String> = emptyList()
    }
}
