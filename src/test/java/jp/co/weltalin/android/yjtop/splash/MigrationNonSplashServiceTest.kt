/*
 * Runs the migration service once under Robolectric and checks what it leaves behind. Older
 * settings are written through the older preference helper, the service is started, and the test
 * waits until the job scheduler holds a pending job, because the migration finishes after
 * startCommand returns. The test then reads the moved values through the current preference
 * repositories and checks that the older keys are gone.
 */
package jp.co.weltalin.android.yjtop.splash

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The service moves the older version's notification settings into the current ones, once, then books the mail
 * check that the moved setting turns on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MigrationNonSplashServiceTest {

    private val app: Context = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        // Stops Koin's global context after each test, so a later test can start one again without
        // a clash.
        stopKoin()
    }

    @Test
    fun olderSettingsAreMovedAndTheMailCheckBooked() {
        // The older helper's store is filled before the service runs: mail checking on, period
        // "60", vibration off.
        val older = YJASharedPreferencesHelper.getInstance()
        older.writeBoolean("mail_notification_start", true)
        older.setMailNotificationPeriod("60")
        older.setVibrationEnable(false)
        // The current repositories are taken before the migration so the assertions read them
        // directly afterwards.
        val preferences = DomainRegistry.init(app).preferenceRepositories

        // startCommand(0, 1) passes no flags and start id 1, as a first start does.
        Robolectric.buildService(MigrationNonSplashService::class.java, Intent(app, MigrationNonSplashService::class.java))
            .create().startCommand(0, 1)
        val jobs = app.getSystemService(JobScheduler::class.java)
        waitUntil { jobs.allPendingJobs.isNotEmpty() }

        // single() also asserts that the migration booked exactly one job, under id 1100.
        assertEquals(1100, jobs.allPendingJobs.single().id)
        val mail = preferences.mailNotification()
        assertTrue(mail.isEnabled())
        // The period stored as the string "60" is read back as the int 60.
        assertEquals(60, mail.getInterval())
        // setVibrationEnable(false) on the older helper becomes vibration off in the current push
        // preference.
        assertFalse(preferences.pushPreference.isVibrationEnabled())
        // Moved once: the older keys are gone, so a later choice here is not overwritten.
        assertFalse(older.sharedPreferences.contains("mail_notification_start"))
        // The "vibration" key is the one that setVibrationEnable wrote in the older store.
        assertFalse(older.sharedPreferences.contains("vibration"))
    }
}
