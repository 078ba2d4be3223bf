/*
 * Serializable badge update time with a cache duration, where getCacheDuration gives back the
 * caller's default only when the stored duration is negative, so zero is kept.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class PushBadge(
    val badgeUpdateTime: Long,
    private val badgeCacheDuration: Long
) : Serializable {

    fun getCacheDuration(defaultValue: Long): Long {
        return if (badgeCacheDuration >= 0) badgeCacheDuration else defaultValue
    }

    companion object {
        const val serialVersionUID = -227992450L
    }
}
