/*
 * One test stores a previous version code, has CrashReportService write custom keys to the
 * FirebaseCrashlytics instance, and reads them back. It then reports an AnalysisLogException and
 * checks that this exact object is the last exception recorded, and that its message is built from
 * the code alone.
 */
package jp.co.weltalin.android.yjtop.domain.analysis

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class CrashReportServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun crashReportsCarryTheDeviceKeysAndTheReportedErrors() {
        val repositories = DomainRegistry.init(context).preferenceRepositories
        repositories.boot().setPrevVersion(1052)
        // The keys are written from the stored preferences, the resources' display metrics and the
        // context's network state.
        CrashReportService.setCrashKeys(repositories, context.resources, context)

        val keys = FirebaseCrashlytics.getInstance().customKeys
        // The int 1052 stored as the previous version comes back as the string "1052".
        assertEquals("1052", keys["prevCode"])
        assertEquals(context.resources.displayMetrics.widthPixels.toString(), keys["displayWidth"])
        // Wi-Fi is reported as "off" in this test environment.
        assertEquals("off", keys["networkWiFi"])

        val error = AnalysisLogException(2153, IllegalStateException("token"))
        CrashReportService.reportException(repositories, error)
        // assertSame shows that the reported exception itself is recorded, not a wrapper around
        // it.
        assertSame(error, FirebaseCrashlytics.getInstance().recordedExceptions.last())
        // The message holds only the code; the cause's text "token" is not part of it.
        assertEquals("code=2153", error.message)
    }
}
