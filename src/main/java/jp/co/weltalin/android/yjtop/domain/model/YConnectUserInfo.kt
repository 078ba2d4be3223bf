/*
 * A serializable user profile whose factory turns null strings into empty ones. Gender and
 * isPremium pass through unchanged, and empty() uses Gender.UNKNOWN and false.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class YConnectUserInfo(
        val guid: String,
        val gender: Gender,
        val birthDay: String,
        val isPremium: Boolean,
        val nickName: String,
        val profileImageUrl: String
) : Serializable {

    /**
     * This is computed once at construction. An empty nickName, including one made empty by create
     * from null, falls back to a fixed label; otherwise the nickname is shown.
     */
    val displayName: String = if (nickName.isEmpty()) "ログインユーザー" else nickName

    companion object {

        private const val serialVersionUID = -89828108920996L

        @JvmStatic
        fun create(guid: String?,
                   gender: Gender,
                   birthDay: String?,
                   isPremium: Boolean,
                   nickName: String?,
                   profileImageUrl: String?): YConnectUserInfo {
            return YConnectUserInfo(
                    guid = guid ?: "",
                    gender = gender,
                    birthDay = birthDay ?: "",
                    isPremium = isPremium,
                    nickName = nickName ?: "",
                    profileImageUrl = profileImageUrl ?: ""
            )
        }

        @JvmStatic
        fun empty(): YConnectUserInfo {
            return create(null, Gender.UNKNOWN, null, false, null, null)
        }
    }
}
