package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode

/** The life tools' settings ("lifetool" preferences): the user's zodiac sign for the fortune tool, NONE until one is chosen. */
class LifetoolPreference(private val preference: Preference) {

    fun getAstrologyCode(): AstrologyCode = AstrologyCode.create(preference.getInt(KEY_ASTROLOGY_CODE, AstrologyCode.NONE.value))

    fun setAstrologyCode(code: AstrologyCode) = preference.putInt(KEY_ASTROLOGY_CODE, code.value)

    companion object {
        const val NAME = "lifetool"
        private const val KEY_ASTROLOGY_CODE = "astrology_code"
    }
}
