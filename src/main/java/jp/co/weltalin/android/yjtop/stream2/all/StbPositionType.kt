/*
 * Pairs two positions, STB1 and STB2, with integer values 1 and 2.
 */
package jp.co.weltalin.android.yjtop.stream2.all

enum class StbPositionType(val value: Int) {
    STB1(1), STB2(2),
}
