/*
 * Runs the mail check by hand. check queues a served count and date, sends ACTION_UPDATE to the
 * app's BroadcastReceiver, runs MailNotificationIntentService's work directly, and asserts that
 * the request hit the new-arrivals path. The test follows one notification from that check through
 * its tap and the alarm booked for the next check. It ends with a second check carrying the same
 * date, which must post nothing.
 */
package jp.co.weltalin.android.yjtop.lifetool.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.BroadcastReceiver
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/**
 * The mail check booked on the app's receiver notifies the served new mails once; a tap opens the mail
 * (its web page without the app) and books the next check; mails seen before are not notified again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class MailNotificationTest {

    @get:Rule
    val api = ApiServerRule()

    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Shadow of the real NotificationManager, so the posted notifications can be listed.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun check(count: Int, date: Long) {
        api.server.enqueue(MockResponse().setBody("""{"Result":{"NewMailCount":"$count","NewMailDate":$date}}"""))
        BroadcastReceiver().onReceive(app, Intent(MailNotificationHelper.ACTION_UPDATE))
        // onHandleWork is called directly on the built service, so the work runs on the test
        // thread rather than being scheduled.
        Robolectric.buildService(MailNotificationIntentService::class.java).create().get().onHandleWork(Intent())
        assertEquals("/v1/mail/newArrivals", api.server.nextRequest()!!.path)
    }

    @Test
    fun newMailsNotifiedOpenedAndNotRepeated() {
        val settings = DomainRegistry.init(app).preferenceRepositories.mailNotification()
        settings.setEnabled(true)
        // Mail dates are in seconds; now - 60 makes the served mail one minute old.
        val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

        check(2, now - 60)
        val notification = notifications.allNotifications.single()
        // Once a notification is posted, the settings report throttled until it is opened, as the
        // assertFalse after the tap checks.
        assertTrue(settings.isThrottled())
        val nextCheck = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(MailNotificationHelper.ACTION_UPDATE, shadowOf(nextCheck.operation).savedIntent.action)

        val tap = shadowOf(notification.contentIntent).savedIntent
        val opened = Robolectric.buildActivity(MailNotificationActivity::class.java, tap).setup().get()
        assertEquals("https://mail.example", shadowOf(opened).nextStartedActivity.dataString)
        assertFalse(settings.isThrottled())

        // Clearing the shown notifications means the final empty check proves the second check
        // posted nothing, not that something was left over from the first.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        check(2, now - 60)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
