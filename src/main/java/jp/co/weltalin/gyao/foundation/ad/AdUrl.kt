package jp.co.weltalin.gyao.foundation.ad

import java.net.URLEncoder
import jp.co.weltalin.gyao.foundation.player.model.Content
import jp.co.weltalin.gyao.foundation.player.model.Device
import jp.co.weltalin.gyao.foundation.value.Vast

/**
 * Ad request addresses: their [MACRO]s are replaced by the video's and device's values, query parameters left
 * with a macro no value was given for are dropped, and [CACHEBUSTING] gets a fresh number.
 */
object AdUrl {

    private val MACRO = Regex("\\[([A-Z_]+)]")

    fun createParameters(
        videoId: String,
        deviceId: String,
        limitAdTracking: Boolean,
        device: Device,
        appUuid: String,
        siteId: String,
        serviceDomain: String,
        videoOption: String?,
        demographic: Content.InStreamAd.CatchupVmap.Demographic?,
        pfId: String
    ): Map<String, String> = listOfNotNull(
        "VIDEO_ID" to videoId,
        // a device that limits ad tracking sends no advertising id
        "DEVICE_ID" to if (limitAdTracking) "" else deviceId,
        "LMT" to if (limitAdTracking) "1" else "0",
        "DEVICE" to device.value,
        "APP_UUID" to appUuid,
        "SITE_ID" to siteId,
        "SERVICE_DOMAIN" to serviceDomain,
        videoOption?.let { "VIDEO_OPTION" to it },
        demographic?.let { "GENDER" to it.genderId },
        demographic?.let { "AGE" to it.ageGroupId },
        "PF_ID" to pfId
    ).toMap()

    fun replaceMacros(url: String, macros: Map<String, String>): String =
        MACRO.replace(url) { match ->
            macros[match.groupValues[1]]?.let { URLEncoder.encode(it, "UTF-8") } ?: match.value
        }

    fun cleanUpUrl(url: String): String {
        val query = url.substringAfter('?', "")
        if (query.isEmpty()) return url
        val kept = query.split('&').filter { parameter ->
            MACRO.findAll(parameter).all { it.groupValues[1] == "CACHEBUSTING" }
        }
        return url.substringBefore('?') + if (kept.isEmpty()) "" else kept.joinToString("&", prefix = "?")
    }

    fun completeUrl(url: String): String = Vast.replaceCacheBustingMacro(url)
}
