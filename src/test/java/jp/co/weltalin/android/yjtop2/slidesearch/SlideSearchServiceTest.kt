/*
 * Drives SlideSearchService and its overlay SlideSearchLayout under Robolectric, with
 * ApiServerRule answering API calls and Koin stopped after each test. setUp grants the overlay
 * permission and presets the slide search preferences. start() builds the service on its first
 * intent, re-sends later intents to the same controller and idles the main looper after each one.
 * The page tests open a local page in the overlay's WebView and raise a confirmation, sign-in or
 * certificate prompt through its clients, then answer it in the screen that opens. Finally they
 * forward the service intents that screen started back to the service, so the answer reaches the
 * page's handler.
 */
package jp.co.weltalin.android.yjtop2.slidesearch

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop2.settings.ui.SettingActivity
import jp.co.weltalin.android.yjtop2.slidesearch.browser.HttpAuthActivity
import jp.co.weltalin.android.yjtop2.slidesearch.browser.JsConfirmDialogActivity
import jp.co.weltalin.android.yjtop2.slidesearch.browser.SslErrorActivity
import jp.co.weltalin.android.common.browser.YCBSettings
import jp.co.weltalin.android.yjtop2.slidesearch.ui.SlideSearchLayout
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class SlideSearchServiceTest {

    /**
     * The rule's server answers the suggest request and serves the page the browser tests open.
     */
    @get:Rule
    val api = ApiServerRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val prefs = YJASharedPreferencesHelper.getInstance()
    /**
     * Null until start() first builds the service, so tearDown destroys it only when a test
     * started it.
     */
    private var service: ServiceController<SlideSearchService>? = null

    @Before
    fun setUp() {
        DomainRegistry.init(app)
        // Granted for every test, except that the permission test revokes it before starting the
        // service.
        ShadowSettings.setCanDrawOverlays(true)
        // Every test starts with slide search off and its suggestion and first-settings steps
        // marked done, and only the test's own intents turn it on.
        prefs.setSlideSearchEnable(false)
        prefs.setSuggestSlideSearchShowed()
        prefs.setSlideSearchFirstSettingsFinished(true)
        prefs.setSlideSearchTabLocationX(-1)
        prefs.setSlideSearchTabLocationY(-1)
    }

    @After
    fun tearDown() {
        service?.destroy()
        stopKoin()
    }

    /**
     * waitUntil keeps going until the condition holds.
     */
    private fun idleUntil(condition: () -> Boolean) = waitUntil(done = condition)

    private fun start(intent: Intent) {
        val controller = service
        if (controller == null) {
            // The first intent creates the service and delivers start id 1, and later intents
            // reuse the same controller with start id 2, so every intent reaches one live service
            // instance.
            service = Robolectric.buildService(SlideSearchService::class.java, intent).create().startCommand(0, 1)
        } else {
            controller.withIntent(intent).startCommand(0, 2)
        }
        // Idling runs the work the service posted for the overlay before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSettingsSwitchShowsTheTabWhoseSearchSuggestsAndOpensTheResultsInItsBrowser() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.setting_slidesearch_menu).performClick()
        // The menu click only records a start request, so the queue is searched for the service's
        // intent, which must carry ACTION_OPTIN.
        val optIn = generateSequence { shadowOf(settings).nextStartedService }
            .first { it.component?.className == SlideSearchService::class.java.name }
        assertEquals(SlideSearchService.ACTION_OPTIN, optIn.action)
        start(optIn)

        val layout = SlideSearchLayout.getInstance(app)
        assertTrue(layout.isAttachedToWindow)
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.slideSearch_tab).visibility)

        // An intent with EXTRA_BY_NOTIFICATION set opens the overlay's contents, and typing waits
        // until isShowContentsDisplay is true.
        start(Intent(app, SlideSearchService::class.java).putExtra("EXTRA_BY_NOTIFICATION", true))
        idleUntil { layout.isShowContentsDisplay }
        // The response is queued before the query is set so that the suggest request finds it
        // waiting.
        api.server.enqueue(MockResponse().setBody(
            """{"@query":"ca","@id":"s1","Result":[{"Suggest":"cat","Url":"https://s.example/1"},{"Suggest":"cap","Url":"https://s.example/2"}]}"""))
        layout.setSearchQuery("ca")
        val list = layout.findViewById<ListView>(R.id.sliding_listview_suggest)
        // The two suggestions arrive asynchronously, so the adapter count is polled until it
        // reaches 2.
        idleUntil { list.adapter.count == 2 }
        assertEquals("/v1/search/suggest", api.server.takeRequest().requestUrl!!.encodedPath)
        shadowOf(list).populateItems()
        val row = list.getChildAt(0)
        assertEquals("cat", row.findViewById<TextView>(R.id.chg_page_search_history_text).text.toString())

        row.performClick()
        val web = layout.findViewById<WebView>(R.id.url_webview)
        // Tapping a suggestion loads a search URL built from its text, here p=cat, not the
        // suggestion's own Url field.
        assertEquals("http://search.weltalin.co.jp/search?ei=UTF-8&fr=yjapp_tab_slide&p=cat", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.slideSearch_browserLayout).visibility)
        // The history write is asynchronous, so the cursor is re-read until its first row's column
        // 1 is cat, and use closes each cursor.
        idleUntil { YJADataSearchHistory.getSearchHistory(app).use { it.moveToFirst() && it.getString(1) == "cat" } }
    }

    /** The slide search turned on and a page of the local server opened in its browser ([SlideSearchService.ACTION_LOAD_URL]). */
    private fun openPage(): WebView {
        prefs.setSlideSearchEnable(true)
        start(Intent(app, SlideSearchService::class.java).setAction(SlideSearchService.ACTION_OPTIN))
        // ACTION_LOAD_URL carries the page address as the intent's data.
        start(Intent(SlideSearchService.ACTION_LOAD_URL, Uri.parse(api.server.url("/page").toString()), app, SlideSearchService::class.java))
        return SlideSearchLayout.getInstance(app).findViewById(R.id.url_webview)
    }

    /** Hands the service what the screen started by the browser asks of it. */
    private fun forwardStartedServices() {
        // The sequence ends at the first null, and toList collects every pending service intent
        // before any start() runs, which then delivers them in order.
        generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == SlideSearchService::class.java.name }
            .toList().forEach { start(it) }
    }

    @Test
    fun aPagesConfirmationIsAskedInItsScreenAndTheAnswerGoesBackToThePage() {
        val web = openPage()
        var answered: Boolean? = null
        // answered stays null until the service relays the dialog's choice to this result.
        val result = JsResult { answered = it.result }
        shadowOf(web).webChromeClient.onJsConfirm(web, web.url, "Leave this page?", result)

        // onJsConfirm starts JsConfirmDialogActivity instead of answering in place, so the test
        // builds that screen from the recorded intent.
        val dialogScreen = Robolectric.buildActivity(JsConfirmDialogActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Leave this page?", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialogScreen.get().isFinishing)
        // The dialog's answer reaches the page only after the service intent it started is
        // delivered.
        forwardStartedServices()
        assertEquals(true, answered)
    }

    @Test
    fun aPagesSignInIsAskedInItsScreenAndAHomeKeyCancelsTheNext() {
        val web = openPage()
        val answers = mutableListOf<String>()
        // useHttpAuthUsernamePassword returns false, so no stored credentials are offered and the
        // sign-in screen asks.
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answers += "$username:$password" }
            override fun cancel() { answers += "cancel" }
            override fun useHttpAuthUsernamePassword() = false
        }
        val client = shadowOf(web).webViewClient
        client.onReceivedHttpAuthRequest(web, handler, "intra.example", "staff")

        Robolectric.buildActivity(HttpAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The title names the host and the realm passed to onReceivedHttpAuthRequest.
        assertEquals("intra.example のユーザー名とパスワード (staff)", shadowOf(dialog).title.toString())
        dialog.findViewById<EditText>(R.id.slidesearch_auth_user).setText("ann")
        dialog.findViewById<EditText>(R.id.slidesearch_auth_pass).setText("pw")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        forwardStartedServices()
        assertEquals(listOf("ann:pw"), answers)

        // Asked again, the home key closes the system dialogs before an answer: the page's request is cancelled.
        client.onReceivedHttpAuthRequest(web, handler, "intra.example", "staff")
        // The close-system-dialogs broadcast, which a home key press sends, must cancel the
        // pending request without any service intent being forwarded.
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ann:pw", "cancel"), answers)
    }

    @Test
    fun withoutTheOverlayPermissionTheSlideSearchTurnsItselfOff() {
        // Without the overlay permission, the opt-in turns the preference off, stops the service
        // itself and leaves the layout detached.
        ShadowSettings.setCanDrawOverlays(false)
        prefs.setSlideSearchEnable(true)
        start(Intent(app, SlideSearchService::class.java).setAction(SlideSearchService.ACTION_OPTIN))
        assertFalse(prefs.isSlideSearchEnable)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        assertFalse(SlideSearchLayout.getInstance(app).isAttachedToWindow)
    }

    @Test
    fun aCertificateErrorIsWarnedOfAndCancellingStopsThePage() {
        val web = openPage()
        // Security warnings are turned on so that the certificate error opens the warning screen.
        YCBSettings.getInstance().setShowSecurityWarnings(true)
        val answers = mutableListOf<String>()
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        // SSL_UNTRUSTED with this certificate selects the untrusted-authority message checked
        // below.
        val certificate = SslCertificate("CN=bad.example", "CN=Unknown CA", "20200101000000Z", "20300101000000Z")
        shadowOf(web).webViewClient.onReceivedSslError(web, handler, SslError(SslError.SSL_UNTRUSTED, certificate))

        Robolectric.buildActivity(SslErrorActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("証明書は信頼された機関のものではありません",
            dialog.findViewById<TextView>(R.id.slide_search_ssl_error).text.toString())
        // The negative button cancels, and the cancel reaches the handler only after forwarding.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        forwardStartedServices()
        assertEquals(listOf("cancel"), answers)
    }

    @Test
    fun theReloadButtonTappedAgainWhileReloadingStopsThePage() {
        val web = openPage()
        val reload = SlideSearchLayout.getInstance(app).findViewById<View>(R.id.slide_search_reload_layout)
        // The second click lands while the first reload is still running, so it stops the page and
        // reload is invoked only once.
        reload.performClick()
        reload.performClick()
        assertEquals(1, shadowOf(web).reloadInvocations)
    }
}
