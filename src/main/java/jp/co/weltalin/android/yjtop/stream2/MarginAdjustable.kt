package jp.co.weltalin.android.yjtop.stream2

/** A feed item holder whose border starts at the list's margin. */
interface MarginAdjustable {
    fun setBorderMargin(margin: Int)
}
