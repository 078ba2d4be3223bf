package jp.co.weltalin.yconnect.data.util

object YidUtil {
    /** YIDs compare without regard to case. */
    @JvmStatic
    fun containsYid(yids: List<String>?, yid: String?): Boolean =
        yid != null && yids?.any { it.equals(yid, ignoreCase = true) } == true
}
