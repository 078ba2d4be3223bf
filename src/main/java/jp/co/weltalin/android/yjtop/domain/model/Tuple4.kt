package jp.co.weltalin.android.yjtop.domain.model

/** Four values of the loads that are zipped together. */
data class Tuple4<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)

/** Seven values of the loads that are zipped together. */
data class Tuple7<A, B, C, D, E, F, G>(
    val first: A, val second: B, val third: C, val fourth: D, val fifth: E, val sixth: F, val seventh: G
)
