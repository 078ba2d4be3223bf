/*
 * Checks that, in a Robolectric app with no location permission granted, the last-location stream
 * completes with no value and no error instead of failing.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LocationRepositoryTest {

    @Test
    fun withoutLocationPermissionTheLastLocationEndsEmpty() {
        LocationRepository(ApplicationProvider.getApplicationContext<Application>())
            .observeLastLocation()
            .test()
            .assertComplete()
            .assertNoValues()
            .assertNoErrors()
    }
}
