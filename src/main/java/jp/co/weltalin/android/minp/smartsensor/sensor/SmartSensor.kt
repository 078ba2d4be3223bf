package jp.co.weltalin.android.minp.smartsensor.sensor

import android.content.Context
import jp.co.weltalin.android.minp.smartsensor.screen.SensorHost
import timber.log.Timber

/**
 * One log of the smart sensor: its kind (view or click), its name and parameters.
 */
data class SensorListener(val kind: String, val name: String, val params: Map<String, String>)

/**
 * Set up once per process before a screen logs.
 */
object SmartSensorHelper {
    @Volatile
    var isDebug = false
        private set

    fun initialize(context: Context, debug: Boolean) {
        isDebug = debug
    }
}

/**
 * Logs a screen's page views within a session, while the screen is resumed.
 */
open class SmartSensor<T>(private val pageName: String, private val screenFactory: (String) -> T) {
    private var host: SensorHost<T>? = null
    private var resumed = false
    private var sessionId: Long = 0

    val screen: T by lazy { screenFactory(pageName) }

    open fun attach(host: SensorHost<T>) {
        this.host = host
    }

    fun resume() {
        resumed = true
    }

    fun pause() {
        resumed = false
    }

    fun startSession() {
        sessionId = System.currentTimeMillis()
    }

    /** Logs the page view; nothing while paused or before a host is attached. */
    fun sendView() {
        if (resumed && host != null) log(SensorListener("view", pageName, mapOf("session" to sessionId.toString())))
    }

    protected fun log(listener: SensorListener) {
        Timber.d("smartsensor ${listener.kind} ${listener.name} ${listener.params}")
    }
}

/**
 * A smart sensor for a part of a screen, whose logs come from its [module].
 */
class ModuleSmartSensor<M>(val module: M) {
    private var host: SensorHost<*>? = null

    fun setHost(host: SensorHost<*>) {
        this.host = host
    }

    /** Logs the given event against the host's screen. */
    fun addLocalListener(listener: SensorListener) {
        Timber.d("smartsensor ${listener.kind} ${listener.name} ${listener.params} screen=${host?.getScreen()}")
    }
}
