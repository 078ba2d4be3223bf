package jp.co.weltalin.yconnect.sso

import android.content.Intent
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.LoginStatusUtil

/**
 * Base of the login screens. A login ends in one of the callbacks; by default success and
 * failure both finish the screen with a [LoginResult] and tell the app through the SDK's
 * notification.
 */
abstract class SsoBaseActivity : AppCompatActivity() {

    abstract fun getLoginTypeDetail(): SSOLoginTypeDetail

    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginStatusUtil.onLoginStarted()
    }

    /** Call before super.onCreate: the login screens have no title bar. */
    protected fun initBaseViews() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    open fun showLoading() {
        (loadingDialog ?: LoadingDialog(this, javaClass.simpleName).also { loadingDialog = it }).show()
    }

    /** The FIDO screen shows its own progress. */
    protected fun prepareForFidoSign() {
        loadingDialog?.dismiss()
    }

    open fun onWebPageFinished() {
        loadingDialog?.dismiss()
    }

    /** The tokens of the login are stored. */
    open fun onLoginCompleted() {
        loadingDialog?.dismiss()
    }

    open fun onLoginSuccess(serviceUrl: String) {
        notifyLoginSuccess(true, true, serviceUrl)
    }

    open fun onLoginSuccessWithoutUrl() {
        notifyLoginSuccess(true, true, null)
    }

    open fun onLoginFailure(e: YJLoginException) {
        notifyLoginFailure(true, true)
    }

    /** Sets the success result and, when [notify], tells the app; finishes when [finish]. */
    fun notifyLoginSuccess(finish: Boolean, notify: Boolean, serviceUrl: String?) {
        loadingDialog?.dismiss()
        LoginStatusUtil.onLoginFinished()
        setResult(RESULT_OK, Intent().putExtra(LoginResult.EXTRA_LOGIN_RESULT, LoginResult.Success(serviceUrl)))
        if (notify) YJLoginManager.getInstance().notification?.onLoginSuccess(getLoginTypeDetail(), serviceUrl)
        if (finish) finish()
    }

    fun notifyLoginFailure(finish: Boolean, notify: Boolean) {
        loadingDialog?.dismiss()
        LoginStatusUtil.onLoginFinished()
        setResult(RESULT_CANCELED, Intent().putExtra(LoginResult.EXTRA_LOGIN_RESULT, LoginResult.Failure(null)))
        if (notify) YJLoginManager.getInstance().notification?.onLoginFailure(getLoginTypeDetail())
        if (finish) finish()
    }
}

/**
 * A login screen that runs the whole login in a web view with its [prompt]; a "service_url"
 * extra is where the login returns to.
 */
abstract class WebLoginActivity : SsoBaseActivity() {
    protected open val prompt: String = ""
    protected var webLoginHelper: WebLoginHelper? = null

    protected open fun addParameters(helper: WebLoginHelper) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webLoginHelper = WebLoginHelper(this, this, prompt, getLoginTypeDetail()).also {
            it.setServiceUrl(intent.getStringExtra("service_url"))
            addParameters(it)
            it.start()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val webView = webLoginHelper?.webView
        // Leaving the login page ends the login: the app hears it as a failure and goes on.
        if (webView != null && webView.canGoBack()) webView.goBack() else onLoginFailure(YJLoginException("user_canceled", "the login page was left"))
    }
}

class SelectAccountLoginActivity : WebLoginActivity() {
    override val prompt = "select_account"
    override fun getLoginTypeDetail() = SSOLoginTypeDetail.SELECT_ACCOUNT
}

class ZeroTapLoginActivity : WebLoginActivity() {
    override val prompt = "none"
    override fun getLoginTypeDetail() = SSOLoginTypeDetail.ZERO_TAP_LOGIN
}

class OneTapLoginViewActivity : WebLoginActivity() {
    override fun getLoginTypeDetail() = SSOLoginTypeDetail.REQUEST_LOGIN
}

class PromotionLoginActivity : WebLoginActivity() {
    override val prompt = "login"
    override fun getLoginTypeDetail() = SSOLoginTypeDetail.PROMOTION_LOGIN
}

class ShowPromotionViewActivity : WebLoginActivity() {
    override val prompt = "login"
    override fun getLoginTypeDetail() = SSOLoginTypeDetail.PROMOTION_LOGIN
}

/** Opens the server's sign-up; the new account is logged in when it returns. */
class RegisterNewAccountActivity : WebLoginActivity() {
    override val prompt = "recognize"
    override fun getLoginTypeDetail() = SSOLoginTypeDetail.REGISTER_NEW_ACCOUNT
}
