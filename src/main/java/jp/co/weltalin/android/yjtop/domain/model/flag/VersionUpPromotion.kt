/*
 * Promotion that is showable only once dialogInfo is set. clear resets both fields to their
 * defaults.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo

class VersionUpPromotion : Promotion() {

    var isLoaded = false
    var dialogInfo: UpdateVersionInfo.DialogInfo? = null

    fun clear() {
        isLoaded = false
        dialogInfo = null
    }

    override fun isShowable(flag: Flag) = (dialogInfo != null)
}
