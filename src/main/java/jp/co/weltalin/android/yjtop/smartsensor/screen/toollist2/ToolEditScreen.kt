/*
 * Supplies a fixed logging identity for one screen: a page ID, a space ID, recordable and not
 * one-shot flags, and a constant parameter map. The IDs and parameters it returns are the same as
 * those of ToolListScreen.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.toollist2

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class ToolEditScreen: Screen() {

    override fun getPageId(): String {
        return "2080371683"
    }

    override fun getSpaceId(): String {
        return "2080511208"
    }

    override fun isRecordable(): Boolean {
        return true
    }

    override fun isOneShot(): Boolean {
        return false
    }

    override fun getParams(): Map<String, String> {
        return defaultParams
    }

    companion object {
        /**
         * Built once in the companion object through an anonymous HashMap subclass whose init
         * block fills it, so every instance returns this same map from getParams.
         */
        private val defaultParams = object: HashMap<String, String>() {
            init {
                put("pagetype", "list")
                put("conttype", "srvlst")
            }
        }
    }
}
