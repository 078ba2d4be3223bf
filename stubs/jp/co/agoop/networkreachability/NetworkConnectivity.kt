// Stand-in for Agoop's network-reachability logging SDK (outside code, not served by any registry).
// It keeps the logging configuration and state and, for each measurement, sends the configured
// receiver a broadcast with the kind of measurement taken; it measures nothing itself.
package jp.co.agoop.networkreachability

import android.content.Context
import android.content.Intent

object NetworkConnectivity {
    private var context: Context? = null
    private var receiverClassName: String? = null
    private var logNetwork = false
    private var logThroughput = false

    /** Interval of periodic logging in minutes, or null when periodic logging is off. */
    var periodicIntervalMinute: Int? = null
        private set

    fun initialize(context: Context, receiverClassName: String, logNetwork: Boolean, logThroughput: Boolean) {
        this.context = context.applicationContext
        this.receiverClassName = receiverClassName
        this.logNetwork = logNetwork
        this.logThroughput = logThroughput
    }

    fun logPeriodic(intervalMinute: Int) {
        periodicIntervalMinute = intervalMinute
        logOnce()
    }

    fun logOnce() {
        val context = context ?: return
        val receiver = receiverClassName ?: return
        val kind = when {
            logNetwork && logThroughput -> "both"
            logNetwork -> "network"
            logThroughput -> "throughput"
            else -> return
        }
        context.sendBroadcast(Intent().setClassName(context, receiver).putExtra("type", kind))
    }

    fun stopLogPeriodic() {
        periodicIntervalMinute = null
    }
}
