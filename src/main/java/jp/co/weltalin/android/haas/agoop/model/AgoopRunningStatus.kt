package jp.co.weltalin.android.haas.agoop.model

/**
 * State of the network-quality logging.
 */
enum class AgoopRunningStatus {
    NOT_INITIALIZED,
    INITIALIZED,
    STARTED,
    STARTED_ONE_TIME,
    SENT,
    SEND_FAILED,
    STOPPED
}
