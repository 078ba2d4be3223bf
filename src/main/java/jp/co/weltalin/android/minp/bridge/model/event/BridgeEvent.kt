/*
 * Holds an identifier, an event name and an optional response map; the secondary constructor fills
 * the name from EventType.raw.
 */
package jp.co.weltalin.android.minp.bridge.model.event

data class BridgeEvent constructor(
    val id: String,
    val event: String,
    val response: Map<String, Any>? = null
) {
    constructor(
        id: String,
        eventType: EventType,
        response: Map<String, Any>? = null
    ) : this(
        id,
        eventType.raw,
        response
    )
}
