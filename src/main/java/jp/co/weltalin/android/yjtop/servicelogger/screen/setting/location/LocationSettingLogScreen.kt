package jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The logs of the location dialogs: the location permission error dialog's view ([itemLogs]) and its
 * button ([beacons]), for the two errors (permission fully denied / precise location missing).
 */
class LocationSettingLogScreen : ScreenModule() {

    inner class ItemLogs {
        fun fully(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("locerr", "fully"))
        fun exist(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("locerr", "exist"))
    }

    inner class Beacons {
        fun fully(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("locerr", "fully"))
        fun exist(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("locerr", "exist"))
    }

    private val itemLogs = ItemLogs()
    private val beacons = Beacons()

    fun itemLogs() = itemLogs

    fun beacons() = beacons
}
