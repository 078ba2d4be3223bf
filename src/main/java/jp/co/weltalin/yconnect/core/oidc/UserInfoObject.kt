package jp.co.weltalin.yconnect.core.oidc

import org.json.JSONObject

/** The UserInfo answer of the server: the claims of the signed-in account. */
class UserInfoObject(json: String) {
    private val claims = JSONObject(json)

    /** The user id (sub claim). */
    val userId: String? get() = claims.optString("sub").ifEmpty { null }

    fun getClaim(name: String): String? = claims.optString(name).ifEmpty { null }

    fun toJson(): String = claims.toString()
}
