/*
 * Checks that the app's start creates a channel for each NotificationChannelType, and that
 * NotificationHelper.isChannelEnabled reports a deleted channel as disabled.
 */
package jp.co.weltalin.android.yjtop.push

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The app's start makes the notification channels; a channel that is missing counts as blocked. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class NotificationHelperTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun channelsMadeAtStart() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val manager = context.getSystemService(NotificationManager::class.java)
        // values() covers every type, so a new channel type that the start does not create fails
        // here.
        assertTrue(NotificationChannelType.values().all { NotificationHelper.isChannelEnabled(context, it) })

        // After deletion, NotificationManager has no channel for this id, and the helper must
        // treat that as blocked.
        manager.deleteNotificationChannel(NotificationChannelType.DISASTER.id)
        assertFalse(NotificationHelper.isChannelEnabled(context, NotificationChannelType.DISASTER))
    }
}
