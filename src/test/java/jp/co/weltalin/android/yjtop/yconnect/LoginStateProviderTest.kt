/*
 * Starts the app's domain layer on a fresh application and queries the login-state content URI. It
 * expects a first row whose is_login column is 0.
 */
package jp.co.weltalin.android.yjtop.yconnect

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Other apps read the app's login state through its provider. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LoginStateProviderTest {

    @After
    fun tearDown() {
        // Clears the global Koin context so the next test can start it again.
        stopKoin()
    }

    @Test
    fun aLoggedOutUserReadsAsZero() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        DomainRegistry.init(app)
        // `!!` fails the test if the provider returns no cursor. `use` closes the cursor even when
        // an assert inside fails.
        app.contentResolver.query(Uri.parse("content://jp.co.weltalin.android.yjtop.loginstate"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(0, it.getInt(it.getColumnIndexOrThrow("is_login")))
        }
    }
}
