package jp.co.weltalin.android.haas.model

/**
 * Cached location opt-in state; EXPIRED when it must be asked again.
 */
enum class OptInState {
    ENABLED,
    DISABLED,
    EXPIRED
}
