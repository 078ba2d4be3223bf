/*
 * Drives the barcode reader under Robolectric. A plain host activity starts the reader, and the
 * reader is built from the intent the host recorded. A decoded result is then posted to the
 * scanner's own result handler, so the reader reacts as it would to a real scan. Each outcome
 * shows a dialog fragment that the test answers by tag and button: a URL opens the browser screen,
 * text is searched on the web, and read again returns to scanning. Setup makes the domain registry
 * and reports a camera before each test; teardown stops Koin.
 */
package jp.co.weltalin.android.yjtop.others

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeReaderActivityTest {

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        DomainRegistry.init(app)
        // The shadow package manager reports a camera, so any camera feature check by the reader
        // finds one.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    }

    @After
    fun tearDown() {
        // Stops the global Koin context, so no dependency state from this test carries into the
        // next test's DomainRegistry.init.
        stopKoin()
    }

    /** Opens the reader as the camera search's barcode button does and lets its scanner read [text]. */
    private fun scan(text: String): BarcodeReaderActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BarcodeReaderActivity.start(host)
        // Built from the exact intent that start recorded on the host, the reader gets whatever
        // action and extras start put in.
        val activity = Robolectric.buildActivity(BarcodeReaderActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        decode(activity, text)
        return activity
    }

    /** The scanner's decoder thread hands [text] to the scanner's result handler, as the camera would. */
    private fun decode(activity: BarcodeReaderActivity, text: String) {
        val barcodeView = activity.findViewById<DecoratedBarcodeView>(R.id.dv_camera_preview).barcodeView
        // The handler is a private field of BarcodeView, so reflection reads it. Posting the
        // decode-succeeded message to it takes the same route a decoder thread's result would.
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(barcodeView) as Handler
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
            BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget()
        // Runs the queued message and anything it posts, so the result dialog exists before the
        // test looks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answer(activity: BarcodeReaderActivity, tag: String, which: Int) {
        // The fragment tag tells which kind of result the reader decided on: the URL dialog or the
        // text dialog. The cast fails if that dialog was not shown.
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun scannedUrlOpensInTheBrowser() {
        val activity = scan("https://example.test/item")
        answer(activity, "barcode_reader_url", DialogInterface.BUTTON_POSITIVE)

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component!!.className)
        assertEquals("https://example.test/item", opened.dataString)
        // Opening the scanned address also finishes the reader.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun readAgainReadsTheNextCode() {
        val activity = scan("4901234567894")
        // The neutral button is read again. It leaves the same activity scanning, so the next
        // decode reaches it and now shows the URL dialog.
        answer(activity, "barcode_reader_text", DialogInterface.BUTTON_NEUTRAL)

        decode(activity, "https://example.test/next")
        answer(activity, "barcode_reader_url", DialogInterface.BUTTON_POSITIVE)
        assertEquals("https://example.test/next", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun scannedTextIsSearchedOnTheWeb() {
        val activity = scan("4901234567894")
        answer(activity, "barcode_reader_text", DialogInterface.BUTTON_POSITIVE)

        val url = Uri.parse(shadowOf(activity).nextStartedActivity.dataString)
        // Clearing the query compares only scheme, host and path. The parameters are checked one
        // by one below, with the scanned digits passed in p unchanged and the encoding given as
        // UTF-8.
        assertEquals("https://search.weltalin.co.jp/search", url.buildUpon().clearQuery().build().toString())
        assertEquals("4901234567894", url.getQueryParameter("p"))
        assertEquals("UTF-8", url.getQueryParameter("ei"))
        assertTrue(url.getQueryParameter("fr")!!.isNotEmpty())
    }
}
