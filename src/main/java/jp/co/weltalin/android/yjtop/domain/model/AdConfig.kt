package jp.co.weltalin.android.yjtop.domain.model

/**
 * The app's ad request settings: the `type` parameter every ad request starts with (the stream's
 * bucket list follows it).
 */
class AdConfig(private val typePrefix: String = "app") {
    fun typePrefix(): String = typePrefix
}
