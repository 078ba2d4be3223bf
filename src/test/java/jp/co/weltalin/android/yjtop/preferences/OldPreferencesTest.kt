package jp.co.weltalin.android.yjtop.preferences

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.toptab.autobackup.AutoBackupUtils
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

    @Test
    fun backedUpSettingsComeBackAfterTheSettingsAreLost() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val helper = YJASharedPreferencesHelper.getInstance()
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
