package jp.co.weltalin.yconnect.core.ult

/** Page parameters of the SDK's view logs. */
object YConnectUlt {
    @JvmStatic
    @JvmOverloads
    fun createUltParameter(page: String, isLoggedIn: Boolean, version: String = "", status: String = ""): Map<String, String> =
        linkedMapOf("pagetype" to page, "login" to if (isLoggedIn) "1" else "0", "conttype" to version, "status" to status)
            .filterValues { it.isNotEmpty() }
}
