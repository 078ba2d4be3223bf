/*
 * Checks that LocationService persists the locations it is given. Applying a list reports a change
 * the first time and reports none when the same list is applied again. A new service over a fresh
 * registry then reads the list back with the location flagged true in its last argument moved to
 * the front. That location's area name becomes the main one, and the remaining codes become the
 * other regions.
 */
package jp.co.weltalin.android.yjtop.application.location

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Locations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LocationServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun appliedLocationsAreKeptLinkedFirstAndReportAMainRegionChangeOnce() {
        val service = LocationService(DomainRegistry.init(context))
        // With nothing registered yet, the service reports 13101 as its region.
        assertEquals("13101", service.regionCode) // nothing registered: the default region

        // Osaka comes first in the applied list and is flagged false, so the reordering shows up
        // in the stored list.
        val osaka = Locations.Location("27100", "Osaka", null, false)
        val chiyoda = Locations.Location("13101", "Chiyoda", "Home", true)
        val locations = Locations(true, listOf(osaka, chiyoda))

        assertTrue(service.applyLocations(locations))
        assertFalse(service.applyLocations(locations)) // same list again: nothing changed

        // A second service over a new registry shows that the list was persisted rather than kept
        // in the first service's memory.
        val restarted = LocationService(DomainRegistry.init(context))
        assertEquals(listOf(chiyoda, osaka), restarted.locationList)
        assertEquals("Chiyoda", restarted.areaName)
        // Only Osaka's code is left, because the main region is not counted among the others.
        assertEquals(listOf("27100"), restarted.otherRegionCodes)
    }
}
