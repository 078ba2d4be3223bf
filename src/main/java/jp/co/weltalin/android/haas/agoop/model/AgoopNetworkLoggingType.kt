package jp.co.weltalin.android.haas.agoop.model

/**
 * What the network-quality logging measures.
 */
enum class AgoopNetworkLoggingType {
    NONE,
    NETWORK,
    THROUGHPUT,
    BOTH
}
