/*
 * Robolectric test of the emergency notice flow. EmgViews binds a data set that holds only its
 * second notice. A tap on that row's text starts EmgWebViewActivity with the notice's URL, and the
 * activity loads that URL into its WebView. The row's close button then leaves no notice visible.
 */
package jp.co.weltalin.android.appnativeemg

import android.app.Application
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgViews
import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgWebViewActivity
import jp.co.weltalin.android.appnativeemg.model.Emg
import jp.co.weltalin.android.appnativeemg.model.EmgsData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class EmgWebViewActivityTest {

    @Test
    fun tappedNoticeOpensItsPageInTheEmergencyWebView() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val views = EmgViews(app)
        // Only the middle slot of EmgsData is set, so the notice appears in the second row, emg2.
        views.bindEmgs(EmgsData(null, Emg("e2", "大雨警報", "https://emg.example/e2"), null))
        assertTrue(views.hasVisibleEmg())

        val rows = listOf(R.id.emg1, R.id.emg2, R.id.emg3).map { views.findViewById<android.view.View>(it) }
        rows[1].findViewById<android.view.View>(R.id.emg_text).performClick()

        // The row starts the activity through the application context, so the started intent is
        // read from the application's shadow.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(EmgWebViewActivity::class.java.name, started.component!!.className)
        assertEquals("https://emg.example/e2", started.getStringExtra(EmgWebViewActivity.BUNDLE_URL))

        val activity = Robolectric.buildActivity(EmgWebViewActivity::class.java, started).setup().get()
        val webView = activity.findViewById<WebView>(R.id.emg_web_view)
        // Robolectric's WebView records the last URL passed to it without fetching the page, which
        // shows that the activity loaded the intent's URL.
        assertEquals("https://emg.example/e2", shadowOf(webView).lastLoadedUrl)

        // Closing the only shown notice leaves none visible.
        rows[1].findViewById<android.view.View>(R.id.emg_close).performClick()
        assertFalse(views.hasVisibleEmg())
    }
}
