/*
 * Builds Discovery from a JSON map of results keyed by tool id. Each key is kept, and its result
 * is converted into weather labels, bottom-right icons and horoscopes, with the log options of
 * labels and icons copied by logOptions.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.network.api.json.DiscoveryJson

/** The discovery labels and icons of each tool (by tool id); a horoscope of an unknown sign is dropped. */
class DiscoveryMapper : Function<DiscoveryJson, Discovery> {

    /**
     * mapValues keeps every key and the map's iteration order. A horoscope is kept only when
     * AstrologyCode.create gives a code other than NONE.
     */
    override fun apply(json: DiscoveryJson): Discovery = Discovery(
        json.results.mapValues { (_, result) ->
            Discovery.Result(
                result.toolName,
                result.bottomWeatherLabels.map {
                    // Labels keep the JSON order and carry their priority as given; nothing is
                    // sorted here.
                    Discovery.BottomWeatherLabel(it.imageUrl, it.darkModeImageUrl, it.message, it.priority, logOptions(it.logOptions))
                },
                result.bottomRightIcons.map {
                    // Icons, like labels, keep the JSON order and their given priority.
                    Discovery.BottomRightIcon(it.imageUrl, it.darkModeImageUrl, it.priority, logOptions(it.logOptions))
                },
                result.horoscopes.mapNotNull { horoscope ->
                    AstrologyCode.create(horoscope.id).takeIf { it != AstrologyCode.NONE }
                        ?.let { Discovery.Horoscope(it, horoscope.url, horoscope.score) }
                }
            )
        }
    )

    /**
     * Each key and value pair becomes one LogOption, in order. An empty list gives an empty list.
     */
    private fun logOptions(json: List<DiscoveryJson.LogOptionJson>) = json.map { Discovery.LogOption(it.key, it.value) }
}
