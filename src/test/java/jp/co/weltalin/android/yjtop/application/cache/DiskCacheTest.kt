/*
 * Checks the disk cache as used through CacheTransformer and CacheFallback. A cache read that is
 * empty, expired or failing falls back to the fetch, and the transformed fetch stores its result.
 * A counter shows how often the fetch really runs.
 */
package jp.co.weltalin.android.yjtop.application.cache

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class DiskCacheTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun fetchedValueIsCachedAndServedUntilItExpires() {
        val cache = DomainRegistry.init(context).diskCache
        var fetches = 0
        // fromCallable runs again on every subscription, so each real fetch raises the counter and
        // changes the answer.
        val fetch = Single.fromCallable { fetches++; "answer $fetches" }
            .compose(CacheTransformer(cache, CachePolicy.WEATHER.key("13101"), CachePolicy.WEATHER))
        // CachePolicy.WEATHER.key("13101") gives weather13101, the literal key used below.
        fun read() = cache.get<String>(CachePolicy.WEATHER.key("13101")).compose(CacheFallback(fetch)).blockingGet()

        assertEquals("answer 1", read()) // nothing cached: fetched and stored
        // A newly initialised registry still finds the stored answer and does not fetch.
        assertEquals("answer 1", DomainRegistry.init(context).diskCache.get<String>("weather13101").compose(CacheFallback(fetch)).blockingGet())
        assertEquals(1, fetches)

        // A lifetime of -1 seconds stores an entry that has already expired.
        cache.put("weather13101", "old", -1, TimeUnit.SECONDS).blockingGet() // expired entry: fetched again
        assertEquals("answer 2", read())

        assertTrue(cache.remove("weather13101").blockingGet())
        assertTrue(cache.get<String>("weather13101").blockingGet().isEmpty)
    }

    @Test
    fun unreadableEntryFallsBackToTheFetch() {
        val broken = Single.error<DiskCache2.CacheEntry<String>>(IllegalStateException("disk"))
        // A failed cache read is treated the same as a miss.
        assertEquals("fresh", broken.compose(CacheFallback(Single.just("fresh"))).blockingGet())
    }
}
