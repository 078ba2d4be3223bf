/*
 * Holds browser constants: an app tag, the browser's own link scheme, and the From enum, whose
 * of() maps a stored ordinal back to a constant.
 */
package jp.co.weltalin.android.yjtop.domain.browser

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object BrowserConsts {
    val appTag = "yjand"

    /** The scheme of the browser's own links (search, tool list, menu, settings). */
    @JvmStatic
    fun browserScheme() = "yjbrowser"

    enum class From {
        EXTERNAL_PUSH,
        EXTERNAL,
        INTERNAL,
        INTERNAL_BROWSER_SEARCH,
        APP_INDEXING,
        INTERNAL_LUIGI,
        OTHER;

        companion object {
            /**
             * 未定義のインデックスの場合は引数で渡した値が返ります。（省略時は [From.OTHER]）
             */
            @JvmStatic
            @JvmOverloads
            fun of(ordinal: Int, defaultValue: From = OTHER): From {
                val fromArr = values()
                // Ordinals 0 to 6 return a constant, while of(7) or of(-1) gives defaultValue;
                // reordering the constants changes what stored ordinals mean.
                return if (ordinal < 0 || fromArr.size <= ordinal) {
                    defaultValue
                } else {
                    fromArr[ordinal]
                }
            }
        }
    }
}
