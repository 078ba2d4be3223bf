/*
 * Generic six-value serializable tuple with data-class equality, hashing and copy.
 */
package jp.co.weltalin.android.yjtop.domain.tuple

import java.io.Serializable

data class Tuple6<A, B, C, D, E, F>(val first: A,
                                    val second: B,
                                    val third: C,
                                    val fourth: D,
                                    val fifth: E,
                                    val sixth: F) : Serializable {

    /**
     * Prints only the values in order, without the property names a data class would show by
     * default.
     */
    override fun toString(): String = "($first, $second, $third, $fourth, $fifth, $sixth)"
}
