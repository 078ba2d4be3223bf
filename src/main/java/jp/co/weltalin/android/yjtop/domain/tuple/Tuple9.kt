package jp.co.weltalin.android.yjtop.domain.tuple

import java.io.Serializable

/**
 * 9個のフィールドを持つタプル
 */
data class Tuple9<out A, out B, out C, out D, out E, out F, out G, out H, out I>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E,
    val sixth: F,
    val seventh: G,
    val eighth: H,
    val ninth: I
) : Serializable
