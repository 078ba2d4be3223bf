package jp.co.weltalin.android.yjtop.trend

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/** A host whose screen log its fragments pause and resume (the trend tab's reload). */
interface ServiceLoggerOwner {
    fun getServiceLogger(): ServiceLogger2<*>
}
