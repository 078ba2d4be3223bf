package jp.co.weltalin.android.yjtop.setting

import android.content.res.Resources
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode

/** Labels of the settings screens' values. */
object StringFormatter {

    /** The sign's name as the fortune setting lists it ("設定しない" for NONE). */
    @JvmStatic
    fun format(code: AstrologyCode, resources: Resources): String =
        resources.getStringArray(R.array.setting_fortune_astrology)[code.ordinal]
}
