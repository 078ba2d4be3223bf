/*
 * Lifecycle events built from an EventType get a null identifier, its raw name, and the response
 * string "{}".
 */
package jp.co.weltalin.android.minp.bridge.model.event

data class BridgeLifecycleEvent constructor(
    val id: String? = null,
    val event: String,
    val response: String = "{}"
) {
    constructor(
        eventType: EventType
    ) : this(
        null,
        eventType.raw,
    )
}
