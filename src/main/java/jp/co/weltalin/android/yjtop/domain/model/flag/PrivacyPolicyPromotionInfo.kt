/*
 * Serializable promotion settings whose defaults give a disabled promotion with an empty title and
 * empty messages.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import java.io.Serializable

data class PrivacyPolicyPromotionInfo(
    val isEnable: Boolean = false,
    val title: String = "",
    val topMessage: String = "",
    val bottomMessage: String = ""
) : Serializable
