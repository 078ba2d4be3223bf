/*
 * Opens a URL passed as an intent extra in a Custom Tab and closes itself once the user returns.
 * onCreate parses the URL and asks CustomTabsLauncher to prepare, and both connect and disconnect
 * callbacks launch the tab. The opened flag links the launch to onResume.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.yconnect.sso.customtabs.CustomTabsLauncher
import jp.co.weltalin.yconnect.sso.customtabs.LaunchCallback

/**
 * ChromeCustomTabsを表すアクティビティ
 */
class ChromeCustomTabsActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_URL = "EXTRA_URL"

        fun createIntent(context: Context, url: String): Intent = Intent(context, ChromeCustomTabsActivity::class.java).apply {
            putExtra(EXTRA_URL, url)
        }
    }

    private var opened = false
    private lateinit var url: Uri

    private fun launchCustomTab() {
        // If no Custom Tabs package is found, nothing opens and opened stays false, so onResume
        // will not finish the activity.
        val customTabsPackage = CustomTabsLauncher.findPackageName(applicationContext) ?: return
        val launcher = CustomTabsLauncher.getInstance()
        launcher.launch(this, customTabsPackage, url, null)
        opened = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = Uri.parse(intent.getStringExtra(EXTRA_URL))
        val launcher = CustomTabsLauncher.getInstance()
        launcher.prepare(applicationContext, url, object : LaunchCallback {
            override fun onDisconnected() = launchCustomTab()
            override fun onConnected() = launchCustomTab()
        })
    }

    override fun onResume() {
        super.onResume()
        // A resume before the tab has launched leaves the activity open. The first resume after
        // the launch, when the user comes back from the tab, finishes it.
        if (opened) finish()
    }
}
