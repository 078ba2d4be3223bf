/*
 * Acts as the host activity: it inflates a layout with a frame container and puts
 * FirstLayerFragment in it.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.yjtop.R

class YJTopAppActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yjtop_app)

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.framelayout, FirstLayerFragment())
                .commit()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, YJTopAppActivity::class.java)
        }
    }
}
