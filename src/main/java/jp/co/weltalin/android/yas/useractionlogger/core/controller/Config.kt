package jp.co.weltalin.android.yas.useractionlogger.core.controller

/**
 * What the app tells the user-action logger: its service name and whether the user opted in.
 */
data class Config(
    val service: String,
    val optType: OptType,
)

/**
 * The user's choice about user-action logging; [value] is what the logs carry.
 */
enum class OptType(val value: String) {
    OPT_IN("optin"),
    OPT_OUT("optout");

    companion object {
        fun of(value: String): OptType = entries.firstOrNull { it.value == value } ?: OPT_OUT
    }
}

/**
 * The activity lifecycle steps the logger reports to its callbacks.
 */
enum class LifecycleEvent {
    CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
}
