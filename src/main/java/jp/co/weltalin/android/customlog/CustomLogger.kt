package jp.co.weltalin.android.customlog

/**
 * The custom log library's entry point: one per process, started once with the app's user agent.
 * Senders may only be made after it has started.
 */
class CustomLogger private constructor() {
    @Volatile
    var isStarted: Boolean = false
        private set

    @Volatile
    var userAgent: String = ""
        private set

    fun start(userAgent: String) {
        this.userAgent = userAgent
        isStarted = true
    }

    companion object {
        private val instance = CustomLogger()

        @JvmStatic
        fun getInstance(): CustomLogger = instance
    }
}
