package jp.co.weltalin.android.yjtop.trainscheduletimer

/** A change of the stations shown in the quick info: how many before and after it, and where the set-up was opened from. */
data class QuickInfoSetting(
    val before: Int,
    val after: Int,
    val from: String,
)
