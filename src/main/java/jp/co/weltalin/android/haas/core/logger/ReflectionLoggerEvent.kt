/*
 * Sends named event beacons through whichever logging library is present, with no compile-time
 * dependency on it. The init block first asks the customlog singleton for its hierarchy id and
 * builds a CustomLogSender with that id. If that fails, it asks the yssens singleton for its space
 * id and builds a YSSensBeaconer instead. doEventBeacon then forwards each event name and
 * parameter map to the method resolved for that sender.
 */
package jp.co.weltalin.android.haas.core.logger

import android.content.Context
import java.lang.reflect.Method
import jp.co.weltalin.android.haas.core.util.SdkLog

internal class ReflectionLoggerEvent(context: Context) {

    private var logSenderInstance: Any? = null
    private var methodLogEvent: Method? = null

    init {
        val classLoader = context.classLoader
        // CustomLogger を先に試し、使えない場合は YSmartSensor を使用する
        try {
            val clazzCustomLogger = classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogger")
            val method = clazzCustomLogger.getMethod("getInstance")
            // getInstance is static, so it is invoked with a null receiver.
            val instance = method.invoke(null)

            val methodAppHierarchyId = clazzCustomLogger.getMethod("getAppHierarchyId")
            val clazzLogEventSender =
                classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogSender")
            // The third constructor argument is the id read from the singleton above. The sender
            // is assigned before its method, so a method found here always matches this sender's
            // class.
            logSenderInstance = clazzLogEventSender.getConstructor(
                Context::class.java,
                String::class.java,
                String::class.java
            ).newInstance(context, "", methodAppHierarchyId?.invoke(instance))

            methodLogEvent = clazzLogEventSender.getMethod(
                "logEvent",
                String::class.java,
                HashMap::class.java
            )
        } catch (e: Exception) {
            SdkLog.debug(TAG, "error in ReflectionLoggerEvent init", e)
        }
        // Runs when either step above failed, replacing any half-built sender from the first
        // attempt.
        if (logSenderInstance == null || methodLogEvent == null) {
            try {
                val clazz = classLoader.loadClass("jp.co.weltalin.android.yssens.YSmartSensor")
                val ysensInstance = clazz.getMethod("getInstance").invoke(null)
                val methodAppSpaceId = clazz.getMethod("getAppSpaceId")

                val beaconerInstanceClass =
                    classLoader.loadClass("jp.co.weltalin.android.yssens.YSSensBeaconer")
                logSenderInstance = beaconerInstanceClass.getConstructor(
                    Context::class.java,
                    String::class.java,
                    String::class.java
                ).newInstance(context, "", methodAppSpaceId?.invoke(ysensInstance))

                methodLogEvent = beaconerInstanceClass.getMethod(
                    "doEventBeacon",
                    String::class.java,
                    HashMap::class.java
                )
            } catch (e: Exception) {
                SdkLog.debug(TAG, "error in ReflectionLoggerEvent init", e)
            }
        }
    }

    /**
     * Beaconを発報する
     */
    fun doEventBeacon(eventName: String, params: HashMap<String, String>) {
        try {
            // Reflection failures are logged and dropped, so callers see no exception from them.
            // This includes the NullPointerException raised when no method was resolved.
            methodLogEvent!!.invoke(logSenderInstance, eventName, params)
        } catch (e: Exception) {
            SdkLog.error(TAG, "reflection error.", e)
        }
    }

    companion object {
        private const val TAG = "ReflectionLoggerEvent"
    }
}
