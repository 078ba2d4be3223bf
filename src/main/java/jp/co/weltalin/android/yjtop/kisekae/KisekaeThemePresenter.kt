package jp.co.weltalin.android.yjtop.kisekae

import android.net.Uri
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.io.File
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.kisekae.KisekaeThemeDownloadService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.kisekae.DownloadImageUseCase
import jp.co.weltalin.android.yjtop.domain.model.KisekaeDownloadParams
import jp.co.weltalin.android.yjtop.domain.model.Skin
import jp.co.weltalin.android.yjtop.domain.repository.preference2.KisekaePreferenceRepository

/** Downloads and applies a theme in the background and reports to [KisekaeThemeDownloadCallback]. */
interface KisekaeThemeDownloadPresenter {
    fun downloadThemeInBackground(dresserWrapper: DresserWrapper, skinWrapper: SkinWrapper): Disposable
    fun applyDefaultTheme()
    fun applyTheme(isDefaultTheme: Boolean)
}

interface KisekaeThemeDownloadCallback {
    fun isThemeAvailable(): Boolean
    fun onThemeApplied()
    fun onThemeReady()
    fun onDownloadFinished()
    fun onThemeChanged()
}

/** The theme applied now ([KisekaeSettings]): a theme is applied at all, and whether it is the basic one. */
class DresserWrapper(private val settings: KisekaeSettings) {
    fun isEnabled(): Boolean = settings.isApplied()
    fun isDefault(): Boolean = settings.isDefault()
}

/** The theme the server chose ([skin], with its name, version and gallery link [url]). */
class SkinWrapper(val skin: Skin, val name: String, val version: Int, val url: String) {
    /** The theme's package to download: the gallery link's `download`, else the link itself. */
    fun themeId(): String = Uri.parse(url).getQueryParameter("download") ?: url
    fun isDefaultTheme(): Boolean = skin.id == KisekaeDownloadParams.DEFAULT_THEME_ID
}

/**
 * The home's theme: a theme the theme download has applied is taken (its tab bar images prepared) and the home told
 * ([KisekaeThemeView.onThemeLoaded]); [reset] goes back to the basic theme.
 */
class KisekaeThemePresenter(
    private val view: KisekaeThemeView,
    filesDir: File,
    private val registry: DomainRegistry = DomainRegistry.getInstance(),
    private val kisekae: KisekaePreferenceRepository = registry.preferenceRepositories.kisekae(),
    ioScheduler: Scheduler = AppSchedulers.io(),
    mainScheduler: Scheduler = AppSchedulers.mainThread()
) : KisekaeThemeDownloadCallback {

    private val downloadPresenter: KisekaeThemeDownloadPresenter = DefaultKisekaeThemeDownloadPresenter(
        KisekaeThemeDownloadService(registry, filesDir, DownloadImageUseCase(registry, filesDir)), ioScheduler, mainScheduler, this
    )

    /** Takes the applied theme again ([startup]: the server has no theme for the user; the applied one stays). */
    fun update(startup: Boolean) = downloadPresenter.applyTheme(KisekaeSettings.getInstance().isDefault())

    fun reset() = downloadPresenter.applyDefaultTheme()

    override fun isThemeAvailable(): Boolean = KisekaeSettings.getInstance().isApplied()

    override fun onThemeApplied() = view.onThemeApplied()

    override fun onThemeReady() = onThemeTaken()

    /** [onThemeReady] has told the home already (a failed download has no theme to take). */
    override fun onDownloadFinished() = Unit

    override fun onThemeChanged() = onThemeTaken()

    private fun onThemeTaken() {
        kisekae.setThemeChanged(false)
        view.onThemeLoaded()
    }
}
