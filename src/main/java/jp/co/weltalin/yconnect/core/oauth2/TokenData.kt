package jp.co.weltalin.yconnect.core.oauth2

import org.json.JSONObject

/**
 * Tokens of one account. [expiration] is in seconds since the epoch; a token saved without a
 * refresh token keeps the stored one (see LoginDataManager.saveToken).
 */
class TokenData @JvmOverloads constructor(
    val accessToken: String?,
    val expiration: Long,
    val refreshToken: String? = null,
    val idToken: String? = null
) {
    fun toJson(): String = JSONObject()
        .put("access_token", accessToken)
        .put("expiration", expiration)
        .putOpt("refresh_token", refreshToken)
        .putOpt("id_token", idToken)
        .toString()

    companion object {
        @JvmStatic
        fun fromJson(json: String): TokenData = JSONObject(json).let {
            TokenData(
                it.optString("access_token").ifEmpty { null },
                it.optLong("expiration"),
                it.optString("refresh_token").ifEmpty { null },
                it.optString("id_token").ifEmpty { null }
            )
        }
    }
}
