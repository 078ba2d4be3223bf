package jp.co.weltalin.android.yas.useractionlogger.core.logger

/**
 * Name and version of the logging SDK that the logs carry.
 */
class CoreLogger private constructor() {
    val sdkName: String = "YASCoreLogger-Android"
    val sdkVersion: String = "1.0.0"

    companion object {
        private val instance = CoreLogger()

        @JvmStatic
        fun getInstance(): CoreLogger = instance
    }
}
