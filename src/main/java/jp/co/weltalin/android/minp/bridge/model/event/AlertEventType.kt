/*
 * Enumerates alert event types, each exposing a lowercase raw string through EventType.
 */
package jp.co.weltalin.android.minp.bridge.model.event

enum class AlertEventType(override val raw: String) : EventType {
    ACTION("action"),
    CANCEL("cancel")
}
