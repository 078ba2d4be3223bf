/*
 * Serializable value object holding five string fields of user information, compared by value as a
 * data class.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class CetusUserInfo(
        val ymobile: String,
        val streamTabs: String,
        val locations: String,
        val contents: String,
        val homeNotice: String
) : Serializable{
    companion object {
        private const val serialVersionUID: Long = -8319112692895504848
    }
}
