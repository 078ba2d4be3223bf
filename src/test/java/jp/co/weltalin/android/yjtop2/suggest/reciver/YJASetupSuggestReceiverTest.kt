/*
 * Calls YJASetupSuggestReceiver directly with a user-present intent and checks what it does under
 * preference states set through its static sPref. After each call the YJABackgroundHandler looper
 * is idled, so work the receiver posts there is done before the checks. An unfinished first boot
 * with a last-notified time of 0 posts notification 2, whose content intent carries
 * EXTRA_SETUP_SUGGEST. A second unlock straight after posts nothing. Once setup is marked
 * finished, the receiver's own component is disabled.
 */
package jp.co.weltalin.android.yjtop2.suggest.reciver

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class YJASetupSuggestReceiverTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Shadow of the same NotificationManager the receiver posts to, read after each receive.
     */
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    private fun receive() {
        YJASetupSuggestReceiver().onReceive(context, Intent(Intent.ACTION_USER_PRESENT))
        // Runs the tasks queued on the background handler's looper; without this the notification
        // check would run before the receiver's work.
        shadowOf(YJABackgroundHandler.getLooper()).idle()
    }

    @Test
    fun anUnfinishedSetupIsRemindedOnceInFifteenDaysAndAFinishedOneTurnsTheReminderOff() {
        YJASetupSuggestReceiver.sPref.setFirstBootFinishedV2(false)
        // A last time of 0 makes the last reminder count as long past, so this unlock qualifies
        // for one.
        YJASetupSuggestReceiver.sPref.setSuggestNotificationLastTime(0)
        receive()
        val reminder = notifications.getNotification(2)
        // "android.text" is the notification's body text extra.
        assertEquals(context.getString(R.string.suggest_setup_notify_ticker), reminder.extras.getString("android.text"))
        assertTrue(shadowOf(reminder.contentIntent).savedIntent.getBooleanExtra(YJASetupSuggestReceiver.EXTRA_SETUP_SUGGEST, false))

        // Just reminded: the next unlock shows nothing.
        context.getSystemService(NotificationManager::class.java).cancelAll()
        receive()
        assertEquals(0, notifications.size())

        YJASetupSuggestReceiver.sPref.setFirstBootFinishedV2(true)
        receive()
        // A finished setup turns the receiver off at the package manager, so it stops getting
        // unlock broadcasts.
        assertEquals(
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            context.packageManager.getComponentEnabledSetting(ComponentName(context, YJASetupSuggestReceiver::class.java))
        )
    }
}
