/*
 * Follows one push message from delivery to tap. The receive broadcast goes to
 * PushBroadcastReceiver, which starts PushIntentService, and the test runs that service by hand
 * and reads the single notification it posted. The notification's tap intent is then handed to
 * PushTapReceiver, which must start BrowserActivity on the pushed url.
 */
package jp.co.weltalin.android.yjtop2.push

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The older generation's push: a message the push service delivers is notified, and its tap opens the pushed page. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OldPushTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aDeliveredMessageIsNotifiedAndItsTapOpensThePushedPage() {
        // Both push settings are set before the broadcast, so values left by earlier tests do not
        // decide whether the message is notified.
        YJASharedPreferencesHelper.getInstance().apply {
            setPushEnable(true)
            setPushNotificationBeforeSpaceId(null)
        }
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, PushBroadcastReceiver::class.java)
            .putExtra("message", "台風が接近しています").putExtra("spaceid", "2080000001").putExtra("url", "http://n.example/typhoon")
            .putExtra("type", "news").putExtra("mode", "0"))
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric only records started services, so the queue is read until the
        // PushIntentService intent appears, skipping any other services.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == PushIntentService::class.java.name }
        // handleIntent runs the service's work on the test thread, so the notification exists once
        // this call returns.
        Robolectric.buildIntentService(PushIntentService::class.java, started).create().handleIntent()

        // single() fails if the message produced no notification or more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("台風が接近しています", shadowOf(notification).contentTitle)
        // The saved intent is what the PendingIntent would deliver, and it is passed to the
        // receiver directly instead of firing the PendingIntent.
        val tap = shadowOf(notification.contentIntent).savedIntent
        PushTapReceiver().onReceive(app, tap)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name to "http://n.example/typhoon", opened.component?.className to opened.dataString)
    }
}
