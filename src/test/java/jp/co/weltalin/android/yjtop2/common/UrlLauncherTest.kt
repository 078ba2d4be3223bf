/*
 * Launches three URIs through UrlLauncher and reads the started activities from the application
 * shadow. Only the browser/open link starts an activity.
 */
package jp.co.weltalin.android.yjtop2.common

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The older generation's yjand: links: browser/open opens its page (a bare host gets http) in the browser screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class UrlLauncherTest {

    @Test
    fun aBrowserLinkOpensItsPageAndOtherSchemesAreLeft() {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        assertTrue(UrlLauncher.launch(Uri.parse("yjand://browser/open?url=news.example/a")))
        val opened = app.nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component?.className)
        assertEquals("http://news.example/a", opened.dataString)

        // browser/close is handled (true) but starts no activity.
        assertTrue(UrlLauncher.launch(Uri.parse("yjand://browser/close")))
        // An https link is not handled by UrlLauncher, so it returns false.
        assertFalse(UrlLauncher.launch(Uri.parse("https://news.example/a")))
        // The first launch's activity was already taken above, so null shows that neither of the
        // last two launches started one.
        assertNull(app.nextStartedActivity)
    }
}
