package jp.co.weltalin.android.haas.storevisit.common.model

/**
 * Whether the app was in the foreground when a sample was taken.
 */
enum class AppState {
    FOREGROUND,
    BACKGROUND,
    UNKNOWN
}
