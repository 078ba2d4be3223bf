package jp.co.weltalin.android.yjtop.others

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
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
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Opens the reader as the camera search's barcode button does and lets its scanner read [text]. */
    private fun scan(text: String): BarcodeReaderActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BarcodeReaderActivity.start(host)
        val activity = Robolectric.buildActivity(BarcodeReaderActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The scanner hands its decode to the callback the screen gave it, as the camera would.
        val barcodeView = activity.findViewById<DecoratedBarcodeView>(R.id.dv_camera_preview).barcodeView
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(barcodeView) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun answer(activity: BarcodeReaderActivity, tag: String, which: Int) {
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
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scannedTextIsSearchedOnTheWeb() {
        val activity = scan("4901234567894")
        answer(activity, "barcode_reader_text", DialogInterface.BUTTON_POSITIVE)

        val url = Uri.parse(shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("https://search.weltalin.co.jp/search", url.buildUpon().clearQuery().build().toString())
        assertEquals("4901234567894", url.getQueryParameter("p"))
        assertEquals("UTF-8", url.getQueryParameter("ei"))
        assertTrue(url.getQueryParameter("fr")!!.isNotEmpty())
    }
}
