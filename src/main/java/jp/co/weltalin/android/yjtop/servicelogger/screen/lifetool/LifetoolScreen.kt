package jp.co.weltalin.android.yjtop.servicelogger.screen.lifetool

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/** The logs of the home's tool strip (`lifetool/LifetoolFragment`). */
class LifetoolScreen : Screen() {

    /** The add button at the end of the strip. */
    object Add {
        fun link(): LinkLog = LinkLog.create("lifetool", "add")
    }
}
