/*
 * Returns a login outcome to the calling activity. Each finish helper marks login as finished
 * through LoginStatusUtil, puts a Success or Failure into a result Intent under one extra key,
 * sets the result and finishes the activity. fromIntent reads it back on the caller's side.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Activity
import android.content.Intent
import jp.co.weltalin.yconnect.data.util.LoginStatusUtil
import java.io.Serializable

sealed class LoginResult : Serializable {
    data class Success(val serviceUrl: String? = null) : LoginResult()
    data class Failure(val error: Throwable? = null) : LoginResult()

    companion object {
        const val EXTRA_LOGIN_RESULT = "jp.co.weltalin.yconnect.sso.LoginResult"

        /**
         * Yields null when the Intent is null, the extra is absent, or it holds something other
         * than a LoginResult.
         */
        fun fromIntent(data: Intent?): LoginResult? =
            data?.getSerializableExtra(EXTRA_LOGIN_RESULT) as? LoginResult

        fun finishWithSuccess(activity: Activity, serviceUrl: String?) {
            LoginStatusUtil.onLoginFinished()
            val result = Success(serviceUrl = serviceUrl)
            val data = Intent().apply {
                putExtra(EXTRA_LOGIN_RESULT, result)
            }
            activity.setResult(Activity.RESULT_OK, data)
            activity.finish()
        }

        fun finishWithFailure(activity: Activity, error: Throwable?) {
            LoginStatusUtil.onLoginFinished()
            val result = Failure(error = error)
            val data = Intent().apply {
                putExtra(EXTRA_LOGIN_RESULT, result)
            }
            // Failure also uses RESULT_OK, so callers tell outcomes apart by the extra's type, not
            // by the result code.
            activity.setResult(Activity.RESULT_OK, data)
            activity.finish()
        }
    }
}
