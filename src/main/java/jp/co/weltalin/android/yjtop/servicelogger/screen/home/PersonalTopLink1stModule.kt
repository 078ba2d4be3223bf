package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.domain.model.PersonalTopLink1st
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The log of the home's personal top link (section `psnltl`) under the screen it is shown on: its view and its tap,
 * with the cross-use offer it came from and the login state (`login`: 1, 0, or none while unknown).
 */
class PersonalTopLink1stModule : ScreenModule() {

    fun view(link: PersonalTopLink1st, isLoggedIn: Boolean?): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), linkLog(link, isLoggedIn))

    fun click(link: PersonalTopLink1st, isLoggedIn: Boolean?): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), linkLog(link, isLoggedIn))

    private fun linkLog(link: PersonalTopLink1st, isLoggedIn: Boolean?) = LinkLog.create(
        "psnltl", "lk", "1", mapOf(
            "id" to link.id, "scenario_id" to link.scenarioId.toString(), "offer_id" to link.offerId.toString(),
            "aggregate_id" to link.aggregateId.toString(), "login" to isLoggedIn?.let { if (it) "1" else "0" }.orEmpty()
        )
    )
}
