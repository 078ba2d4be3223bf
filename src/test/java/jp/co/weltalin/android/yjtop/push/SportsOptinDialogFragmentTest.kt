package jp.co.weltalin.android.yjtop.push

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserFragment
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.startChecked
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The browser page offers the sports notifications on a sports page to a user who has none.
 */
@RunWith(RobolectricTestRunner::class)
class SportsOptinDialogFragmentTest {

    @Test
    fun sportsPageOffersTheOptinToAUserWithoutIt() {
        startChecked()
        val push = DomainRegistry.getInstance().preferenceRepositories.pushOptin()
        push.saveBaseballOptin(true)
        push.saveSoccerOptin(false)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, "https://news.portal.example/a"))
            .setup().get()
        val page = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        fun finish(url: String): SportsOptinDialogFragment? {
            shadowOf(webView).webViewClient.onPageFinished(webView, url)
            shadowOf(Looper.getMainLooper()).idle()
            return page.childFragmentManager.findFragmentByTag("sports_opt_in_dialog") as SportsOptinDialogFragment?
        }

        assertNull(finish("https://baseball.weltalin.co.jp/npb/"))
        push.saveBaseballOptin(false)
        assertNull(finish("https://news.portal.example/a"))
        val dialog = finish("https://baseball.weltalin.co.jp/npb/")
        assertNotNull(dialog)
    }
}
