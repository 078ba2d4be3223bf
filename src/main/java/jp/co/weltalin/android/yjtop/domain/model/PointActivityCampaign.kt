/*
 * Models a campaign link that counts as available only inside its inclusive start..end window and
 * only for an http or https URL.
 */
package jp.co.weltalin.android.yjtop.domain.model

import android.webkit.URLUtil
import jp.co.weltalin.android.yjtop.domain.util.Clock
import java.io.Serializable

data class PointActivityCampaign(
        val url: String,
        val start: Int,
        val end: Int) : Serializable {

    companion object {
        private const val serialVersionUID = -3086352803879118220L
    }

    fun isAvailable(clock: Clock = Clock()): Boolean {
        // Whole seconds, so start and end are compared in seconds.
        val now = (clock.currentTimeMillis() / 1000).toInt()
        return now in start..end && URLUtil.isNetworkUrl(url)
    }
}
