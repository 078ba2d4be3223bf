package jp.co.weltalin.android.yjtop.preferences

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.toptab.autobackup.AutoBackupUtils
import jp.co.weltalin.android.yjtop.common.YSimpleSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The older generation's settings and their auto backup. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class OldPreferencesTest {

    /** The settings are made once per process, on the application of the first test that reads them: this test's files are others. */
    private fun settingsOf(context: Context): YJASharedPreferencesHelper {
        val helper = YJASharedPreferencesHelper.getInstance()
        val fresh = YSimpleSharedPreferences(context)
        for (name in listOf("_pref", "_context", "_name", "_prefHelper")) {
            YSimpleSharedPreferences::class.java.getDeclaredField(name).apply { isAccessible = true }.let { it.set(helper, it.get(fresh)) }
        }
        return helper
    }

    @Test
    fun backedUpSettingsComeBackAfterTheSettingsAreLost() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val helper = settingsOf(context)
        helper.setWidgetColor("black")
        helper.setMailNotificationPeriod("30")
        helper.setBrowserMenu(3)

        // The settings file is lost (a new install); the backup file is kept.
        helper.sharedPreferences.edit().clear().commit()
        assertEquals("white", helper.widgetColor)

        AutoBackupUtils.getInstance().restorePreferences(context)
        assertEquals("black", helper.widgetColor)
        assertEquals(30, helper.mailNotificationPeriod)
        // A key that is not marked for the backup stays lost.
        assertEquals(1, helper.browserMenu)
    }
}
