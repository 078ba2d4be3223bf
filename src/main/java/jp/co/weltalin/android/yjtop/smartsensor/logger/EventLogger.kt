package jp.co.weltalin.android.yjtop.smartsensor.logger

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.smartsensor.screen.ScreenProvider
import jp.co.weltalin.android.yjtop.smartsensor.screen.module.SmartSensorConfig

/**
 * The view log session of one screen: once started, each [startViewLog] sends a page view of the
 * attached screen with its configuration's page parameters to the log server of [ServiceLogger2];
 * [stopViewLog] ends the view (its time is sent with it).
 */
class EventLogger<C : SmartSensorConfig>(private val config: C, private val clock: () -> Long = System::currentTimeMillis) {
    private var screen: ScreenProvider<C>? = null
    private var started = false
    private var viewStart = 0L

    fun getConfig(): C = config

    fun attach(screen: ScreenProvider<C>) {
        this.screen = screen
    }

    fun start() {
        started = true
    }

    fun resume() = Unit

    fun startViewLog() {
        val name = screen?.getScreenName() ?: return
        if (!started) return
        viewStart = clock()
        ServiceLogger2.send(CustomEvent("pv", mapOf("screen" to name) + config.pageParams))
    }

    fun stopViewLog() {
        val name = screen?.getScreenName() ?: return
        if (viewStart == 0L) return
        ServiceLogger2.send(CustomEvent("pvEnd", mapOf("screen" to name, "time" to (clock() - viewStart).toString())))
        viewStart = 0L
    }
}
