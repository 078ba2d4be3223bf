/*
 * Shows logger details and offers a button that sends a test event beacon. onCreate inflates the
 * view binding and fills three text fields from the launching intent's extra, the user agent and
 * the EI cookie. Each tap launches work on a background coroutine scope. onDestroy cancels that
 * scope and drops the binding.
 */
package jp.co.weltalin.android.haas.debug.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.customlog.CustomLogEICookieManager
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.core.logger.LoggerEvent
import jp.co.weltalin.android.haas.core.logger.LoggerUserAgent
import jp.co.weltalin.android.haas.databinding.ActivityUltCheckBinding
import jp.co.weltalin.android.haas.debug.DebugApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Deprecated("Not used in release.", level = DeprecationLevel.WARNING)
class UltCheckActivity : AppCompatActivity() {
    /**
     * Holds a value only between onCreate and onDestroy; the binding getter throws on null, so it
     * must not be used outside that window.
     */
    private var _binding: ActivityUltCheckBinding? = null
    private val binding get() = _binding!!
    /**
     * The IO dispatcher keeps event logging off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityUltCheckBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // If the intent has no "logger_type" extra, the null is formatted into the string as text.
        binding.loggerType.text = getString(R.string.haas_sdk_logger_type, intent.getStringExtra("logger_type"))
        binding.userAgent.text = getString(R.string.haas_sdk_user_agent, LoggerUserAgent().userAgent)
        binding.eicookie.text = getString(R.string.haas_sdk_eicookie, CustomLogEICookieManager(DebugApplication.context).eiCookie)
        binding.doEventBeacon.setOnClickListener {
            // Each tap starts a separate coroutine, so repeated taps send repeated events.
            scope.launch {
                val loggerEvent = LoggerEvent(DebugApplication.context)
                val map: HashMap<String, String> = hashMapOf(
                    "aaaaa" to "bbbbb"
                )
                loggerEvent.doLogEventHAAS("test1", map)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any logging still running after the activity is gone.
        scope.cancel()
        _binding = null
    }
}
