package jp.co.weltalin.android.yjtop.servicelogger.screen.lifetool

import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.HomeScreen

/**
 * The logs of the home's tool strip (`lifetool/LifetoolFragment`): the links of its local info (area, weather,
 * radar, tool list button), its tools, balloon and notices. Its page parameters carry the home's module state
 * and the frequently used tools the strip shows.
 */
class LifetoolScreen : Screen() {

    private val params = mutableMapOf<String, String>()
    private val clickLogs = ClickLogs()
    private val viewLogs = ViewLogs()

    /** The strip logs under the home screen's space. */
    override fun getSpaceId(): String = HomeScreen().getSpaceId()

    override fun getParams(): Map<String, String> = params

    fun clickLogs(): ClickLogs = clickLogs

    fun viewLogs(): ViewLogs = viewLogs

    fun updateModuleState(state: Map<String, String>) {
        params += state
    }

    /** The strip's source (`ltfr`) and the slks of the frequently used tools it shows (`yokumiru`). */
    fun setYokumiruTools(lifetoolFrom: String?, slks: List<String>) {
        if (lifetoolFrom == null) params.remove("ltfr") else params["ltfr"] = lifetoolFrom
        params["yokumiru"] = slks.joinToString(",")
    }

    fun ultHomeNoticeLink(
        slk: String, pos: String, ntcdate: String, puid: String, mm: String?, jis: String?,
        scenarioId: Int?, offerId: Int?, aggregateId: Int?
    ): LinkLog = LinkLog.create(
        HomeNoticeLinks.SEC, slk, pos,
        mapOf(
            "ntcdate" to ntcdate, "puid" to puid, "mm" to mm, "jis" to jis, "scnid" to scenarioId?.toString(),
            "ofrid" to offerId?.toString(), "agid" to aggregateId?.toString()
        ).filterValues { it != null }.mapValues { it.value!! }
    )

    fun customHomeNoticeLink(slk: String, pos: String, params: Map<String, String>): LinkLog =
        LinkLog.create(HomeNoticeLinks.SEC, slk, pos, params)

    inner class ClickLogs {
        fun tool(link: LinkLog): LinkLog = link
        fun toolSetting(): LinkLog = Add.link()
        fun locationRegister(): LinkLog = localInfo("area")
        fun todayWeather(params: Map<String, String>?): LinkLog = localInfo("wthr_td", params)
        fun tomorrowWeather(): LinkLog = localInfo("wthr_tm")
        fun weatherRadar(params: Map<String, String>?): LinkLog = localInfo("zmrdr", params)
        fun toolListButton(hasBadge: Boolean): LinkLog = localInfo("toollist", mapOf("badge" to if (hasBadge) "1" else "0"))
        fun balloon(balloon: LifetoolCustomizeBalloon): LinkLog = balloonLink(balloon, "bln")
        fun balloonPositive(balloon: LifetoolCustomizeBalloon): LinkLog = balloonLink(balloon, "yes")
        fun balloonNegative(balloon: LifetoolCustomizeBalloon): LinkLog = balloonLink(balloon, "no")
        fun balloonClose(balloon: LifetoolCustomizeBalloon): LinkLog = balloonLink(balloon, "close")
    }

    inner class ViewLogs {
        /** The local info with the weather shown: area, today, tomorrow, radar and the tool list button. */
        fun localInfo(todayParams: Map<String, String>?, radarParams: Map<String, String>?, hasBadge: Boolean): ViewLog =
            localInfoWithoutWeather(hasBadge).add(localInfo("wthr_td", todayParams)).add(localInfo("wthr_tm"))
                .add(localInfo("zmrdr", radarParams))

        fun localInfoWithoutWeather(hasBadge: Boolean): ViewLog =
            ViewLog.create(getSpaceId(), getPageParams(), localInfo("area")).add(clickLogs.toolListButton(hasBadge))

        fun balloon(balloon: LifetoolCustomizeBalloon): ViewLog? =
            balloon.id.takeIf { it.isNotEmpty() }?.let { ViewLog.create(getSpaceId(), getPageParams(), balloonLink(balloon, "bln")) }
    }

    private fun localInfo(slk: String, params: Map<String, String>? = null) = LinkLog.create("localinfo", slk, "0", params)

    private fun balloonLink(balloon: LifetoolCustomizeBalloon, slk: String) =
        LinkLog.create("ltbln", slk, "0", mapOf("id" to balloon.id))

    /** The add button at the end of the strip. */
    object Add {
        fun link(): LinkLog = LinkLog.create("lifetool", "add")
    }

    object HomeNoticeLinks {
        const val SEC = "homentc"

        /** The link to the whole notice list. */
        fun more(): LinkLog = LinkLog.create(SEC, "more")
    }

    /** The strip's sections before and after a tool was added from a balloon, as an event. */
    object SectionLinks {
        fun create(isSuccess: Boolean, previous: List<String>, current: List<String>): CustomEvent =
            CustomEvent("lifetool_section", mapOf("result" to if (isSuccess) "ok" else "ng",
                "before" to previous.joinToString(","), "after" to current.joinToString(",")))
    }
}
