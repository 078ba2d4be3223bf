/*
 * Holds a nullable image URL as a Serializable data class with a fixed serialVersionUID.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockEntrySportsGameDetailTeamImage(val url: String?) : Serializable {
    companion object {
        private const val serialVersionUID: Long = -5612822169817558474
    }
}
