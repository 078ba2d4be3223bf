package jp.co.weltalin.android.haas.model

/**
 * Whether a feature runs, in the foreground only or also in the background.
 */
enum class FeatureExecuteType {
    NONE,
    FOREGROUND,
    BACKGROUND
}
