package jp.co.weltalin.android.yjtop.application.ads

import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import jp.co.weltalin.android.yjtop.domain.repository.GoogleAdRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A slot's Google ads: units without an ad drop out and the ones after move up; only a full list is kept. */
@RunWith(RobolectricTestRunner::class)
class GoogleAdServiceTest {
    private val units = object : GoogleAdUnitIdService {
        override fun adUnitId(): String? = null
        override fun alternateAdUnitId(): String? = null
        override fun adUnitIdMap() = mapOf("u0" to 0, "u1" to 1, "u2" to 2)
    }
    private val service = GoogleAdService(units, GoogleAdRepository(ApplicationProvider.getApplicationContext()))

    private fun ad() = object : NativeAd() {
        override fun getExtras() = Bundle()
        override fun destroy() {}
    }

    private fun list() = service.getGoogleAdList("feed").blockingGet().body().map { it.adUnitId to it.position }

    @After
    fun tearDown() = AdLoader.ads.clear()

    @Test
    fun unitsWithoutAnAdDropOutAndOnlyAFullListIsKept() {
        AdLoader.ads["u0"] = ad()
        AdLoader.ads["u2"] = ad()
        assertEquals(listOf("u0" to 0, "u2" to 1), list())

        // The partial list was not kept: the next request asks every unit again.
        AdLoader.ads["u1"] = ad()
        assertEquals(listOf("u0" to 0, "u1" to 1, "u2" to 2), list())

        // The full list is kept, with its loaded ads: units that have no ad now are not asked.
        AdLoader.ads.clear()
        assertEquals(listOf("u0" to 0, "u1" to 1, "u2" to 2), list())
        assertEquals(false, service.getGoogleAdList("feed").blockingGet().body().any { it.isError() })
    }
}
