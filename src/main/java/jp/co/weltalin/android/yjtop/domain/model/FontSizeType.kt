package jp.co.weltalin.android.yjtop.domain.model

/**
 * The text size chosen in the font-size setting. The feed's views multiply their text dimensions by
 * [getScale]; the default size is the layouts' own. The larger steps' factors are not in the tree:
 * these are set here (a tablet keeps a smaller step, its base sizes being larger already).
 */
enum class FontSizeType(private val phoneScale: Float, private val tabletScale: Float) {
    DEFAULT(1.0f, 1.0f),
    LARGE(1.15f, 1.1f),
    EXTRA_LARGE(1.3f, 1.2f);

    fun getScale(isTablet: Boolean): Float = if (isTablet) tabletScale else phoneScale
}
