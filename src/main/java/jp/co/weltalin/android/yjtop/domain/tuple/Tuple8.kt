/*
 * Immutable holder for eight values of independent types, with data-class equality and copy,
 * serializable only when every component is serializable.
 */
package jp.co.weltalin.android.yjtop.domain.tuple

import java.io.Serializable

data class Tuple8<out A, out B, out C, out D, out E, out F, out G, out H>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E,
    val sixth: F,
    val seventh: G,
    val eighth: H
) : Serializable {

    /**
     * Prints only the values, e.g. (1, a, 2, b, 3, c, 4, d), rather than the data-class default of
     * named fields.
     */
    override fun toString(): String =
        "($first, $second, $third, $fourth, $fifth, $sixth, $seventh, $eighth)"
}
