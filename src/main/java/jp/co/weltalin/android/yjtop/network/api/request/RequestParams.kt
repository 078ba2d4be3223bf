package jp.co.weltalin.android.yjtop.network.api.request

/**
 * The query of the push list / home notice APIs: the user's area and which pushes are on. A value
 * that is not set is not sent.
 */
class RequestParams {

    private val params = linkedMapOf<String, String>()

    fun setAreaCode(areaCode: String) = apply { params[AREA_CODE] = areaCode }

    fun setPushEnabled() = apply { params[PUSH] = ON }

    fun setPersonalizedPushEnabled() = apply { params[PERSONALIZED_PUSH] = ON }

    /** The user's other registered areas, comma separated. */
    fun setOtherAreaCodes(areaCodes: List<String>) = apply { params[OTHER_AREA_CODES] = areaCodes.joinToString(",") }

    fun addBaseball() = apply { params[BASEBALL] = ON }

    fun addSoccer() = apply { params[SOCCER] = ON }

    fun toMap(): Map<String, String> = params.toMap()

    private companion object {
        const val AREA_CODE = "areacode"
        const val OTHER_AREA_CODES = "otherareacodes"
        const val BASEBALL = "baseball"
        const val SOCCER = "soccer"
        const val PUSH = "push"
        const val PERSONALIZED_PUSH = "personalpush"
        const val ON = "1"
    }
}
