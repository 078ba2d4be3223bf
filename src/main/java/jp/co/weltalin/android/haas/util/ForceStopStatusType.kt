package jp.co.weltalin.android.haas.util

/**
 * Result of the force-stop check: the server stopped the SDK, or the check request failed. [value] is the name shown in the debug log.
 */
enum class ForceStopStatusType {
    ForceStopApiRequestFailed,
    ForceStopped;

    val value: String get() = name
}
