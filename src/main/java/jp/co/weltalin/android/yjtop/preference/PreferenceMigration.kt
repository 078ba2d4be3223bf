package jp.co.weltalin.android.yjtop.preference

import android.content.Context
import jp.co.weltalin.android.yjtop.common.Migration
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference
import jp.co.weltalin.android.yjtop.preferences.YJAPrefConstants.PREF_VIBRATION
import jp.co.weltalin.android.yjtop.splash.MigrationContext

/**
 * The notifications' vibration that the older version keeps goes to [PushPreference]; the older key is removed, so
 * what was moved is not moved again.
 */
class PreferenceMigration(context: Context) : Migration {

    private val push = PushPreference(Preference(context, PushPreference.NAME))

    override fun migrate(context: MigrationContext) {
        val older = context.olderPreferences
        if (older.sharedPreferences.contains(PREF_VIBRATION)) {
            push.setVibrationEnabled(older.isVibrationEnable)
            older.remove(PREF_VIBRATION)
        }
    }
}
