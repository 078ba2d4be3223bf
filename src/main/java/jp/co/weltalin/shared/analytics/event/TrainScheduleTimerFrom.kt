/*
 * Names where a train schedule timer was set from, each with a string value.
 */
package jp.co.weltalin.shared.analytics.event

enum class TrainScheduleTimerFrom(
    val value: String
) {
    SETTING("setting"),
    ASSIST("assist"),
    UNKNOWN("");
}
