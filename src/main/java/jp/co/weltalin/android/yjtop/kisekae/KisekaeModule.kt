package jp.co.weltalin.android.yjtop.kisekae

import java.io.File
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.KisekaeBalloonPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.KisekaeLogModule
import org.greenrobot.eventbus.EventBus

/** Makes what [KisekaeFragment] works with: its presenters, stores, log and event bus. */
class KisekaeModule {

    fun createBalloonStore(): KisekaeBalloonPreference = DomainRegistry.getInstance().preferenceRepositories.kisekaeBalloon()

    fun getSkinRepository(): KisekaeSettings = KisekaeSettings.getInstance()

    fun createThemePresenter(filesDir: File, view: KisekaeThemeView) = KisekaeThemePresenter(view, filesDir)

    fun createBalloonPresenter(view: KisekaeThemeView, themePresenter: KisekaeThemePresenter) =
        KisekaeBalloonPresenter(view, themePresenter, getSkinRepository(), createBalloonStore())

    fun createLogger() = ServiceLogger(KisekaeLogModule())

    fun getEventBus(): EventBus = EventBus.getDefault()
}

object KisekaeConfig {
    /** The balloons skip their check and the theme part loads at once (a switch for trying the app): off. */
    const val skipBalloonPreview = false
}
