package jp.co.weltalin.android.haas.agoop.util

/**
 * Result of sending the network-quality logs. [value] is the name shown in the debug log.
 */
enum class AgoopSendStatusType {
    FinishedNetwork,
    FinishedThroughput,
    FinishedUnknown,
    FailedUltLog;

    val value: String get() = name
}
