/*
 * Hosts one web view fragment for a URL and a MiniProgramInfo passed in as intent extras.
 * createIntent stores both under the keys the lazy properties read back, onCreate installs
 * OpenUrlWebViewFragment under a fixed tag, and onBackPressed looks that tag up so the fragment
 * handles back presses when it implements OpenUrlIdListener.
 */
package jp.co.weltalin.android.minp.bridge.openurl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.minp.R
import jp.co.weltalin.android.minp.model.MiniProgramInfo

class OpenUrlWebViewActivity : AppCompatActivity() {

    /**
     * The intent is not yet attached when property initializers run, so the read waits for first
     * use in onCreate; a missing or wrongly typed extra throws IllegalArgumentException.
     */
    private val urlLazy = lazy {
        intent.getSerializableExtra("arg_url") as? String ?: throw IllegalArgumentException()
    }
    private val url get() = urlLazy.value

    private val infoLazy = lazy {
        intent.getSerializableExtra("arg_info") as? MiniProgramInfo ?: throw IllegalArgumentException()
    }
    private val info get() = infoLazy.value

    companion object Launcher {
        @JvmStatic
        fun createIntent(context: Context, url: String, info: MiniProgramInfo): Intent {
            return Intent(context, OpenUrlWebViewActivity::class.java).apply {
                putExtra("arg_url", url)
                putExtra("arg_info", info)
            }
        }

    }

    override fun onBackPressed() {
        // The tag must match the one given to replace in onCreate, or back presses always go to
        // the default handling.
        val fragment = supportFragmentManager.findFragmentByTag("open_url_web_view_fragment")
        when (fragment) {
            is OpenUrlIdListener -> fragment.onBackPressed()
            else -> super.onBackPressed()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.minp_activity_open_url)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container_open_url, OpenUrlWebViewFragment.newInstance(url, info), "open_url_web_view_fragment")
        }.commit()
    }
}
