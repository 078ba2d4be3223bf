package jp.co.weltalin.android.yjtop.app

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.minp.MinpApp
import jp.co.weltalin.android.yjtop.BuildConfig
import jp.co.weltalin.android.yjtop.YJAApplication
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.shared.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The program's start: the manifest's Application sets up the registry, the shared module and the SDKs. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class YJAApplicationTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun startSetsUpRegistryAndSharedModule() {
        val app = ApplicationProvider.getApplicationContext<YJAApplication>()
        assertSame(app, YJAApplication.getAppContext())
        assertTrue(YJAApplication.getDensity() > 0f)

        val registry = DomainRegistry.getInstance()
        val config = GlobalContext.get().get<AppConfig>()
        assertEquals(BuildConfig.APPLICATION_ID, config.appId)
        assertSame(registry.platformLoginRepository, config.platformLoginRepository)
        assertFalse(config.platformLoginRepository.isLoggedIn())
        assertEquals(BuildConfig.APPLICATION_ID, MinpApp.getInstance().appId)
    }
}
