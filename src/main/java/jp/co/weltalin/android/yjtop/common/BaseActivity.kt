package jp.co.weltalin.android.yjtop.common

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: an AppCompat activity, so each screen has the support fragment
 * manager, the back-press dispatcher and the AppCompat theme.
 */
open class BaseActivity : AppCompatActivity()
