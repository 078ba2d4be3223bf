package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode

/** The life tools' settings ("lifetool" preferences): the user's zodiac sign for the fortune tool, NONE until one is chosen. */
class LifetoolPreference(private val preference: Preference) {

    fun getAstrologyCode(): AstrologyCode = AstrologyCode.create(preference.getInt(KEY_ASTROLOGY_CODE, AstrologyCode.NONE.value))

    fun setAstrologyCode(code: AstrologyCode) = preference.putInt(KEY_ASTROLOGY_CODE, code.value)

    /**
     * The customize balloon [id] is about to show, at most [viewCount] times: a new balloon starts its count and
     * is open again. Returns whether this balloon was shown before.
     */
    fun updateBalloon(id: String, viewCount: Int): Boolean {
        preference.putInt(KEY_BALLOON_MAX_VIEWS, viewCount)
        if (preference.getString(KEY_BALLOON_ID, null) == id) return true
        preference.putString(KEY_BALLOON_ID, id)
        preference.putInt(KEY_BALLOON_VIEWS, 0)
        preference.putBoolean(KEY_BALLOON_CLOSED, false)
        return false
    }

    /** Closed by the user, or shown as often as it may be. */
    fun isBalloonClosed(): Boolean = preference.getBoolean(KEY_BALLOON_CLOSED, false) ||
        preference.getInt(KEY_BALLOON_VIEWS, 0) >= preference.getInt(KEY_BALLOON_MAX_VIEWS, Int.MAX_VALUE)

    fun incrementViewCount() = preference.putInt(KEY_BALLOON_VIEWS, preference.getInt(KEY_BALLOON_VIEWS, 0) + 1)

    fun closeBalloon() = preference.putBoolean(KEY_BALLOON_CLOSED, true)

    /** Whether a tool was ever added from a balloon. */
    fun hasRegisteredTool(): Boolean = preference.getBoolean(KEY_REGISTERED_TOOL, false)

    fun setRegisteredTool() = preference.putBoolean(KEY_REGISTERED_TOOL, true)

    /** The reservation service the user last used (the reservation screen opens its page), null before any. */
    fun getService(): String? = preference.getString(KEY_SERVICE, null)

    fun setService(service: String?) = preference.putString(KEY_SERVICE, service)

    companion object {
        const val NAME = "lifetool"
        private const val KEY_ASTROLOGY_CODE = "astrology_code"
        private const val KEY_BALLOON_ID = "balloon_id"
        private const val KEY_BALLOON_VIEWS = "balloon_views"
        private const val KEY_BALLOON_MAX_VIEWS = "balloon_max_views"
        private const val KEY_BALLOON_CLOSED = "balloon_closed"
        private const val KEY_REGISTERED_TOOL = "registered_tool"
        private const val KEY_SERVICE = "service"
    }
}
