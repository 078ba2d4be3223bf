package jp.co.weltalin.android.yjtop.externalboot

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.url.LinkParser
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.onlineapp.SignActivity
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity
import jp.co.weltalin.android.yjtop.splash.DefaultSplashModule
import jp.co.weltalin.android.yjtop.splash.StartupState
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory

/**
 * What the external entry point works with; tests hand in their own.
 */
interface DispatchLauncherModule {
    fun getLoginService(): LoginService
    fun getHomePreferences(): HomePreferenceRepository
    fun getSettings(): DomainRegistry
    fun getLauncher(): Launcher
    /** Deep links opening the app are reported to Adjust. */
    fun getTracker(): AdjustService
    fun getStartup(context: Context): StartupState

    /**
     * Opens an external link in the app: a web page in the browser screen, the `yjand://browser/open?url=`
     * link with its page, the `yjand://camerasearch` link the camera search, `yjand://tab?tab=…` Home on that
     * stream tab, `yjand://zoomradar?layer=…` (with `lat`/`lon` where given) the radar, the online application's link
     * (`yjand://onlineapp?procedureID=…`, read by [OnlineApplication.parse]) its signing, any other link of the
     * app's scheme on the home screen.
     */
    class Launcher {
        fun launch(activity: Activity, uri: Uri) {
            if (ExternalBootUri.isCameraSearch(uri)) {
                CameraSearchActivity.start(activity, ExternalBootUri.getSource(uri).fr)
                return
            }
            val tab = if (ExternalBootUri.isHomeTab(uri)) StreamCategory.from(uri.getQueryParameter("tab")) else null
            if (tab != null) {
                HomeActivity.startWithCategory(activity, tab)
                return
            }
            if (LinkParser.Link(uri).isLocationScheme()) {
                activity.startActivity(WeatherIntentFactory.createIntent(activity, uri, true, "other"))
                return
            }
            val application = if (uri.scheme == SCHEME && uri.host == "onlineapp") OnlineApplication.parse(uri) else null
            if (application != null) {
                activity.startActivity(SignActivity.createIntent(activity, application))
                return
            }
            val page = when {
                uri.scheme == "http" || uri.scheme == "https" -> uri
                uri.scheme == SCHEME && uri.host == "browser" && uri.path == "/open" ->
                    uri.getQueryParameter("url")?.let(Uri::parse)
                else -> null
            }
            activity.startActivity(
                if (page != null) {
                    BrowserIntents.create(activity, page).putExtra(BrowserIntents.EXTRA_FROM, BrowserConsts.From.EXTERNAL.ordinal)
                } else {
                    HomeActivity.createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
            )
        }
    }

    companion object {
        /** The app's own link scheme. */
        const val SCHEME = "yjand"
    }
}

class DefaultDispatchLauncherModule : DispatchLauncherModule {
    override fun getLoginService(): LoginService = DomainRegistry.ensureInstance().loginService

    override fun getHomePreferences(): HomePreferenceRepository = DomainRegistry.ensureInstance().preferenceRepositories.home()

    override fun getSettings(): DomainRegistry = DomainRegistry.ensureInstance()

    override fun getLauncher() = DispatchLauncherModule.Launcher()

    override fun getTracker(): AdjustService = DomainRegistry.ensureInstance().adjustService

    override fun getStartup(context: Context): StartupState = DefaultSplashModule().getStartupState(context)
}
