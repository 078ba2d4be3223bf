package jp.co.weltalin.android.yjtop.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import jp.co.weltalin.android.haas.debug.util.HaasLogManager
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkServer
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.LocationRepository
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.others.BarcodeReaderActivity
import jp.co.weltalin.android.yjtop.splash.SplashActivity
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.SignInTestSupport
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * A first start: the launcher hands over to the splash, which asks for the terms agreement; once agreed
 * (the login offered there fails without a sign-in server) the home screen opens: header, stream tabs, bottom tab bar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class StartTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(RemoteApi.API_URL_PROPERTY)
        server.shutdown()
        stopKoin()
        java.security.Security.removeProvider("AndroidKeyStore") // the run's device key store, not the next test's
    }

    /** Runs the start command's intents and steps (as `-Dapp.intent` gives them) against [answer]; returns what it printed. */
    private fun start(steps: String, answer: Dispatcher? = null): String {
        answer?.let {
            server.dispatcher = it
            System.setProperty(RemoteApi.API_URL_PROPERTY, server.url("/").toString())
        }
        DomainRegistry.init(ApplicationProvider.getApplicationContext())
        System.setProperty("start.intent", steps)
        val console = System.out
        val printed = java.io.ByteArrayOutputStream()
        System.setOut(java.io.PrintStream(printed, true, "UTF-8"))
        try {
            StartRun().start()
        } finally {
            System.setOut(console)
            System.clearProperty("start.intent")
        }
        return printed.toString("UTF-8").also { print(it) }
    }

    /** [start] on a device with a place and the location permissions, the store-visit SDK's server being [server]. */
    private fun startWithLocation(steps: String): String {
        System.setProperty("haas.baseUrl", server.url("/").toString())
        System.setProperty("device.location", "35.6812,139.7671")
        System.setProperty("device.allow", "ACCESS_FINE_LOCATION,ACCESS_BACKGROUND_LOCATION")
        try {
            return start(steps)
        } finally {
            listOf("haas.baseUrl", "device.location", "device.allow").forEach { System.clearProperty(it) }
        }
    }

    /** An RSA key and its self-signed certificate made by the JDK's keytool with [options], in a PKCS12 store ("secret"). */
    private fun selfSigned(vararg options: String): java.security.KeyStore {
        val keys = File.createTempFile("keys", ".p12").apply { delete(); deleteOnExit() }
        ProcessBuilder(listOf(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keystore", keys.path,
            "-storepass", "secret", "-keyalg", "RSA") + options).inheritIO().start().waitFor()
        return java.security.KeyStore.getInstance("PKCS12").apply { keys.inputStream().use { load(it, "secret".toCharArray()) } }
    }

    /** Starts the activities [from] started, one after the other; returns their classes and the last one. */
    private fun follow(from: Activity): Pair<List<String>, Activity> {
        val started = mutableListOf<String>()
        var shown = from
        var next = shadowOf(shown).nextStartedActivity
        while (next != null) {
            started += next.component!!.className
            shown = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(shown).nextStartedActivity
        }
        return started to shown
    }

    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun firstStartAsksAgreementThenShowsHome() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, launch.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val (toSplash, splash) = follow(home)
        assertEquals(listOf(SplashActivity::class.java.name), toSplash)
        assertTrue(home.isFinishing)

        // The splash asks for the agreement once its check on the io thread is back (later on a loaded machine).
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        agreement.findViewById<View>(R.id.ButtonPositive).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val (started, last) = follow(splash)
        assertEquals(HomeActivity::class.java.name, started.last())
        // The header, the stream tabs (the default all tab while no server answers) and the tab bar.
        waitUntil { texts(last.findViewById(R.id.home_pane_tabs)).contains("すべて") }
        assertTrue(last.findViewById<View>(R.id.home_item_pane_header).isShown)
        assertTrue(texts(last.findViewById(R.id.tabbar)).containsAll(listOf("ホーム", "トレンド", "フォロー", "マイアシスト")))
        // Home is first in the task; the tutorials were started over it.
        assertTrue(started.any { it.endsWith("TutorialTabEditActivity") })
    }

    /** The start command loads a page the app gives as data: the others menu's licence is printed, loaded, with its title. */
    @Test
    @Config(shadows = [StartRun.Pages::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startCommandLoadsTheLicencePageGivenAsData() {
        val printed = start("component=jp.co.weltalin.android.yjtop.others.OthersActivity ; swipe=recycler_view:up ; tap=ライセンス")
        assertTrue(printed, printed.contains("page loaded: ライセンス"))
    }

    /** The device's place (device.location) is the last location Play services give the app, as Home's location jobs read it. */
    @Test
    @Config(shadows = [StartRun.Places::class, StartRun.PlayServices::class])
    fun theDevicesPlaceIsTheAppsLastLocation() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        System.setProperty("device.location", "35.6812,139.7671")
        try {
            val place = LocationRepository(app).observeLastLocation().blockingGet()!!
            assertEquals("35.681" to "139.767", place.getLatitude() to place.getLongitude())
        } finally {
            System.clearProperty("device.location")
        }
    }

    /** The platform camera's preview shows the picture of camerax.picture: the barcode reader reads its code and asks about the URL. */
    @Test
    @Config(shadows = [StartRun.Cameras::class])
    fun theBarcodeReaderReadsTheCamerasPicture() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        DomainRegistry.init(app)
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val code = QRCodeWriter().encode("https://example.test/item", BarcodeFormat.QR_CODE, 480, 480)
        val picture = File.createTempFile("barcode", ".png").apply { deleteOnExit() }
        Bitmap.createBitmap(IntArray(640 * 480) { if (it % 640 in 80 until 560 && code[it % 640 - 80, it / 640]) Color.BLACK else Color.WHITE },
            640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        System.setProperty("camerax.picture", picture.path)
        try {
            val reader = Robolectric.buildActivity(BarcodeReaderActivity::class.java).setup().get()
            waitUntil { StartRun.surfaced(reader.window.decorView); reader.supportFragmentManager.findFragmentByTag("barcode_reader_url") != null }
        } finally {
            System.clearProperty("camerax.picture")
        }
    }

    /**
     * `menu=` presses an item a fragment adds to the options menu (the favorites' folder "add"), and, once the article's
     * footer has opened its context menu, an item of that menu (its mail share, which asks the system's chooser).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMenuStepPressesAFragmentsOptionsItemAndAnOpenContextMenusItem() {
        SignInTestSupport().storeLogin("yid1")
        val bookmarks = BookmarkServer()
        val printed = start("component=jp.co.weltalin.android.yjtop.favorites.FavoritesActivity ; menu=add ; type=name_input:News ; tap=android:id/button1 ; " +
            "component=jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity extra.content_id=c1 extra.service_id=news ; tap=browser_footer_menu ; menu=menu_share_send_mail",
            object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = if (request.requestUrl!!.encodedPath != "/v1/pacific/article/detail") bookmarks.dispatch(request)
                    else MockResponse().setBody("""{"article":{"html":"<p>Rain</p>","contentId":"c1","createTime":0,"contentType":"article","share":{"title":"Rain","url":"https://news.example/c1"}}}""")
            })

        assertTrue(bookmarks.entries.any { it.title == "News" && it.isFolder })
        assertTrue(printed, printed.contains("started outside the app: Intent { act=android.intent.action.CHOOSER"))
    }

    /** `tap=compose#3` opens the browser footer's share icon (no text, no description); its dropdown's "add bookmark" is then tapped by text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aComposeElementWithNoTextIsTappedByItsPlaceAndItsDropdownMenuByText() {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0) // a page on this machine, which the start command fetches
        val page = server.url("/one.html")
        val printed = start("component=jp.co.weltalin.android.yjtop.browser.BrowserActivity action=android.intent.action.VIEW data=$page ; tap=compose#3 ; tap=ブックマークに追加",
            object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody("<html><head><title>One</title></head></html>")
            })

        assertTrue(printed, printed.contains("started activity jp.co.weltalin.android.yjtop.favorites.bookmark2.AddItemActivity"))
    }

    /** A page on an https server of this machine whose certificate the device does not trust (self-signed) asks first; continue loads it. */
    @Test
    @Config(shadows = [StartRun.Pages::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPageWhoseCertificateIsNotTrustedLoadsOnceTheUserContinues() {
        val store = selfSigned("-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
        val tls = javax.net.ssl.SSLContext.getInstance("TLS")
        tls.init(javax.net.ssl.KeyManagerFactory.getInstance("SunX509").apply { init(store, "secret".toCharArray()) }.keyManagers, null, null)
        server.useHttps(tls.socketFactory, false)
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        val printed = start("component=jp.co.weltalin.android.yjtop.browser.BrowserActivity action=android.intent.action.VIEW data=https://127.0.0.1:${server.port}/one.html ; tap=続行",
            object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody("<html><head><title>One</title></head></html>")
            })

        assertTrue(printed, printed.contains("page loaded: One"))
    }

    /**
     * `swipe=` draws the finger from the part of the view in the window across half the screen: Home's extension tab
     * list shows only a strip below the app bar (signed out, the login panel) and runs past the window's bottom, and a
     * swipe up on it moves the page (the app bar goes up with the list) until its second row shows; no row is opened.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSwipeOnAListRunningPastTheWindowMovesIt() {
        jp.co.weltalin.android.yjtop.preinstall.AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
        fun tab(id: String, name: String) = """{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"$id","Name":"$name","UltId":"$id","TabVersion":2,"ErrorText":"Update the app","ErrorImageUrl":null}"""
        val printed = start("action=android.intent.action.VIEW data=yjand://tab?tab=anime ; swipe=recycler_view:up", object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/stream/tabs" -> MockResponse().setBody("""{"SettingTabs":[${tab("all", "すべて")},${tab("anime", "アニメ")}],"Tabs":[]}""")
                "/v1/quriosity" -> MockResponse().setBody("""{"entry":[${(1..20).joinToString(",") {
                    """{"articleID":"a$it","title":"Anime news $it","urls":[{"url":"https://news.invalid/a$it"}],"contentID":"c$it","serviceID":"s1","contentType":"article"}"""
                }}],"openSearch":{"hasNext":0}}""")
                else -> MockResponse().setResponseCode(404)
            }
        })

        val list = android.view.WindowManagerGlobal.getInstance().windowViews.firstNotNullOf { it.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view) }
        assertTrue(list.findViewHolderForAdapterPosition(1)?.itemView?.getGlobalVisibleRect(android.graphics.Rect()) == true)
        assertTrue(printed, !printed.substringAfter("swiped").contains("started activity"))
    }

    /** A swipe on a view with nothing in the window says so: Home's scroll-to-top button, gone while the header shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSwipeOnAViewWithNothingInTheWindowSaysSo() {
        val error = org.junit.Assert.assertThrows(IllegalStateException::class.java) { start("action=android.intent.action.MAIN ; swipe=scroll_to_top:up") }
        assertEquals("no part of scroll_to_top in the window for swipe=scroll_to_top:up", error.message)
    }

    /** A dialog that a step opens is printed after that step, also when a later step closes it (the mail check's interval). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aDialogIsPrintedAfterTheStepThatOpensIt() {
        SignInTestSupport().storeLogin("yid1")
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.mailNotification().setEnabled(true)
        val printed = start("component=jp.co.weltalin.android.yjtop.setting.SettingActivity extra.fragment_id=int:3 ; tap=メールを確認する間隔 ; back")

        assertTrue(printed, printed.contains("text: 180分"))
    }

    /** `tap=TEXT` on a row of a list presses the row: the list chooses its item (the mail check's interval of 180 minutes). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTapOnTheTextOfAListsRowChoosesItsItem() {
        SignInTestSupport().storeLogin("yid1")
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.mailNotification().setEnabled(true)
        start("component=jp.co.weltalin.android.yjtop.setting.SettingActivity extra.fragment_id=int:3 ; tap=メールを確認する間隔 ; tap=180分")

        assertEquals(180, DomainRegistry.getInstance().preferenceRepositories.mailNotification().getInterval())
    }

    /** A view the app has disabled takes no tap: the mail check's interval row while mail notification is off opens no dialog. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTapOnADisabledViewDoesNothing() {
        SignInTestSupport().storeLogin("yid1")
        val printed = start("component=jp.co.weltalin.android.yjtop.setting.SettingActivity extra.fragment_id=int:3 ; tap=メールを確認する間隔")

        assertTrue(printed, printed.contains("not enabled: メールを確認する間隔") && !printed.contains("180分"))
    }

    /**
     * Signed in, with a device location, the store-visit service keeps its fix (its key made in the device's key store)
     * once its 10 s and its location ticker's 5 s have passed (`wait=`), and predicts the store from the shapes of the
     * fix's mesh (`shape.gz`), then asks for the key of the result it sends (`pubkey.json`: its version and a base64
     * X.509 certificate), encrypts the result with it and sends it (it logs `EventSent`).
     */
    @Test
    @Config(shadows = [StartRun.Places::class, StartRun.PlayServices::class])
    fun theStoreVisitServiceKeepsItsFixAndPredictsTheStoreAsTimePasses() {
        SignInTestSupport().storeLogin("yid1")
        val shapes = """[{"gid":"store-1","shape":"POLYGON((139.76 35.67, 139.77 35.67, 139.77 35.69, 139.76 35.69, 139.76 35.67))"}]"""
        val gz = java.io.ByteArrayOutputStream().also { out -> java.util.zip.GZIPOutputStream(out).use { it.write(shapes.toByteArray()) } }.toByteArray()
        val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
        val certificate = java.util.Base64.getEncoder().encodeToString(selfSigned("-dname", "CN=pubkey", "-alias", "pubkey").getCertificate("pubkey").encoded)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath.also { asked += it }) {
                "/optin" -> MockResponse().setBody("""{"optin":true}""")
                "/35.68/139.76/shape.gz" -> MockResponse().setBody(okio.Buffer().write(gz))
                "/pubkey.json" -> MockResponse().setBody("""{"ver":5,"val":"$certificate"}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        startWithLocation("component=jp.co.weltalin.android.haas.service.SaveSvLocationService ; wait=10s ; wait=5s ; wait=9m")

        assertTrue(asked.toString(), asked.containsAll(listOf("/35.68/139.76/shape.gz", "/pubkey.json")))
        // The states the debug screen lists; the SDK waits up to 4 s for the app's logger before it sends.
        val logged = { HaasLogManager.loadData().toString() }
        waitUntil(SvPolygonStatusType.EventSent.value) { logged().contains(SvPolygonStatusType.EventSent.value) }
        assertTrue(logged(), !logged().contains(SvPolygonStatusType.FailedEncrypt.value))
    }

    /** Without the user's opt-in the store-visit service stops itself, and is destroyed then: it neither keeps a fix nor predicts a store. */
    @Test
    @Config(shadows = [StartRun.Places::class, StartRun.PlayServices::class])
    fun theStoreVisitServiceThatStopsItselfWithoutTheOptInGoes() {
        SignInTestSupport().storeLogin("yid1")
        val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath.also { asked += it }) {
                "/optin" -> MockResponse().setBody("""{"optin":false}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        startWithLocation("component=jp.co.weltalin.android.haas.service.SaveSvLocationService ; wait=10s ; wait=5s ; wait=9m")

        assertTrue(asked.toString(), "/optin" in asked && "/35.68/139.76/shape.gz" !in asked)
        val kept = kotlinx.coroutines.runBlocking { jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepositoryImpl(ApplicationProvider.getApplicationContext()).getDataLatest(0, Long.MAX_VALUE) }
        assertEquals(null, kept)
    }

    /**
     * With a device location, Play services keep giving updates at the interval asked for: the location logging, which
     * asks every 5 minutes while it measures (9 minutes), keeps a second fix once 5 minutes have passed.
     */
    @Test
    @Config(shadows = [StartRun.Places::class, StartRun.PlayServices::class])
    fun theLocationLoggingGetsAnUpdateEachIntervalItAsksFor() {
        SignInTestSupport().storeLogin("yid1")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.requestUrl!!.encodedPath == "/optin") MockResponse().setBody("""{"optin":true}""") else MockResponse().setResponseCode(404)
        }
        startWithLocation("component=jp.co.weltalin.android.haas.service.SaveHaasLocationService ; wait=10s ; wait=6m ; wait=3m")

        val kept = kotlinx.coroutines.runBlocking { jp.co.weltalin.android.haas.location.data.repository.LocalSecureSendDataSource(ApplicationProvider.getApplicationContext()).getData() }
        assertEquals(2, kept.size)
    }
}
