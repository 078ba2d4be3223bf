/*
 * Tests the push receive path under Robolectric. An FCM RECEIVE broadcast starts
 * PushReceivedIntentService, and handleMessage posts the notification and may start a dialog
 * activity chosen by the message's mode. data builds the FCM payload, posted waits for the
 * notification that carries the body text, and startedDialog takes the next activity started on
 * the application. Other tests check where the notification tap and the dialog button lead, the
 * assist badges, and the reminder that CalendarNotification shows for a calendar alarm.
 */
package jp.co.weltalin.android.yjtop.push

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.PowerManager
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.assist.usecase.UpdateBadgeForPushListUseCase
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.CalendarReminder
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.domain.push.PushMessage
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushDataToPushMessageMapper
import jp.co.weltalin.android.yjtop.pacific.TopicsDetailActivity
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarNotification
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.util.Date

/**
 * A push message as FCM delivers it (its receiver, then the app's messaging service) shows its
 * notification, with a dialog by its display mode; the notification's tap and the dialog's button open its page.
 * A calendar alarm shows its reminder, whose tap opens the event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class PushReceiveTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val notifications = app.getSystemService(NotificationManager::class.java)
    /**
     * Only eachDisplayModeShowsItsDialog serves from this server, but tearDown shuts it down after
     * every test.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    /**
     * Map plus lets the extra pairs add keys or replace base keys; for example, data(0, "url" to
     * x) swaps the url. mode is sent as its decimal string.
     */
    private fun data(mode: Int, vararg more: Pair<String, String>) = mapOf(
        "title" to "速報", "message" to "本文", "spaceid" to "sp1", "url" to "https://news.example.test/a",
        "mode" to mode.toString(), "type" to "topline",
    ) + more

    /**
     * Matching on the body text picks this test's notification from all posted ones. waitFor
     * retries until the lookup is non-null.
     */
    private fun posted(): Notification = waitFor {
        shadowOf(notifications).allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TEXT) == "本文" }
    }

    /**
     * nextStartedActivity removes the record it returns, so each call sees only the next start.
     * Null means no activity was started since the last call.
     */
    private fun startedDialog(): String? = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun breakingNewsFromFcmShowsDialogWhileScreenOffAndNotification() {
        // The screen is set off because mode 1 shows its dialog only while the device is not
        // interactive, as the screen-on case in eachDisplayModeShowsItsDialog checks.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        // Clearing the services the app start requested makes the next started service the one the
        // broadcast starts.
        shadowOf(app).clearStartedServices()
        // The RECEIVE action with the app's package goes to the app's FCM receiver through the
        // manifest, not to a named class.
        val received = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        data(1).forEach { (key, value) -> received.putExtra(key, value) }
        app.sendBroadcast(received)

        // The receiver only requests the service start. The test then builds and runs the service
        // with the recorded intent, which carries the payload extras.
        val started = waitFor { shadowOf(app).nextStartedService }
        assertEquals(PushReceivedIntentService::class.java.name, started.component?.className)
        Robolectric.buildService(PushReceivedIntentService::class.java, started).create().startCommand(0, 1)

        val notification = posted()
        // Mode 1 goes to the NEWSFLASH channel at max priority; mode 0 stays at default priority,
        // as the next test checks.
        assertEquals(NotificationChannelType.NEWSFLASH.id, notification.channelId)
        assertEquals(Notification.PRIORITY_MAX, notification.priority)
        assertEquals("本文", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(NormalDialogActivity::class.java.name, startedDialog())
    }

    @Test
    fun startCommandIntentReachesTheService() {
        // A start intent built by hand, with the RECEIVE action and the payload as extras, takes
        // the same path inside the service as one the receiver started.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, PushReceivedIntentService::class.java)
        data(0).forEach { (key, value) -> intent.putExtra(key, value) }
        Robolectric.buildService(PushReceivedIntentService::class.java, intent).create().startCommand(0, 1)

        assertEquals(Notification.PRIORITY_DEFAULT, posted().priority)
        // Mode 0 posts the notification and starts no dialog.
        assertNull(startedDialog())
    }

    @Test
    fun eachDisplayModeShowsItsDialog() {
        // A real 4x4 PNG lets mode 2's image download decode. The second queued response is the
        // 404 for the missing image.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())).setHeader("Content-Type", "image/png"))
        server.enqueue(MockResponse().setResponseCode(404))
        // Cancelling first means posted can only match this call's notification. Waiting for it
        // before reading startedDialog makes sure handleMessage has finished.
        fun receive(mode: Int, vararg more: Pair<String, String>): String? {
            notifications.cancelAll()
            PushReceivedIntentService.handleMessage(app, PushDataToPushMessageMapper().map(data(mode, *more))!!)
            posted()
            return startedDialog()
        }

        // The queue order matters: the first image request gets the PNG and opens
        // ImageDialogActivity, and the second gets the 404 and falls back to NormalDialogActivity.
        assertEquals(ImageDialogActivity::class.java.name, receive(2, "imageUrl" to server.url("/a.png").toString()))
        assertEquals(NormalDialogActivity::class.java.name, receive(2, "imageUrl" to server.url("/missing.png").toString()))
        assertNull("the screen is on: no dialog for breaking news", receive(1))
        assertNull(receive(0))
        // A payload without a url maps to null instead of a message.
        assertNull(PushDataToPushMessageMapper().map(data(0) - "url"))
    }

    @Test
    fun tapAndDialogButtonOpenThePage() {
        val message = PushDataToPushMessageMapper().map(data(1))!!
        PushReceivedIntentService.handleMessage(app, message)
        // savedIntent is the intent wrapped in the notification's PendingIntent, which the tap
        // would send.
        val tap = shadowOf(posted().contentIntent).savedIntent
        assertEquals(BrowserActivity::class.java.name, tap.component?.className)
        assertEquals("https://news.example.test/a", tap.dataString)

        // The intent carries the message in the bundle mapper's form under pushMessageBundle, and
        // a notification id of 7.
        val intent = Intent(app, NormalDialogActivity::class.java)
            .putExtra("pushMessageBundle", jp.co.weltalin.android.yjtop.domain.repository.mapper.PushMessageToBundleMapper().map(message))
        NotificationIdExtras.put(intent, 7)
        val activity = Robolectric.buildActivity(NormalDialogActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs any work the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component?.className)
        assertEquals("https://news.example.test/a", opened.dataString)
        // origin=dialog marks a page opened from the dialog, as opposed to one opened from the
        // notification tap.
        assertEquals("dialog", opened.getStringExtra("origin"))
    }

    @Test
    fun tapOpensTheTopicsPageOrTheArticleByTheMessagesTarget() {
        fun tap(vararg more: Pair<String, String>): Intent {
            notifications.cancelAll()
            PushReceivedIntentService.handleMessage(app, PushDataToPushMessageMapper().map(data(0, *more))!!)
            return shadowOf(posted().contentIntent).savedIntent
        }

        // openTarget 6 with a topicsId opens the topics page. openTarget 5 with content, service
        // and article ids opens the article page, flagged is_push.
        assertEquals(TopicsDetailActivity::class.java.name, tap("openTarget" to "6", "topicsId" to "t1").component?.className)
        val article = tap("openTarget" to "5", "contentId" to "c1", "serviceId" to "s1", "articleId" to "a1")
        assertEquals(ArticleDetailActivity::class.java.name, article.component?.className)
        assertTrue(article.getBooleanExtra("is_push", false))
    }

    @Test
    fun badgePushLightsTheAssistTabAndMarksTheNoticeListNew() {
        // Both badges are brought to the off state first, so only the pushes below can turn them
        // on.
        val registry = DomainRegistry.getInstance()
        val tabs = TabBarBadgeService(registry)
        val noticeList = UpdateBadgeForPushListUseCase(registry.loginService, registry.preferenceRepositories.home())
        tabs.markAssistUpdated(1L)
        tabs.clearAssistBadge()
        noticeList.markRead()

        // badge 0 leaves both the tab badge and the notice list unmarked.
        PushReceivedIntentService.handleMessage(app, PushDataToPushMessageMapper().map(data(0, "badge" to "0"))!!)
        assertFalse(tabs.hasAssistBadge())
        assertFalse(noticeList.hasNewItems())

        // badge 1 with a send time of now turns both on.
        PushReceivedIntentService.handleMessage(app,
            PushDataToPushMessageMapper().map(data(0, "badge" to "1", "pushSendTime" to "${System.currentTimeMillis()}"))!!)
        assertTrue(tabs.hasAssistBadge())
        assertTrue(noticeList.hasNewItems())
    }

    @Test
    fun calendarAlarmShowsItsReminderAndTapOpensTheEvent() {
        // The tap path below, /folder/3/event/ev1, is built from this reminder's event id ev1 and
        // folder 3.
        val reminder = CalendarReminder("ev1", 3, null, "会議", Date(), false, false, true, 10)
        // The reminder travels in the alarm intent as serialized bytes, along with reminderIndex
        // 0.
        val alarm = Intent("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_EVENT_ALARM").putExtra("reminderIndex", 0)
            .putExtra("calendarReminder", org.apache.commons.lang3.SerializationUtils.serialize(reminder))
        CalendarNotification(app, DomainRegistry.getInstance()).handleReminder(alarm)

        // The first notification is taken because the reminder is the only one this test posts.
        val notification = waitFor { shadowOf(notifications).allNotifications.firstOrNull() }
        assertEquals(NotificationChannelType.PERSONAL.id, notification.channelId)
        assertEquals("会議", notification.extras.getString(Notification.EXTRA_TITLE))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(BrowserActivity::class.java.name, tap.component?.className)
        assertEquals("/folder/3/event/ev1", tap.data?.path)
    }
}
