/*
 * Gets the logging singleton of whichever library is present and reads its user-agent string
 * through reflection. The customlog class is tried before the yssens class.
 */
package jp.co.weltalin.android.haas.core.logger

import android.content.Context
import java.lang.reflect.Method
import jp.co.weltalin.android.haas.core.util.SdkLog

internal class ReflectionLoggerUserAgent(context: Context) {

    private var loggerInstance: Any? = null
    private var methodGetUserAgent: Method? = null

    init {
        val classLoader = context.classLoader
        // CustomLogger を先に試し、使えない場合は YSmartSensor を使用する
        try {
            val clazzCustomLogger = classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogger")
            loggerInstance = clazzCustomLogger.getMethod("getInstance").invoke(null)
            methodGetUserAgent = clazzCustomLogger.getMethod("getUserAgent")
        } catch (e: Exception) {
            SdkLog.debug(TAG, "error in ReflectionLoggerUserAgent init", e)
        }
        // The fallback reassigns both fields, so whenever instance and method are both set they
        // come from the same class.
        if (loggerInstance == null || methodGetUserAgent == null) {
            try {
                val clazz = classLoader.loadClass("jp.co.weltalin.android.yssens.YSmartSensor")
                loggerInstance = clazz.getMethod("getInstance").invoke(null)
                methodGetUserAgent = clazz.getMethod("getUserAgent")
            } catch (e: Exception) {
                SdkLog.debug(TAG, "error in ReflectionLoggerUserAgent init", e)
            }
        }
    }

    /**
     * UserAgentを取得する
     */
    fun getUserAgent(): String? {
        var ua: String? = null
        try {
            // A null return fails the String cast. That, like an unresolved method, is caught,
            // logged and yields null.
            ua = methodGetUserAgent!!.invoke(loggerInstance) as String
        } catch (e: Exception) {
            SdkLog.error(TAG, "reflection error.", e)
        }
        return ua
    }

    companion object {
        private const val TAG = "ReflectionLoggerUserAgent"
    }
}
