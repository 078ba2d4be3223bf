package jp.co.weltalin.android.yjtop.network.api.request

/**
 * The form of a push opt-in request: which notification categories the user has on ("1") or off
 * ("0"), and the area they are for. Fields not set are not sent.
 */
class RequestBuilder {

    private val fields = linkedMapOf<String, String>()

    fun setRecommend(enabled: Boolean) = apply { fields["recommend"] = flag(enabled) }

    fun setSports(sports: Boolean, baseball: Boolean, score: Boolean) = apply {
        fields["sports"] = flag(sports)
        fields["baseball"] = flag(baseball)
        fields["score"] = flag(score)
    }

    fun setDisaster(enabled: Boolean) = apply { fields["disaster"] = flag(enabled) }

    fun setLocalGovernment(enabled: Boolean) = apply { fields["localgov"] = flag(enabled) }

    fun setCrime(enabled: Boolean) = apply { fields["crime"] = flag(enabled) }

    fun setDisasterSettings(settings: String) = apply { if (settings.isNotEmpty()) fields["disaster_settings"] = settings }

    fun setDisasterTypes(types: String) = apply { if (types.isNotEmpty()) fields["disaster_types"] = types }

    fun setDisasterRegions(regions: String) = apply { if (regions.isNotEmpty()) fields["disaster_regions"] = regions }

    fun setAreaCode(areaCode: String) = apply { fields["areacode"] = areaCode }

    fun setLocationId(locationId: String) = apply { fields["locationid"] = locationId }

    fun setEmergency(enabled: Boolean) = apply { fields["emergency"] = flag(enabled) }

    fun setWeather(enabled: Boolean) = apply { fields["weather"] = flag(enabled) }

    fun setRain(enabled: Boolean) = apply { fields["rain"] = flag(enabled) }

    fun setNews(enabled: Boolean) = apply { fields["news"] = flag(enabled) }

    /** The weather notifications, named as their push types (`NotificationType`). */
    fun setRainCloud(enabled: Boolean) = apply { fields["raincloud"] = flag(enabled) }

    fun setHeats(enabled: Boolean) = apply { fields["heats"] = flag(enabled) }

    fun setTemperatureDiff(enabled: Boolean) = apply { fields["tempdiff"] = flag(enabled) }

    fun setTraffic(enabled: Boolean) = apply { fields["traffic"] = flag(enabled) }

    fun setCampaign(enabled: Boolean) = apply { fields["campaign"] = flag(enabled) }

    /** The browser cookie of the device; not sent when there is none. */
    fun setBcookie(bcookie: String?) = apply { if (!bcookie.isNullOrEmpty()) fields["bcookie"] = bcookie }

    /** The user's id ("0" for a logged-out user). */
    fun setGuid(guid: String) = apply { fields["guid"] = guid }

    fun build(): Map<String, String> = fields.toMap()

    private fun flag(enabled: Boolean) = if (enabled) "1" else "0"
}
