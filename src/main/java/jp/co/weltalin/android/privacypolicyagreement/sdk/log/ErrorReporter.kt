package jp.co.weltalin.android.privacypolicyagreement.sdk.log

/**
 * Reports failures of the SDK's local storage; they are logged, never rethrown.
 */
internal object ErrorReporter {
    private val logger = LoggerProvider.getLogger()

    fun reportReadAgreedFailure() = logger.error("read agreed failed")

    fun reportReadLastDisplayedDateFailure() = logger.error("read last displayed date failed")

    fun reportWriteAgreedFailure() = logger.error("write agreed failed")

    fun reportWriteLastDisplayedDateFailure() = logger.error("write last displayed date failed")
}
