/*
 * Lets Robolectric create the manifest's YJAApplication and checks what its start leaves behind:
 * the static context and density, the DomainRegistry and Koin's AppConfig sharing one login
 * repository, and the shared module's app id. The second test starts the sign-in flow and builds
 * whichever activity it launches. Its WebView must load a page on the overridden sign-in host,
 * carrying the client id and redirect scheme set as class-level properties. stopKoin after each
 * test lets the next application start Koin again.
 */
package jp.co.weltalin.android.yjtop.app

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.minp.MinpApp
import jp.co.weltalin.android.yjtop.BuildConfig
import jp.co.weltalin.android.yjtop.YJAApplication
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.shared.AppConfig
import jp.co.weltalin.yconnect.core.http.YConnectServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The program's start: the manifest's Application sets up the registry, the shared module and the SDKs. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class YJAApplicationTest {

    /**
     * The sign-in properties are set before any test's application is created, and cleared once
     * all tests have run.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun signInSettings() {
            System.setProperty(YJAApplication.LOGIN_CLIENT_ID_PROPERTY, "app-client")
            System.setProperty(YJAApplication.LOGIN_URI_SCHEME_PROPERTY, "yjtop-login")
        }

        @JvmStatic
        @AfterClass
        fun clearSignInSettings() {
            System.clearProperty(YJAApplication.LOGIN_CLIENT_ID_PROPERTY)
            System.clearProperty(YJAApplication.LOGIN_URI_SCHEME_PROPERTY)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun startSetsUpRegistryAndSharedModule() {
        val app = ApplicationProvider.getApplicationContext<YJAApplication>()
        // The static context is the very application Robolectric created.
        assertSame(app, YJAApplication.getAppContext())
        assertTrue(YJAApplication.getDensity() > 0f)

        val registry = DomainRegistry.getInstance()
        val config = GlobalContext.get().get<AppConfig>()
        assertEquals(BuildConfig.APPLICATION_ID, config.appId)
        // assertSame checks that the shared module got the registry's repository instance, not a
        // second one.
        assertSame(registry.platformLoginRepository, config.platformLoginRepository)
        assertFalse(config.platformLoginRepository.isLoggedIn())
        assertEquals(BuildConfig.APPLICATION_ID, MinpApp.getInstance().appId)
    }

    @Test
    fun theSignInScreenAsksTheSignInServerWithTheAppsConfiguration() {
        // The current base URL is saved so the finally block can restore it for other tests.
        val server = YConnectServer.baseUrl
        // The address is never contacted. The check reads only the URL the WebView was asked to
        // load.
        YConnectServer.baseUrl = "http://127.0.0.1:8765"
        try {
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
            // Request code 1 and no extra data; the launched intent is read back from the caller's
            // shadow.
            DomainRegistry.getInstance().loginService.startLogin(caller, 1, null)
            val next = shadowOf(caller).nextStartedActivity
            // The activity class is taken from the intent's component, so the test builds
            // whichever sign-in screen the flow chose.
            val login = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()

            assertFalse(login.isFinishing)
            // The screen's content view has the WebView as its first child, and its shadow records
            // the last URL loaded.
            val page = Uri.parse(shadowOf(login.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)
            assertEquals("127.0.0.1", page.host)
            assertEquals("app-client", page.getQueryParameter("client_id"))
            assertEquals("yjtop-login", page.getQueryParameter("redirect_uri"))
        } finally {
            YConnectServer.baseUrl = server
        }
    }
}
