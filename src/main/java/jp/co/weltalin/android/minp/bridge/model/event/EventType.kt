package jp.co.weltalin.android.minp.bridge.model.event

/**
 * Lets enums from different groups feed the same event constructors through raw.
 */
interface EventType {
    /**
     * Raw string value of this event type
     */
    val raw: String
}
