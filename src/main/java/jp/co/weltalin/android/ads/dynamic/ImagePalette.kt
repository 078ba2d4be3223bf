package jp.co.weltalin.android.ads.dynamic

/** Colours taken from an ad's creative for the carousel's backgrounds; empty when none came. */
class ImagePalette(val colors: List<Int> = emptyList()) {
    val isEmpty: Boolean
        get() = colors.isEmpty()
}
