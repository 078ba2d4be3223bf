package jp.co.weltalin.android.yjtop.application.ads

/**
 * The Google ad units of one slot: its unit, the alternate unit, and for a list the units with the
 * position of each (none: no Google ad).
 */
interface GoogleAdUnitIdService {
    fun adUnitId(): String?

    fun alternateAdUnitId(): String?

    fun adUnitIdMap(): Map<String, Int>
}
