package jp.co.weltalin.android.minp.preference

import android.content.Context
import jp.co.weltalin.android.minp.setting.model.PermissionType

/**
 * The user's permission choices for one mini program: whether a permission was asked for
 * (chosen) and whether it was allowed (enabled).
 */
class MinpPreference(context: Context, miniProgramId: String) {
    private val preferences = context.getSharedPreferences("minp_preference_$miniProgramId", Context.MODE_PRIVATE)

    fun isChosen(type: PermissionType): Boolean = preferences.getBoolean("chosen_${type.permissionId}", false)

    fun setChosen(type: PermissionType, chosen: Boolean) {
        preferences.edit().putBoolean("chosen_${type.permissionId}", chosen).apply()
    }

    fun isEnabled(type: PermissionType): Boolean = preferences.getBoolean("enabled_${type.permissionId}", false)

    fun setEnabled(type: PermissionType, enabled: Boolean) {
        preferences.edit().putBoolean("enabled_${type.permissionId}", enabled).apply()
    }
}
