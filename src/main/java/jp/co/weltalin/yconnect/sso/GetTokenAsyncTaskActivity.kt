package jp.co.weltalin.yconnect.sso

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.yconnect.YJLoginManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Refreshes the current account's access token without a screen: RESULT_OK with the token in
 * "access_token", or RESULT_CANCELED when there is none or the refresh fails.
 */
class GetTokenAsyncTaskActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            val token = withContext(Dispatchers.IO) {
                runCatching { YJLoginManager.getInstance().refreshCurrentAccessToken(applicationContext) }.getOrNull()
            }
            if (token != null) setResult(RESULT_OK, Intent().putExtra("access_token", token)) else setResult(RESULT_CANCELED)
            finish()
        }
    }
}
