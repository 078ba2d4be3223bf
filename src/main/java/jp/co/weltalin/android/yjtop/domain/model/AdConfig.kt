package jp.co.weltalin.android.yjtop.domain.model

/**
 * The app's ad request settings: the `type` parameter every ad request starts with (the stream's
 * bucket list follows it), and whether the stream's ads keep fixed positions.
 */
class AdConfig(private val typePrefix: String = "app", private val fixedPosition: Boolean = false) {
    fun typePrefix(): String = typePrefix

    fun isFixedPosition(): Boolean = fixedPosition
}
