package jp.co.weltalin.android.haas.agoop.model

/**
 * When the network-quality logging runs.
 */
enum class AgoopNetworkLoggingGround {
    NONE,
    FOREGROUND,
    BACKGROUND
}
