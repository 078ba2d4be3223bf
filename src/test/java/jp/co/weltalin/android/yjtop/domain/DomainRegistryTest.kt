/*
 * Robolectric tests that build DomainRegistry with init(context) and read its services. They cover
 * a logged-out login service, preferences re-read through a new PreferenceRepositories, the cookie
 * refresh that skips within a day, the filtering of activity result codes, screen size under the
 * sw600dp qualifier, and bucket assignment from a system property or from a stored preference.
 * Each test calls init itself, and the first shows that ensureInstance hands back the very
 * registry that init returned. A system property set in a test is cleared in a finally block, so
 * it does not reach other tests running in the same JVM.
 */
package jp.co.weltalin.android.yjtop.domain

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.bucket.GoogleAdBucket
import jp.co.weltalin.android.yjtop.domain.bucket.PickupRankingBucket
import jp.co.weltalin.android.yjtop.domain.repository.PreferenceRepositories
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class DomainRegistryTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun loginStateIsReadThroughTheRegistry() {
        val registry = DomainRegistry.init(context)
        // ensureInstance returns the same object init made, not a second registry.
        assertSame(registry, DomainRegistry.ensureInstance())

        val loginService = registry.loginService
        assertFalse(loginService.isAuthenticated())
        assertFalse(loginService.isLoginValid()) // no login yet: the repository is not asked
        // With no login the header is only the scheme and a space, with an empty token after it.
        assertEquals("Bearer ", loginService.getAuthorizationHeader())
        assertEquals("", loginService.getYid2())
        // blockingGet waits for the Single, whose value is false when logged out.
        assertTrue(loginService.getLoginStatusSingle().blockingGet() == false)
        assertFalse(registry.platformLoginRepository.isLoggedIn())
        assertEquals("", registry.platformLoginRepository.cookie())
    }

    @Test
    fun preferencesAreKeptAcrossARestart() {
        // The two writes go through separate init calls. They survive because they are stored in
        // preferences, which a fresh PreferenceRepositories on the same context reads back.
        DomainRegistry.init(context).preferenceRepositories.home().setRefreshTime(DateRequest(1_234L))
        DomainRegistry.init(context).preferenceRepositories.boot().incrementLoginCount()

        val restarted = PreferenceRepositories(context)
        assertEquals(DateRequest(1_234L), restarted.home().getRefreshTime())
        // A single increment from a fresh state gives a login count of 1.
        assertEquals(1, restarted.boot().getLoginCount())
    }

    @Test
    fun cookieSessionIsRefreshedAtMostOnceADayUnlessForced() {
        val registry = DomainRegistry.init(context)
        val now = DateRequest(System.currentTimeMillis())
        // Storing the current time as the last refresh puts the next check inside the one-day
        // window.
        registry.preferenceRepositories.home().setRefreshTime(now)

        // within a day: completes at once, the stored time stays
        registry.loginService.refreshCookieSession(false).blockingAwait()
        // An equal time shows that the unforced call did not write a new refresh time.
        assertEquals(now, registry.preferenceRepositories.home().getRefreshTime())
    }

    @Test
    fun activityResultIsHandledOnlyForTheRequestedCodes() {
        val loginService = DomainRegistry.init(context).loginService
        // With no codes listed, request code 3 is not handled.
        assertFalse(loginService.handleActivityResult(3))
        assertFalse(loginService.handleActivityResult(3, 1, 2))
        // For the cases shown, the result is true only when the request code is among the codes
        // given: 2 is in (1, 2), while 3 is not.
        assertTrue(loginService.handleActivityResult(2, 1, 2))
        assertFalse(loginService.handleResultCodes(5, listOf(1)))
    }

    @Test
    fun screenSizeIsPhoneBelow600dp() {
        val screenSizeService = DomainRegistry.init(context).screenSizeService
        // Robolectric's default configuration has a smallest width below 600dp, so the service
        // reports a phone and "sp".
        assertFalse(screenSizeService.isTablet)
        assertEquals("sp", screenSizeService.screenSize)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun screenSizeIsTabletFrom600dp() {
        val screenSizeService = DomainRegistry.init(context).screenSizeService
        assertTrue(screenSizeService.isTablet)
        assertFalse(screenSizeService.isLargeScreen)
        assertEquals("tab", screenSizeService.screenSize)
    }

    /** The bucket the assignment (the setting bucket.assign) gives turns its experiment on at the start. */
    @Test
    fun theAssignedBucketTurnsItsExperimentOn() {
        // The assignment is set before init, because the registry applies it when it starts.
        System.setProperty("bucket.assign", "mfn_2500=A013")
        try {
            assertTrue(DomainRegistry.init(context).bucketService.isActive(PickupRankingBucket.TARGET))
        } finally {
            System.clearProperty("bucket.assign")
        }
    }

    @Test
    fun userIsInTheAssignedBucketOrElseOutOfTheExperiment() {
        val bucketService = DomainRegistry.init(context).bucketService
        assertTrue(bucketService.isActive(GoogleAdBucket.NON_TARGET))
        assertFalse(bucketService.isActive(GoogleAdBucket.CONTROL1))

        // Writing to the bucket preference file after init changes the answer of the same service
        // instance, so isActive reads the stored value on each call and does not cache it at
        // startup.
        Preference(context, BucketService.NAME).putString("mfn_5130", "A081")
        assertTrue(bucketService.isActive(GoogleAdBucket.CONTROL1))
        assertFalse(bucketService.isActive(GoogleAdBucket.NON_TARGET))
    }
}
