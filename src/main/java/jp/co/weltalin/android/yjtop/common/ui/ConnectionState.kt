package jp.co.weltalin.android.yjtop.common.ui

/** Whether the device had a network connection when a request failed, or the request timed out. */
enum class ConnectionState { Connected, Disconnected, Timeout }
