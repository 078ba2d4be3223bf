package jp.co.weltalin.android.yjtop.video

/** A tapped video of a list: where it was (its logs' positions) and how it was played (1: tapped to play). */
interface VideoPlayInfo : VideoInfoSource {
    fun playType(): Int
}
