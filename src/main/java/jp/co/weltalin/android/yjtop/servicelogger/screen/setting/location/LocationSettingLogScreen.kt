/*
 * Every method or getter builds a new view or click log in section locerr, locconf or loclogin,
 * from the module's space id and page params as read at that call. The error dialog holders are
 * private and are reached through itemLogs() and beacons(); the confirmation and login holders are
 * public properties, each made once.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * The logs of the location dialogs: the location permission error dialog's view ([itemLogs]) and its
 * button ([beacons]), for the two errors (permission fully denied / precise location missing); the
 * registered locations' confirmation ([resumeLog], [buttonLog]: with or without registering another
 * location) and login request ([loginForce]).
 */
class LocationSettingLogScreen : ScreenModule() {

    inner class ItemLogs {
        fun fully(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("locerr", "fully"))
        fun exist(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("locerr", "exist"))
    }

    /**
     * These use the same links as ItemLogs, so each error dialog's view and its button tap share a
     * link name.
     */
    inner class Beacons {
        fun fully(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("locerr", "fully"))
        fun exist(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("locerr", "exist"))
    }

    private val itemLogs = ItemLogs()
    private val beacons = Beacons()

    fun itemLogs() = itemLogs

    fun beacons() = beacons

    inner class ButtonLog {
        /**
         * These are custom getters: every read builds a fresh log.
         */
        val withOtherEnabled: ClickLog get() = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("locconf", "with_other"))
        val withoutOtherEnabled: ClickLog get() = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("locconf", "without_other"))
    }

    inner class ResumeLog {
        /**
         * The link is picked by flag: true gives with_other and false gives without_other, the
         * same names the ButtonLog taps use.
         */
        fun getWithOtherEnabled(otherEnabled: Boolean): ViewLog =
            ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("locconf", if (otherEnabled) "with_other" else "without_other"))
    }

    inner class LoginForce {
        fun view(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("loclogin", "login"))
        fun positive(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("loclogin", "login"))
        /**
         * Only the cancel tap has its own link; the view and the positive tap share login.
         */
        fun negative(): ClickLog = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create("loclogin", "cancel"))
    }

    val buttonLog = ButtonLog()
    val resumeLog = ResumeLog()
    val loginForce = LoginForce()
}
