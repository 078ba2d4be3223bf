package jp.co.weltalin.android.yjtop.domain.logger.useractionlogger

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/** Sends user-action logs (see [UserActionLogBuilder]) as events to the log server of [ServiceLogger2]. */
object UserActionLogger {

    @JvmStatic
    fun send(log: CustomEvent) = ServiceLogger2.send(log)
}
