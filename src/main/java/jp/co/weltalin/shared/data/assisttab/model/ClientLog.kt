package jp.co.weltalin.shared.data.assisttab.model

/**
 * Logs the server asks the app to send for an item.
 */
object ClientLog {
    /** The event to send when the item is shown, with its parameters. */
    data class EventLog(
        val sendImpressionEvent: String,
        val impressionEventParams: Map<String, String>,
    )
}
