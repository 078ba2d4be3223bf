/*
 * Robolectric tests that build LocationActivationActivity and read what it did during setup(). In
 * the granted case the coarse permission and the network provider are both set before the activity
 * is built, so the check that runs inside setup() finishes the activity at once with RESULT_OK and
 * an availability extra. In the denied case nothing is granted, so the activity asks for the
 * permission during setup(). The test then answers that recorded request with denials and idles
 * the main looper, which lets the tagged dialog fragment be committed before it is looked up.
 */
package jp.co.weltalin.android.yjtop.common.location

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * Location activation: with the permission granted and location on it finishes as available (3);
 * a denied request explains why the permission is needed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LocationActivationTest {

    @After
    fun tearDown() {
        // Stops the global Koin context after every test, so no Koin state carries into the next
        // test.
        stopKoin()
    }

    @Test
    fun grantedAndLocationOnFinishesAvailable() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Grant and provider state are set before buildActivity, because setup() runs the
        // lifecycle through resume and the activity makes its check there.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)

        val activity = Robolectric.buildActivity(LocationActivationActivity::class.java).setup().get()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The default of 0 makes a missing extra fail the test instead of passing by chance.
        assertEquals(3, shadowOf(activity).resultIntent.getIntExtra("extra_availability", 0))
    }

    @Test
    fun deniedShowsTheExplanation() {
        // No permission has been granted in this test, so setup() leads the activity to request
        // one, and the shadow records that request.
        val activity = Robolectric.buildActivity(LocationActivationActivity::class.java).setup().get()
        // Not "never ask again": the system would still show its request.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        // The request comes from the shadow's record, which is only present if the activity really
        // asked during setup().
        val request = shadowOf(activity).lastRequestedPermission
        // Every requested permission is answered as denied, with the result array sized to match
        // the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Idles the main looper so that work posted from the result callback, such as the dialog
        // commit, has run before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertNotNull(activity.supportFragmentManager.findFragmentByTag("PERMISSION_MESSAGE_DIALOG"))
    }
}
