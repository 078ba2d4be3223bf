package jp.co.weltalin.android.yjtop.application.browser

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WindowListServiceTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun linkForANewTabIsKeptInTheWindowListUntilClosed() {
        val first = "https://www.portal.example/"
        val second = "https://news.portal.example/articles/3"
        val controller = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, first)).setup()
        // BrowserActivity.open asks for a new tab.
        controller.newIntent(BrowserIntents.createIntent(context, second).putExtra(BrowserActivity.EXTRA_FORCE_NEW_TAB, true))
        val browser = controller.get().requireBrowser()
        val service = WindowListService(browser)

        assertEquals(listOf(first, second), service.getWindows().map { shadowOf((it as jp.co.weltalin.android.commonbrowser.Tab.Entry).webView).lastLoadedUrl })
        assertEquals(1, browser.tabManager().currentIndex())

        var currentRemoved = false
        service.closeWindow(1) { currentRemoved = true }

        assertTrue(currentRemoved)
        assertEquals(1, service.getWindows().size)
        assertEquals(0, browser.tabManager().currentIndex())
        assertEquals(1, DomainRegistry.getInstance().preferenceRepositories.browser().getWindowCount())
    }
}
