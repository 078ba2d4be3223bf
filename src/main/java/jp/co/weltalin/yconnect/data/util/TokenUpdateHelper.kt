package jp.co.weltalin.yconnect.data.util

import android.content.Context
import jp.co.weltalin.yconnect.data.LoginDataManager

/**
 * Moves stored accounts to the current data format. An account that has no token in the current
 * format cannot be used any more: updating removes it, so its user logs in again.
 */
object TokenUpdateHelper {
    @JvmStatic
    fun getUpdateRequiredList(context: Context, yids: List<String>?): List<String> =
        yids.orEmpty().filter { LoginDataManager.getInstance().getToken(context, it) == null }

    @JvmStatic
    fun isAllUpdated(context: Context, yids: List<String>?): Boolean = getUpdateRequiredList(context, yids).isEmpty()

    @JvmStatic
    fun update(context: Context, yids: List<String>): Boolean {
        val manager = LoginDataManager.getInstance()
        yids.forEach { manager.deleteAccount(context, it) }
        return isAllUpdated(context, manager.getYidList(context))
    }

    @JvmStatic
    fun finishUpdate(context: Context) {
        val manager = LoginDataManager.getInstance()
        manager.setDataVersion(context, manager.getRequiredDataVersion(context))
    }
}
