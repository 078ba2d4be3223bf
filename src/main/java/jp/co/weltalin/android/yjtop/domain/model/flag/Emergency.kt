/*
 * Mirrors the flag's emergency value; the emergency URL is read once, when the instance is built.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.util.AppUrls

class Emergency : Promotion() {
    val url: String = AppUrls.emergencyUrl()

    override fun isShowable(flag: Flag): Boolean {
        return flag.isEmergency
    }
}
