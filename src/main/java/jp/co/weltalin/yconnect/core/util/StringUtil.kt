package jp.co.weltalin.yconnect.core.util

object StringUtil {
    /** Joins the scopes with single spaces, the form the authorization request takes. */
    @JvmStatic
    fun join(values: Array<out String>): String = values.joinToString(" ")
}
