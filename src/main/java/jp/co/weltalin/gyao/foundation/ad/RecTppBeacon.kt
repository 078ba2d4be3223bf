package jp.co.weltalin.gyao.foundation.ad

import java.net.URLEncoder
import jp.co.weltalin.gyao.foundation.player.model.Content

/**
 * The beacon that tells the recommendation partner a recommended video's ads were asked for. Its address is the
 * setting (system property) gyao.recTppBeaconUrl; without it or without the partner's case, none is sent.
 */
class RecTppBeacon(private val recTppInfo: Content.InStreamAd.CatchupVmap.RecTppInfo?) {

    fun buildUrl(): String? {
        val caseId = recTppInfo?.caseId ?: return null
        val base = System.getProperty("gyao.recTppBeaconUrl").takeUnless { it.isNullOrEmpty() } ?: return null
        return base + (if ('?' in base) "&" else "?") + "caseId=" + URLEncoder.encode(caseId, "UTF-8")
    }
}
