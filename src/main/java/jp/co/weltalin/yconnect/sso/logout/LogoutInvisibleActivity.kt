package jp.co.weltalin.yconnect.sso.logout

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.yconnect.YJLoginManager

/**
 * Logs the current account out without a screen and finishes with RESULT_OK, or
 * RESULT_CANCELED when no account is logged in or the logout fails.
 */
class LogoutInvisibleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = YJLoginManager.getInstance()
        val yid = manager.getCurrentYid(this)
        if (yid == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        manager.logoutYid(this, yid, object : LoginCallback {
            override fun onSuccess() {
                setResult(RESULT_OK)
                finish()
            }

            override fun onFailure() {
                setResult(RESULT_CANCELED)
                finish()
            }
        })
    }
}
