/*
 * Builds brand panel ad logs in two forms. View logs carry the module's page params, and click
 * beacons carry only the space ID. Both factories are inner classes, so each call reads
 * getSpaceId() and getPageParams() from the enclosing module at that moment. Private extension
 * properties turn an ad type or a carousel index into its link entry, so a matching view log and
 * beacon share one link.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

class BrandPanelAdScreenModule : ScreenModule() {

    val logFactory = AdLogFactory()

    val beaconFactory = AdBeaconFactory()

    /**
     * Delete link: "prem_del" with third argument "0" and the type's short value, so IMAGE gives
     * type=img.
     */
    private val BrandPanelAdType.deleteLog: LinkLog
        get() = LinkLog.create("prem_del", "ad", "0", mapOf("type" to value))
    private val BrandPanelAdType.log: LinkLog
        get() = LinkLog.create("prem", "ad", "0", mapOf("type" to value))
    /**
     * The receiver becomes the third LinkLog argument, and type is fixed to carousel. So
     * 2.indexLog gives "prem", "ad", "2" with type=crsl. The index is not range-checked.
     */
    private val Int.indexLog: LinkLog
        get() = LinkLog.create("prem", "ad", this.toString(), mapOf("type" to BrandPanelAdType.CAROUSEL.value))

    companion object {}

    enum class BrandPanelAdType(val value: String) {
        MOVIE("mov"), IMAGE("img"), CAROUSEL("crsl")
    }

    inner class AdLogFactory {
        fun typeLog(type: BrandPanelAdType) = ViewLog.create(getSpaceId(), getPageParams(), type.log)
        fun deleteLog(type: BrandPanelAdType) = ViewLog.create(getSpaceId(), getPageParams(), type.deleteLog)
        fun indexLog(index: Int) = ViewLog.create(getSpaceId(), getPageParams(), index.indexLog)

        /**
         * Uses "ad_i" rather than "ad". This link is written out again in carouselInfoBeacon, so
         * the two must be changed together.
         */
        fun carouselInfoLog() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("prem", "ad_i", "0", mapOf("type" to BrandPanelAdType.CAROUSEL.value))
        )
    }

    /**
     * These mirror AdLogFactory with the same link entries but without the screen getPageParams().
     */
    inner class AdBeaconFactory {
        fun typeBeacon(type: BrandPanelAdType) = ClickLog.create(getSpaceId(), type.log)
        fun deleteBeacon(type: BrandPanelAdType) = ClickLog.create(getSpaceId(), type.deleteLog)
        fun indexBeacon(index: Int) = ClickLog.create(getSpaceId(), index.indexLog)

        fun carouselInfoBeacon() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("prem", "ad_i", "0", mapOf("type" to BrandPanelAdType.CAROUSEL.value))
        )
    }
}
