/*
 * Drives SuggestService through its action_alarm intent with the screen reported on or off, and
 * reads the notification shadow to see whether the setup reminder was posted. setUp makes the
 * reminder due: first boot is not finished and the last reminder is 16 days back. With the screen
 * off, nothing is posted at first. After a screen-on broadcast, the service queues a new start of
 * itself with the same action, and the test delivers that start by hand. The second test shows
 * that a recent reminder or a finished first boot keeps the alarm silent.
 */
package jp.co.weltalin.android.yjtop.suggest

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The suggest service's alarm: the setup reminder when it is due, shown once the screen is on. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SuggestServiceTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val pref = YJASharedPreferencesHelper.getInstance()

    @Before
    fun setUp() {
        pref.setFirstBootFinishedV2(false)
        // 16 days in milliseconds: 16 × 24 × 60 × 60 × 1000 = 1,382,400,000.
        pref.setSuggestNotificationLastTime(System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000)
    }

    /**
     * The interactive flag is set after create and before startCommand, so the command runs with
     * the chosen screen state.
     */
    private fun alarm(screenOn: Boolean) = Robolectric.buildService(SuggestService::class.java, Intent("action_alarm")).create().also {
        shadowOf(context.getSystemService(PowerManager::class.java)).setIsInteractive(screenOn)
        it.startCommand(0, 1)
    }

    @Test
    fun aDueReminderWaitsForTheScreenThenIsShownAndKept() {
        val service = alarm(screenOn = false)
        assertEquals(0, notifications.size())

        shadowOf(context.getSystemService(PowerManager::class.java)).setIsInteractive(true)
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        // Pulls started services one by one until one targets SuggestService. generateSequence
        // ends at the first null, so if no such start was queued, first throws.
        val again = generateSequence { shadowOf(service.get()).nextStartedService }.first { it.component?.className == SuggestService::class.java.name }
        assertEquals("action_alarm", again.action)
        // The replayed intent is delivered to the same service with start id 2.
        service.withIntent(again).startCommand(0, 2)

        // The reminder's body is read from the android.text extra of the notification posted under
        // id 2.
        assertEquals(context.getString(R.string.suggest_setup_notify_ticker), notifications.getNotification(2).extras.getString("android.text"))
        // The last-shown time must have been set to the present, within one minute.
        assertTrue(System.currentTimeMillis() - pref.getSuggestNotificationLastTime() < 60_000)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun aReminderShownLessThanFifteenDaysAgoOrAFinishedSetupIsNotShownAgain() {
        // 14 days back falls inside the 15-day gap that the test name gives, so this first alarm
        // posts nothing.
        pref.setSuggestNotificationLastTime(System.currentTimeMillis() - 14L * 24 * 60 * 60 * 1000)
        alarm(screenOn = true)
        pref.setSuggestNotificationLastTime(0)
        // A last time of 0 would make the reminder due, so only the finished first boot keeps this
        // second alarm silent.
        pref.setFirstBootFinishedV2(true)
        alarm(screenOn = true)

        assertEquals(0, notifications.size())
    }
}
