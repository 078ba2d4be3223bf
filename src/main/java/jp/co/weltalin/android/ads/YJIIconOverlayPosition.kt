package jp.co.weltalin.android.ads

/** The corner of the ad the overlay info icon sits in. */
enum class YJIIconOverlayPosition {
    TOP_RIGHT,
    TOP_LEFT,
}
