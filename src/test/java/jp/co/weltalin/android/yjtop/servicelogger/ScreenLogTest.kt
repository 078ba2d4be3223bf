/*
 * Checks how screen log objects build their parameters, with no server involved. A module attached
 * to SettingScreen takes that screen's space id and page parameters. Its links carry their own
 * parameters, and SettingScreen's event logs map switch states to on and off.
 */
package jp.co.weltalin.android.yjtop.servicelogger

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.smartsensor.screen.others.OthersScreenModule
import jp.co.weltalin.android.yjtop.smartsensor.screen.setting.SettingScreen
import org.junit.Assert.assertEquals
import org.junit.Test

class ScreenLogTest {

    @Test
    fun moduleLogsCarryTheSpaceIdAndPageParamsOfItsScreen() {
        val screen = SettingScreen()
        // attach comes before any log is built, because the space id and page params asserted
        // below come from the attached screen.
        val module = OthersScreenModule().apply { attach(screen) }

        // n1 goes into the link's tid parameter, and the number 2 appears as the link's third
        // field, the text "2".
        val log = module.viewLogs.noticeLog("n1", 2)
        assertEquals("2080511207", log.spaceId)
        assertEquals(mapOf("pagetype" to "configuration"), log.pageParams)
        assertEquals(listOf(LinkLog("others", "notice", "2", mapOf("tid" to "n1"))), log.links)
        // ClickLog.create of this log yields the same LinkLog as the view log's only link.
        assertEquals(LinkLog("others", "notice", "2", mapOf("tid" to "n1")), ClickLog.create(log).link)

        // the badge is "on"/"off", and no badge parameter at all when unknown
        assertEquals(mapOf("badge" to "off"), module.viewLogs.setLog(false).links.single().params)
        // null gives an empty parameter map, not a badge entry with an empty value.
        assertEquals(emptyMap<String, String>(), module.viewLogs.setLog(null).links.single().params)
    }

    @Test
    fun settingEventsMapTheSwitchToOnOrOff() {
        assertEquals(mapOf("psh_dst" to "on"), SettingScreen.EventLogs.pushDst(true).params)
        assertEquals(mapOf("frm_save" to "off"), SettingScreen.EventLogs.frameSave(true).params) // inverted
        assertEquals("setting", SettingScreen.EventLogs.frameSave(true).name)
    }
}
