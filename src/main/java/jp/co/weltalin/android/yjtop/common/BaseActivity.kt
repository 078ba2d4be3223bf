package jp.co.weltalin.android.yjtop.common

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Base of the app's screens: an AppCompat activity, so each screen has the support fragment
 * manager, the back-press dispatcher and the AppCompat theme.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Makes [toolbar] the screen's action bar; with [showUp] it shows the up arrow, whose tap
     * reaches onSupportNavigateUp.
     */
    fun setupToolbar(toolbar: Toolbar, showUp: Boolean) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(showUp)
    }
}
