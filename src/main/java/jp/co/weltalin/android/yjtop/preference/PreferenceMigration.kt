package jp.co.weltalin.android.yjtop.preference

import android.content.Context
import jp.co.weltalin.android.yjtop.common.Migration
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference
import jp.co.weltalin.android.yjtop.splash.MigrationContext

/**
 * The notification settings that the older version keeps go to [PushPreference]: its notification switch while none
 * is chosen here yet, and its vibration. The older keys are removed, so what was moved is not moved again.
 */
class PreferenceMigration(context: Context) : Migration {

    private val push = PushPreference(Preference(context, PushPreference.NAME))

    override fun migrate(context: MigrationContext) {
        val older = context.olderPreferences
        val stored = older.sharedPreferences
        if (stored.contains(KEY_NOTIFICATION)) {
            if (push.getNotificationEnabled() == null) push.setNotificationEnabled(older.isPushEnable)
            older.remove(KEY_NOTIFICATION)
        }
        if (stored.contains(KEY_VIBRATION)) {
            push.setVibrationEnabled(older.isVibrationEnable)
            older.remove(KEY_VIBRATION)
        }
    }

    private companion object {
        const val KEY_NOTIFICATION = "yjnotification_enable"
        const val KEY_VIBRATION = "vibration"
    }
}
