/*
 * Drives the smart tool screen under Robolectric against a mock API server. The memory() helper
 * sets what the platform reports as free memory before the screen is built or re-read. The main
 * looper's clock is moved by hand (idle, idleFor), since the screen's delayed results run only as
 * that clock moves. The ads test answers each server path from a script, so the first ads request
 * fails and later ones succeed. The notification test calls the receiver directly with intents
 * taken from the posted notification and the scheduled alarm, instead of waiting for them to fire.
 */
package jp.co.weltalin.android.yjtop.smarttool

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import android.graphics.Bitmap
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import jp.co.weltalin.android.yjtop.smarttool.notification.MemoryNotificationReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The smart tool shows the device memory and frees it; its notification shows the memory status,
 * and once removed comes back on the periodic check only when memory is low.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class SmartToolTest {

    /**
     * The rule's server answers the app's API requests; tests replace its dispatcher to choose
     * each answer by path.
     */
    @get:Rule
    val api = ApiServerRule()

    private val app: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Each test starts with the "smarttool" preference file emptied, so a saved notification
        // switch or state cannot leak into it.
        app.getSharedPreferences("smarttool", Context.MODE_PRIVATE).edit().clear().commit()
    }

    /**
     * Sets the memory the ActivityManager shadow reports to the app.
     */
    private fun memory(availableMb: Long) {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            // The shift by 20 multiplies megabytes by 1,048,576 to give bytes.
            availMem = availableMb shl 20
            // Total memory is fixed at 4096 MB, so the free share is availableMb / 4096: 1024
            // gives 25 %, shown as "025".
            totalMem = 4096L shl 20
        })
    }

    /**
     * setup() creates, starts and resumes the activity; only the activity is returned, so use this
     * where the lifecycle is not driven afterwards.
     */
    private fun open() = Robolectric.buildActivity(SmartToolActivity::class.java).setup().get()

    private fun SmartToolActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheMemoryAndOptimisingFreesIt() {
        memory(1024)
        // The controller is kept rather than using open(), because the activity is later paused,
        // stopped and resumed through it.
        val controller = Robolectric.buildActivity(SmartToolActivity::class.java).setup()
        val screen = controller.get()
        assertEquals("メモリは通常です", screen.text(R.id.memory_status_label))
        // 1024 of 4096 MB is 25 %, padded to three digits.
        assertEquals("空き:025%", screen.text(R.id.memory_free))

        memory(2560)
        screen.findViewById<View>(R.id.smart_tool_memory_optimize).performClick()
        // Moves the main looper's clock 7 s, long enough for the optimisation's delayed result and
        // toast to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        // The freed amount is the change in reported free memory: 2560 − 1024 = 1536 MB.
        assertEquals("1536MBのメモリを解放しました", ShadowToast.getTextOfLatestToast())
        assertEquals("メモリに余裕があります", screen.text(R.id.memory_status_label))
        // 2560 / 4096 is 62.5 %, which shows as "062": the fraction is dropped, not rounded up.
        assertEquals("空き:062%", screen.text(R.id.memory_free))

        // left while optimising: the result shows on return
        memory(3072)
        screen.findViewById<View>(R.id.smart_tool_memory_optimize).performClick()
        // The activity is stopped before the clock moves, so the optimisation finishes while the
        // screen is not visible.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        controller.start().resume()
        // The result is handled only after resume, so the clock is moved again before the toast is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // 3072 − 2560 = 512 MB freed by the second run.
        assertEquals("512MBのメモリを解放しました", ShadowToast.getTextOfLatestToast())
    }

    /** Runs the main looper until [condition] holds (the ads load on the app's threads). */
    private fun waitFor(condition: () -> Boolean) = waitUntil(done = condition)

    @Test
    fun servedAdsShowAfterARefusedRequestAndTheBatteryButtonOffersTheInterstitial() {
        // A 4×4 PNG image, served as the body of every request that is not for the ads path.
        val image = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Read by the dispatcher on the server's thread: while true, ads requests get HTTP 500.
        var refuse = true
        // Built here: server.url() inside dispatch would wait for the server's lock, which shutdown holds.
        val icon = api.server.url("/icon.png").toString()
        // The ads path gets either the 500 or the JSON from ads(icon); every other path, such as
        // the icon URL, gets the PNG.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/v1/smarttool/ads" && refuse -> MockResponse().setResponseCode(500)
                request.path == "/v1/smarttool/ads" -> MockResponse().setBody(ads(icon))
                else -> MockResponse().setBody(Buffer().write(image))
            }
        }
        memory(1024)
        val controller = Robolectric.buildActivity(SmartToolActivity::class.java).setup()
        val screen = controller.get()
        // The screen asks for ads once after setup; the wait ensures the refused request has been
        // made before the layout is checked.
        waitFor { api.server.requestCount == 1 }
        // After a refused request, the optimise ad stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.smart_tool_optimize_ad_layout).visibility)

        // a later visit asks again once the refused request has ended
        refuse = false
        // Each round pauses and resumes the screen until a second request reaches the server; a
        // resume that comes while the refused request is still running does not count.
        waitFor { controller.pause().resume(); api.server.requestCount == 2 }
        // the two ads come each with its own image
        waitFor {
            // Both ads are shown only once their images have loaded, so the test waits for both
            // views to be visible.
            screen.findViewById<View>(R.id.smart_tool_footer_item_download).visibility == View.VISIBLE &&
                screen.findViewById<View>(R.id.smart_tool_optimize_ad_layout).visibility == View.VISIBLE
        }
        // "Cleaner" and "Get it" come from optimizeApps in ads(); "Saver" below comes from
        // recommendApps.
        assertEquals("Cleaner", screen.text(R.id.smart_tool_optimize_ad_title_text))
        assertEquals("Get it", screen.text(R.id.optimize_ad_text))
        assertEquals("Saver", screen.text(R.id.smart_tool_footer_item_title_text))

        screen.findViewById<View>(R.id.smart_tool_battery_saving).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The battery button opens the dialog fragment under its class's simple name; the cast
        // fails the test if it is missing.
        val dialog = screen.supportFragmentManager.findFragmentByTag(RecommendAdDialogFragment::class.java.simpleName) as DialogFragment
        // The dialog's title is the first entry of "ads".
        assertEquals("Battery app", dialog.requireView().findViewById<TextView>(R.id.optimize_ad_modal_title).text.toString())
        // a tap on the ad opens its page
        dialog.requireView().findViewById<View>(R.id.optimize_ad_modal_background).performClick()
        // The started activity carries the ad's url as its data.
        assertEquals("https://ad.example", shadowOf(screen).nextStartedActivity.dataString)
    }

    /**
     * Builds the ads response: one entry each in ads, optimizeApps and recommendApps, all using
     * the same image URL.
     */
    private fun ads(image: String) = """{"ads":[{"title":"Battery app","url":"https://ad.example","category":"tool","image":"$image","slk":"i1","packageName":"a.b","prob":1}],
        "optimizeApps":[{"title":"Cleaner","message":"Frees more","buttonMessage":"Get it","image":"$image","url":"https://c.example","slk":"o1","packageName":"c.d","priority":1}],
        "recommendApps":[{"title":"Saver","message":"Saves power","buttonMessage":"More","image":"$image","url":"https://s.example","slk":"r1","packageName":"e.f","priority":2}]}"""

    @Test
    fun theNotificationComesBackAfterRemovalOnlyWhenMemoryIsLow() {
        // 1024 of 4096 MB free is the normal state, so the first notification shows the normal
        // label.
        memory(1024)
        val screen = open()
        val switch = screen.findViewById<View>(R.id.smart_tool_memory_notification)
        // Turning the switch on posts the notification at once; single() fails unless exactly one
        // is shown.
        switch.performClick()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val shown = notifications.allNotifications.single()
        assertEquals("メモリは通常です", shown.extras.getString(Notification.EXTRA_TEXT))
        // Tapping the notification opens the smart tool screen.
        assertEquals(SmartToolActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        // the screen coming on starts the periodic check
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        // (the app's start also books the mail check)
        fun memoryCheck() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .firstOrNull { shadowOf(it.operation).savedIntent.component?.className == MemoryNotificationReceiver::class.java.name }
        // Finds the alarm whose PendingIntent targets the memory receiver; !! fails the test if
        // that check was not booked.
        val check = memoryCheck()!!
        // The alarm's intent is kept so the check can be run by hand any number of times.
        val checkIntent = shadowOf(check.operation).savedIntent

        // The notification's delete intent tells the receiver the user removed it; cancelAll then
        // removes it from the shadow as the system would.
        MemoryNotificationReceiver().onReceive(app, shadowOf(shown.deleteIntent).savedIntent)
        app.getSystemService(NotificationManager::class.java).cancelAll()
        // A check while memory is still 25 % free must not bring the notification back.
        MemoryNotificationReceiver().onReceive(app, checkIntent)
        assertTrue(notifications.allNotifications.isEmpty())
        // 400 of 4096 MB is about 9.8 % free, low enough that the next check posts the low-memory
        // notification again.
        memory(400)
        MemoryNotificationReceiver().onReceive(app, checkIntent)
        assertEquals("メモリが不足しています", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TEXT))

        // Turning the switch off removes the notification and cancels the check alarm, so
        // memoryCheck() finds nothing.
        switch.performClick()
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(null, memoryCheck())
    }
}
