/*
 * Shows the owning app's name, and the program's title and version, in one padded text view, all
 * taken from the MiniProgramInfo that createIntent puts in the intent.
 */
package jp.co.weltalin.android.minp.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.minp.model.MiniProgramInfo

/**
 * Shows which app a mini program belongs to and the program's version.
 */
class VersionInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed extra makes onCreate throw.
        val info = intent.getSerializableExtra(ARG_INFO) as? MiniProgramInfo ?: throw IllegalArgumentException()
        title = info.metadata.title
        setContentView(TextView(this).apply {
            // These values are raw pixels, so the padding looks different on screens of different
            // density.
            setPadding(48, 48, 48, 48)
            // When the API omits a version, Metadata's default leaves the second line as the title
            // followed by a single space.
            text = "${info.appInfo.appName}\n${info.metadata.title} ${info.metadata.version}"
        })
    }

    companion object {
        private const val ARG_INFO = "arg_info"

        fun createIntent(context: Context, info: MiniProgramInfo) =
            Intent(context, VersionInfoActivity::class.java).putExtra(ARG_INFO, info)
    }
}
