/*
 * Models an in-stream ad setup: a space id, a provider, a list of ad slots and an optional VMAP.
 * It can be built from three sources: camelCase JSON, Yvp JSON with capitalized keys, or a player
 * Content.InStreamAd. Missing input never throws; it falls back to empty strings, the NORMAL
 * provider, zero times or empty lists. Times given in seconds are stored as Int milliseconds.
 * empty() is the result for any Content variant that is not recognized.
 */
package jp.co.weltalin.gyao.foundation.value

import java.text.SimpleDateFormat
import java.util.TimeZone
import jp.co.weltalin.gyao.foundation.player.model.Content
import jp.co.weltalin.gyao.foundation.toStringList
import org.json.JSONArray
import org.json.JSONObject

data class InStreamAd(
    val spaceId: String,
    val provider: Provider,
    val ads: List<VideoAd>,
    val vmap: Vmap?
) {
    /**
     * Defaults provider to NORMAL and vmap to null, so hasVmap() is false for instances built this
     * way.
     */
    constructor(spaceId: String, ads: List<VideoAd>) : this(spaceId, Provider.NORMAL, ads, null)

    enum class Provider(val value: String) {
        NORMAL("normal"),
        BROADCASTER("broadcaster");

        companion object {
            /**
             * Only the exact lowercase text "broadcaster" selects BROADCASTER; empty, unknown or
             * differently cased values fall back to NORMAL.
             */
            fun from(value: String): Provider {
                return when (value) {
                    "broadcaster" -> BROADCASTER
                    else -> NORMAL
                }
            }
        }
    }

    fun hasVmap(): Boolean {
        // A Vmap whose url is empty counts as absent.
        return (vmap != null && vmap.url.isNotEmpty())
    }

    data class VideoAd(
        val location: String,
        val positionList: List<String>,
        val time: Int,
        val isForcePlayback: Boolean
    ) {
        companion object {
            @JvmStatic
            fun convertLocation(location: String): String {
                // Uppercasing lets "f" and "F" match alike; any other code, including empty text,
                // gives an empty location.
                return when (location.uppercase()) {
                    "F" -> "preroll"
                    "M" -> "midroll"
                    "B" -> "postroll"
                    else -> ""
                }
            }

            // Parses a time-of-day text as an offset from the epoch in UTC; returns 0 if it cannot be parsed.
            @JvmStatic
            fun convertTimeToMilliSeconds(timeText: String): Int {
                // A new formatter is created on each call, so no formatter state is shared between
                // callers.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                format.timeZone = TimeZone.getTimeZone("UTC")
                return try {
                    // Prefixing the epoch date turns the text into an offset from midnight, e.g.
                    // "00:01:30.500" gives 90500. Text not in HH:mm:ss.SSS form throws and yields
                    // 0.
                    format.parse("1970-01-01 $timeText").time.toInt()
                } catch (e: Exception) {
                    0
                }
            }

            @JvmStatic
            fun from(json: JSONObject): VideoAd {
                val location = json.optString("location", "")
                val position = (json.optJSONArray("positions") ?: JSONArray()).toStringList()
                // Seconds become truncated milliseconds, e.g. 1.5 gives 1500; a missing key gives
                // 0.
                val time = (json.optDouble("time", 0.0) * 1000).toInt()
                val isForcePlayback = json.optBoolean("forcePlayback", false)
                return VideoAd(location, position, time, isForcePlayback)
            }

            @JvmStatic
            fun fromYvp(json: JSONObject): VideoAd {
                val location = json.optString("InsertPos", "")
                val locationStr = convertLocation(location)
                // Yvp carries a single position, so this list always holds exactly one entry,
                // which is empty text when the key is missing.
                val position = arrayListOf(json.optString("Position", ""))
                val time = (json.optDouble("InsertTime", 0.0) * 1000).toInt()
                // The Yvp shape has no force flag, so these ads are never forced.
                val isForcePlayback = false
                return VideoAd(locationStr, position, time, isForcePlayback)
            }

            @JvmStatic
            fun fromYvp(jsonArray: JSONArray): List<VideoAd> {
                // Null or non-object entries become empty objects, so the output keeps the array's
                // length and those slots get default values.
                return (0 until jsonArray.length())
                    .map { jsonArray.optJSONObject(it) ?: JSONObject() }
                    .map { VideoAd.fromYvp(it) }
            }

            @JvmStatic
            fun from(jsonArray: JSONArray): List<VideoAd> {
                // Same length-preserving mapping as the Yvp variant, using the camelCase keys.
                return (0 until jsonArray.length())
                    .map { jsonArray.optJSONObject(it) ?: JSONObject() }
                    .map { VideoAd.from(it) }
            }

            @JvmStatic
            fun from(ad: Content.InStreamAd.YJInStreamAds.Ad, isForcePlayback: Boolean): VideoAd {
                // Seconds are converted to Int milliseconds the same way as in the JSON builders;
                // positions are passed through unchanged.
                return VideoAd(
                    location = ad.location,
                    positionList = ad.positions,
                    time = (ad.time * 1000).toInt(),
                    isForcePlayback = isForcePlayback
                )
            }
        }
    }

    companion object {
        fun empty(): InStreamAd {
            return InStreamAd(
                spaceId = "",
                provider = Provider.NORMAL,
                ads = emptyList(),
                vmap = null
            )
        }

        @JvmStatic
        fun from(json: JSONObject): InStreamAd {
            val spaceId = json.optString("spaceId")
            val provider = Provider.from(json.optString("providerType"))
            val ads = VideoAd.from(json.optJSONArray("ads") ?: JSONArray())
            // An absent "vmap" key still builds a Vmap from an empty object, so vmap is never null
            // here; hasVmap() then depends on the url that Vmap.from yields.
            val vmap = Vmap.from(json.optJSONObject("vmap") ?: JSONObject())
            return InStreamAd(spaceId, provider, ads, vmap)
        }

        @JvmStatic
        fun fromYvp(json: JSONObject): InStreamAd {
            // Yvp data reads slots from the "Ad" key only; it carries no space id or VMAP.
            val ads = VideoAd.fromYvp(json.optJSONArray("Ad") ?: JSONArray())
            return InStreamAd(
                spaceId = "",
                provider = Provider.NORMAL,
                ads = ads,
                vmap = null
            )
        }

        @JvmStatic
        fun from(inStreamAd: Content.InStreamAd): InStreamAd {
            return when (inStreamAd) {
                is Content.InStreamAd.YJInStreamAds -> {
                    InStreamAd(
                        spaceId = inStreamAd.spaceId,
                        provider = Provider.NORMAL,
                        ads = inStreamAd.ads.map { ad ->
                            VideoAd.from(ad, inStreamAd.forcePlayback)
                        },
                        vmap = null
                    )
                }
                is Content.InStreamAd.CatchupVmap -> {
                    // Catch-up content is treated as BROADCASTER and has no direct ads; all of its
                    // ad data comes through the Vmap.
                    InStreamAd(
                        spaceId = "",
                        provider = Provider.BROADCASTER,
                        ads = emptyList(),
                        vmap = Vmap.from(inStreamAd)
                    )
                }
                else -> {
                    // Any other Content.InStreamAd subtype falls back to an empty setup.
                    empty()
                }
            }
        }
    }
}
