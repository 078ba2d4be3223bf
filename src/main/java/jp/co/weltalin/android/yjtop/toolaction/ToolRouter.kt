/*
 * Turns tool actions into screen launches from the owning fragment: each ToolActionCallbacks
 * method builds an intent or calls a launcher for an app, the store, the browser, the mail tool,
 * fortune settings or weather. Tool selection, horoscope display and activity results go to a
 * presenter, which is created lazily from presenterFactory with this router as its callbacks. So
 * presenterFactory must be set before the first presenter call, and presenter actions come back
 * through the callback methods here. Most callbacks return quietly when the fragment has no
 * context or activity.
 */
package jp.co.weltalin.android.yjtop.toolaction

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.lifetool.notification.LifetoolNotificationManager
import jp.co.weltalin.android.yjtop.setting.SettingConsts.From
import jp.co.weltalin.android.yjtop.toolaction.launch.ToolLaunchers
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory

class ToolRouter(
    private val ownerFragment: Fragment
) : ToolActionCallbacks {

    /**
     * Read only once, when the presenter is first accessed; assigning it after that changes
     * nothing.
     */
    var presenterFactory: ActivityConnector = DefaultActivityConnector()

    private val presenter: ToolPresenter by lazy {
        // Hands this router to the presenter as its callbacks, so presenter decisions end up in
        // the open methods below.
        presenterFactory.connect(this)
    }

    //
    // ToolActionCallbacks
    //

    override fun openApp(packageName: String) {
        AppLauncher.openApp(ownerFragment, packageName)
    }

    override fun openAppOrWeb(packageName: String, url: String) {
        val context = ownerFragment.context ?: return
        // A true result means the app was started; only when it is false does the url open in the
        // browser instead.
        if (AppLauncher.launchApp(context, packageName)) {
            return
        }

        val intent = BrowserIntents.createIntent(context, url)
        ownerFragment.startActivity(intent)
    }

    override fun openStore(packageName: String) {
        val context = ownerFragment.context ?: return

        AppLauncher.openStore(context, packageName)
    }

    override fun openBrowser(url: String?) {
        val context = ownerFragment.context ?: return

        val intent =
                if (url.isNullOrEmpty()) {
                    BrowserIntents.createDefaultIntent(context)
                } else {
                    BrowserIntents.createIntent(context, url)
                }
        ownerFragment.startActivity(intent)
    }

    override fun openMailTool(packageName: String, url: String) {
        val context = ownerFragment.context ?: return
        val activity = ownerFragment.activity ?: return
        // The lifetool notification is cancelled before the launch, whichever target ends up
        // opened.
        LifetoolNotificationManager.cancel(context)
        AppOrWebLauncher(
            activity,
            packageName,
            "https://mail.weltalin.co.jp",
            url
        )
            .setRequestCode(81)
            .setType(2)
            .launch()
    }

    override fun launchTool(launcher: ToolLaunchers.Launcher, tool: BasicTool) {
        launcher.launch(ownerFragment, tool)
    }

    override fun openFortuneSetting() {
        // The fortune setting screen (setting part) is named by class name, as the browser screen is.
        val activity = ownerFragment.activity ?: return
        // The extra carries From.LIFETOOL as an ordinal, so the receiver maps the number back;
        // reordering From's values changes what it reads.
        activity.startActivity(
            Intent().setClassName(activity, "jp.co.weltalin.android.yjtop.setting.fortune.SettingFortuneActivity")
                .putExtra("kick_from", From.LIFETOOL.ordinal)
        )
    }

    override fun openOwnStore() {
        val context = ownerFragment.context ?: return
        // Uses this app's own package name, so the store page opened is this app's.
        val packageName = context.packageName

        AppLauncher.openStore(context, packageName)
    }

    fun openWeather(lat: String, lon: String) {
        val context = ownerFragment.context ?: return
        // No layer is given, unlike the radar launcher, and the source tag here is "homentc".
        WeatherIntentFactory.createIntent(context, null, lat, lon, false, true, "homentc")
            .also(context::startActivity)
    }

    //
    // Tool Action
    //

    fun onToolSelected(tool: BasicTool) {
        presenter.onToolSelected(tool)
    }

    fun showHoroscope(tool: BasicTool, items: List<Discovery.Horoscope>) {
        presenter.showHoroscope(tool, items)
    }

    /** The tool strip's tap: opens [tool] as [onToolSelected] does. */
    suspend fun openTool(tool: BasicTool) = onToolSelected(tool)

    /** The tool strip's fortune tap: opens [tool] with its horoscopes as [showHoroscope] does. */
    suspend fun openLineFortune(tool: BasicTool, horoscopes: List<Discovery.Horoscope>?) = showHoroscope(tool, horoscopes.orEmpty())

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Only the "package_name" string from the bundle reaches the presenter; a null bundle
        // passes null.
        presenter.onActivityResult(requestCode, resultCode, data?.getString("package_name"))
    }
}
