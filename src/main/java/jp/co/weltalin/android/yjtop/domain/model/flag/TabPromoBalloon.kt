/*
 * Promotion that carries balloon info entries, though isShowable always returns false.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.model.TabPromoBalloonInfo

class TabPromoBalloon(
        val infoList: List<TabPromoBalloonInfo>
) : Promotion() {
    override fun isShowable(flag: Flag): Boolean = false
}
