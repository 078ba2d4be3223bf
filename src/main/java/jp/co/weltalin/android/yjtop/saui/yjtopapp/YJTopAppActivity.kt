/*
 * Hosts a Compose screen. Callers build the launching Intent with createIntent, and onCreate reads
 * the start destination back from that extra and passes it, with the view model, to YJTopAppRoute.
 * finish closes the screen without a transition animation.
 */
package jp.co.weltalin.android.yjtop.saui.yjtopapp

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.yjtop.saui.yjtopapp.compose.YJTopAppRoute

class YJTopAppActivity : AppCompatActivity() {

    private val viewModelFactory = YJTopAppViewModelCreator()
    /**
     * The view model is built on first access, which happens inside setContent during composition.
     */
    private val viewModel: YJTopAppActivityViewModel by lazy { viewModelFactory.create(this) }

    companion object {
        private const val EXTRA_START_DESTINATION = "start_destination"
        @JvmStatic
        fun createIntent(context: Context, startDestination: String): Intent {
            return Intent(context, YJTopAppActivity::class.java).apply {
                putExtra(EXTRA_START_DESTINATION, startDestination)
            }
        }
    }

    override fun finish() {
        super.finish()
        // API 34 and later use overrideActivityTransition, and older versions use
        // overridePendingTransition; the zero arguments mean no close animation on either path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // getStringExtra yields null when the Intent was not built by createIntent.
            YJTopAppRoute(viewModel = viewModel, startDestination = intent.getStringExtra(EXTRA_START_DESTINATION))
        }
    }
}
