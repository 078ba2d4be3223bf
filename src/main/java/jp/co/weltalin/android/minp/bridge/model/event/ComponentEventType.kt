/*
 * Enumerates component event types; CLICK, with raw value "click", is the only entry.
 */
package jp.co.weltalin.android.minp.bridge.model.event

enum class ComponentEventType(override val raw: String) : EventType {
    CLICK("click")
}
