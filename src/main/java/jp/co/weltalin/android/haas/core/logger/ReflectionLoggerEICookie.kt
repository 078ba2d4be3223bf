package jp.co.weltalin.android.haas.core.logger

import android.content.Context
import jp.co.weltalin.android.haas.core.util.SdkLog
import java.lang.reflect.Method

internal class ReflectionLoggerEICookie(context: Context) {

    companion object {
        private const val TAG = "ReflectionLoggerEICookie"
    }

    private var pvRequestInstance: Any? = null
    private var pvRequestGetEICookieMethod: Method? = null

    /**
     * If the class, constructor or method cannot be found or called, the error is only logged and
     * both fields stay null.
     */
    init {
        val classLoader = context.classLoader
        try {
            val cls = classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogPvRequest")
            pvRequestInstance = cls.getConstructor(Context::class.java).newInstance(context)
            pvRequestGetEICookieMethod = cls.getMethod("getEICookie")
        } catch (e: Exception) {
            SdkLog.debug(TAG, "error in ReflectionLoggerEICookie init", e)
        }
    }

    fun getEicookie(): String {
        try {
            // A null or non-String result gives an empty string; after a failed init the !!
            // throws, which is caught and also yields an empty string.
            return (pvRequestGetEICookieMethod!!.invoke(pvRequestInstance) as? String) ?: ""
        } catch (e: Exception) {
            SdkLog.error(TAG, "reflection error.", e)
        }
        return ""
    }
}
