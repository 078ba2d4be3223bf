/*
 * Builds the web-to-app balloon's view and click logs, all under one section and all carrying the
 * offer's tracking ids. Each public method passes its slk and the ids to the private link helper.
 * It then wraps that link in a ViewLog or ClickLog with the module's space id and page parameters,
 * which are read at call time.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The browser page's web-to-app balloon (section `w2ablm`): its impression and view, the taps on it and on
 * its close button, each with the cross-use offer's ids. Section and link names are ours.
 */
class ServiceLogs : ScreenModule() {

    val balloonViews = BalloonViews()

    val balloonClicks = BalloonClicks()

    /**
     * Numbers become decimal strings and the position id is passed as it is. The link position is
     * always "0", so an offerId of 12 gives ofrid "12" at pos "0".
     */
    private fun link(slk: String, offerId: Int, scenarioId: Int, aggregateId: Int, positionId: String) = LinkLog.create(
        SEC, slk, "0",
        mapOf("ofrid" to "$offerId", "scnid" to "$scenarioId", "agid" to "$aggregateId", "pos_id" to positionId)
    )

    inner class BalloonViews {
        fun impression(offerId: Int, scenarioId: Int, aggregateId: Int, positionId: String): ViewLog =
            ViewLog.create(getSpaceId(), getPageParams(), link("imp", offerId, scenarioId, aggregateId, positionId))

        fun view(offerId: Int, scenarioId: Int, aggregateId: Int, positionId: String): ViewLog =
            ViewLog.create(getSpaceId(), getPageParams(), link("bln", offerId, scenarioId, aggregateId, positionId))
    }

    /**
     * A promotion tap reuses the view's slk "bln", so the balloon's view and its tap share one
     * link name.
     */
    inner class BalloonClicks {
        fun promotion(offerId: Int, scenarioId: Int, aggregateId: Int, positionId: String): ClickLog =
            ClickLog.create(getSpaceId(), getPageParams(), link("bln", offerId, scenarioId, aggregateId, positionId))

        fun close(offerId: Int, scenarioId: Int, aggregateId: Int, positionId: String): ClickLog =
            ClickLog.create(getSpaceId(), getPageParams(), link("close", offerId, scenarioId, aggregateId, positionId))
    }

    private companion object {
        const val SEC = "w2ablm"
    }
}
