/*
 * Tests the Adjust-backed service obtained from DomainRegistry. It covers event tracking, the
 * first-week daily report, the pending push token, and errors from a failing push-token source.
 * Each test calls DomainRegistry.init itself. The daily test clears the Adjust preferences first,
 * because the state the daily check keeps lives there and persists across a new registry.
 */
package jp.co.weltalin.android.yjtop.application.adjust

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.adjust.sdk.Adjust
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService.AdjustEventType
import jp.co.weltalin.android.yjtop.domain.repository.PushDidRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.AdjustPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Runs on SDK 35 with Conscrypt off, like the other application-level tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class AdjustServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun eachEventIsTrackedWithItsNormalAndUniqueUserToken() {
        // Clears events recorded earlier, so the list below holds only this call's events.
        Adjust.trackedEvents.clear()
        DomainRegistry.init(context).adjustService.trackEvent(AdjustEventType.SEARCH)
        // One SEARCH event is tracked twice: with its normal token, then with its unique-user
        // token.
        assertEquals(listOf("SEARCH_EVENT_TOKEN", "SEARCH_EVENT_TOKEN_UU"), Adjust.trackedEvents.map { it.eventToken })
    }

    @Test
    fun launchesOnFourDaysOfTheFirstWeekAreReportedOnceFromTheSeventhDay() {
        val registry = DomainRegistry.init(context)
        // The app's start may already have made today's check (its resume observer): start from none.
        context.getSharedPreferences(AdjustPreference.NAME, Context.MODE_PRIVATE).edit().clear().commit()
        val adjust = registry.adjustService
        // A fixed base time in milliseconds keeps the day arithmetic stable. day is 86,400,000 ms.
        val day1 = 1_700_000_000_000L
        val day = TimeUnit.DAYS.toMillis(1)

        (0..3).forEach { assertFalse(adjust.shouldReportDaily(day1 + it * day)) } // days 1 to 4: counted
        // The first counted launch, at day1, is stored as the first launch time.
        assertEquals(day1, registry.preferenceRepositories.adjust().getFirstLaunchTime())
        // At day1 + 6 days (the seventh day), with four launches counted in the first week, the
        // check returns true.
        assertTrue(adjust.shouldReportDaily(day1 + 6 * day))
        assertTrue(registry.preferenceRepositories.adjust().isLimitReached())
        // A fresh registry 30 days later still returns false: the limit flag persists in
        // preferences, so the report is sent only once.
        assertFalse(DomainRegistry.init(context).adjustService.shouldReportDaily(day1 + 30 * day))
    }

    @Test
    fun aPendingPushTokenIsHandedOutOnce() {
        val registry = DomainRegistry.init(context)
        registry.preferenceRepositories.adjust().setPendingPushToken("token-1")
        // Popping returns the stored token and clears it, so the second pop gets an empty string.
        assertEquals("token-1", registry.adjustService.popPushToken())
        assertEquals("", registry.adjustService.popPushToken())
    }

    @Test
    fun aFailedPushTokenLeavesNoUnhandledError() {
        val errors = mutableListOf<Throwable>()
        // Errors that no subscriber handles are routed here instead of being thrown. The finally
        // block restores the default handler.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            // A token source that always fails with an IOException.
            val noToken = object : PushDidRepository { override fun getToken(): Single<String> = Single.error(IOException("no token")) }
            AdjustServiceImpl(context, adjustPreference = DomainRegistry.init(context).preferenceRepositories.adjust(), pushRepository = noToken)
                .initialize(context as Application, false) { false }
            // Runs the work posted to the main thread, so any error from the failed token would
            // have reached the handler by now.
            shadowOf(Looper.getMainLooper()).idle()
            // No error reached the global handler, so the failure was handled inside the service.
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }
}
