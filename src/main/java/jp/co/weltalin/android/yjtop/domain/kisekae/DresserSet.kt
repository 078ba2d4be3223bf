package jp.co.weltalin.android.yjtop.domain.kisekae

import android.util.SparseArray

/**
 * One view's look in a theme: the dresser's name and its options as the theme lists them
 * (colour palette keys, image names).
 */
data class Dresser(val name: String, val options: Map<String, String>)

/** The dressers a theme gives the view [targetId]. */
class Combination(private val targetId: Int, private val dressers: List<Dresser>) {
    fun targetId(): Int = targetId
    fun dresserList(): List<Dresser> = dressers
}

/** A theme as applied: its meta data and the dressers per view id. */
data class DresserSet(
    val kisekaeId: String,
    val packageVersion: Int,
    val packageName: String,
    val selectType: Int,
    val dressers: SparseArray<List<Dresser>>,
)
