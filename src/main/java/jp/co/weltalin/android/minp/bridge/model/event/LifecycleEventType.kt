/*
 * Enumerates lifecycle event types, mapping each entry to a camelCase raw string.
 */
package jp.co.weltalin.android.minp.bridge.model.event

enum class LifecycleEventType(override val raw: String) : EventType {
    FOREGROUND("enteredForeground"),
    BACKGROUND("enteredBackground"),
    ON_SHOW("onShow")
}
