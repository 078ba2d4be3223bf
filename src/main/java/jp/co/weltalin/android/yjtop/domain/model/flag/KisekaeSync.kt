/*
 * Holds three mutable switches that clear resets to false; it is showable whatever the flag says.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

class KisekaeSync : Promotion() {

    var skipKisekaeSync: Boolean = false
    var blockBalloon: Boolean = false
    var stopForceSkin: Boolean = false

    override fun isShowable(flag: Flag): Boolean {
        return true
    }

    fun clear() {
        skipKisekaeSync = false
        blockBalloon = false
        stopForceSkin = false
    }

}
