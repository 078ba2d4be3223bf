/*
 * Drives a re-authentication that issues a refresh token. On start it reads its options from the
 * launching Intent and either asks the view model whether FIDO verification is available or goes
 * straight to web login through WebLoginHelper. A positive FIDO answer opens the FIDO sign screen,
 * whose result ends the login, falls back to web login, finishes, or shows a dialog whose request
 * code (200, 201 or 202) later chooses the next step. After a completed login the view model may
 * be asked about FIDO registration promotion, and a positive answer opens the promotion screen.
 * Success and failure either become this Activity's result or go through the base class
 * notifications, depending on isHandleActivityResult.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.yconnect.sso.fido.FidoDialogHelper
import jp.co.weltalin.yconnect.sso.fido.FidoPromotionActivity
import jp.co.weltalin.yconnect.sso.fido.FidoSignActivity
import jp.co.weltalin.yconnect.sso.fido.FidoSignException
import jp.co.weltalin.yconnect.common.livedata.Observer
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.sso.PlatformChecker

/**
 * refreshToken発行
 *
 * <pre>
 * FIDO生体認証による再認証、および、FIDO登録勧奨を行うためのActivityです。
 * </pre>
 */
class IssueRefreshTokenActivity : SsoBaseActivity(), ErrorDialogFragment.Listener {

    companion object {
        private val TAG = IssueRefreshTokenActivity::class.java.simpleName

        /**
         * 本 Activity を起動するための Intent オブジェクトを生成します。
         *
         * @param context コンテキスト
         * @param serviceUrl サービスURL
         * @param isHandleActivityResult 認証結果をAndroidフレームワーク経由で本Activityの終了後に渡す場合はtrue、直接コールバック経由で渡すのはfalseを指定する
         * @param fidoReauthenticationEnabled FIDO生体認証による再認証が必要かどうか
         * @param prompt 認証時のオプション
         * @param fidoPromotionEnabled FIDO登録勧奨が必要かどうか
         * @return [IssueRefreshTokenActivity] を起動する Intent オブジェクト
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            serviceUrl: String?,
            isHandleActivityResult: Boolean,
            fidoReauthenticationEnabled: Boolean,
            prompt: String = "",
            fidoPromotionEnabled: Boolean = false,
        ): Intent {
            // The extra keys written here are the ones onPostCreate reads. Callers that omit the
            // last two arguments get an empty prompt and promotion disabled.
            return Intent(context, IssueRefreshTokenActivity::class.java).apply {
                putExtra("service_url", serviceUrl)
                putExtra("is_handle_activity_result", isHandleActivityResult)
                putExtra("fido_reauthentication_enabled", fidoReauthenticationEnabled)
                putExtra("prompt", prompt)
                putExtra("fido_promotion_enabled", fidoPromotionEnabled)
            }
        }
    }

    /**
     * Created at the start of onPostCreate, before any observer or check runs, so methods that use
     * it depend on onPostCreate having run first.
     */
    private lateinit var viewModel: IssueRefreshTokenViewModel

    /** WebLoginHelper */
    private var webLoginHelper: WebLoginHelper? = null

    /** サービスURL */
    private var serviceUrl: String? = null

    /** 認証結果受取方法 */
    private var isHandleActivityResult = false

    /** FIDO登録勧奨が必要かどうか */
    private var fidoPromotionEnabled = false

    /** ログインタイプの識別子 */
    override fun getLoginTypeDetail(): SSOLoginTypeDetail {
        return loginType
    }

    /**
     * Starts as REFRESH_TOKEN_LOGIN. launchFidoSign switches it to FIDO and startRefreshTokenLogin
     * switches it back, so getLoginTypeDetail reports the path in use at that moment.
     */
    private var loginType = SSOLoginTypeDetail.REFRESH_TOKEN_LOGIN

    /** FIDO生体認証による再認証が必要かどうか */
    private var fidoReauthenticationEnabled = true

    /** 認証時のオプション */
    private var prompt = ""

    /** FIDO登録勧奨画面へ遷移するActivityResultを処理する */
    private val promotionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleActivityResult(result.resultCode, result.data)
    }

    /** FIDO生体認証画面へ遷移するActivityResultを処理する */
    private val fidoSignLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleFidoSignResult(result.data)
    }

    /**
     * 必要に応じてFIDO登録勧奨の対象か確認する
     */
    override fun onLoginCompleted() {
        super.onLoginCompleted()
        // Promotion is checked only when the caller enabled it and the prompt is exactly "login".
        // With the default empty prompt, or any other value, the completed login is left as it is.
        if (fidoPromotionEnabled && prompt == "login") {
            viewModel.checkFidoPromotion(applicationContext)
        }
    }

    /**
     * FIDO登録勧奨画面を開く
     */
    private fun launchFidoPromotion() {
        val intent = FidoPromotionActivity.createIntent(applicationContext, serviceUrl)
        promotionLauncher.launch(intent)
    }

    /**
     * ログイン失敗時の処理
     */
    private fun handleLoginError(error: Throwable) {
        // With isHandleActivityResult the failure is handed back as this Activity's result.
        // Otherwise it goes through the base class notification.
        if (isHandleActivityResult) {
            LoginResult.finishWithFailure(this, error)
        } else {
            notifyLoginFailure(true, false)
        }
    }

    /**
     * ログイン成功時の処理
     */
    private fun handleLoginSuccess(serviceUrl: String?) {
        if (isHandleActivityResult) {
            LoginResult.finishWithSuccess(this, serviceUrl)
        } else {
            notifyLoginSuccess(true, true, serviceUrl)
        }
    }

    /**
     * [promotionLauncher]のActivityResultを処理する
     */
    private fun handleActivityResult(resultCode: Int, data: Intent?) {
        // Only RESULT_OK with a non-null Intent carrying a service_url extra is reported as
        // success. Any other result code, a null Intent or a missing URL does nothing, and the
        // Activity stays open.
        when (resultCode) {
            Activity.RESULT_OK -> {
                data.takeIf {
                    it != null
                }?.let {
                    it.getStringExtra("service_url")?.let { serviceUrl ->
                        onLoginSuccess(serviceUrl)
                    }
                }
            }
        }
    }

    /**
     * [fidoSignLauncher]のActivityResultを処理する
     */
    private fun handleFidoSignResult(data: Intent?) {
        // A null result from LoginResult.fromIntent is treated like an unknown FIDO error and gets
        // the generic dialog with request code 200.
        val result = LoginResult.fromIntent(data)
        if (result == null) {
            FidoDialogHelper.showErrorDialog(supportFragmentManager, TAG, 200)
            return
        }

        when (result) {
            is LoginResult.Success -> {
                handleLoginSuccess(result.serviceUrl)
            }
            is LoginResult.Failure -> {
                val error = result.error
                if (error is FidoSignException) {
                    // The first true flag decides the action, so the order of these checks matters
                    // if a failure carries more than one flag.
                    when {
                        // 未登録
                        error.isUnregistered -> {
                            // When no FIDO credential is registered, the flow falls back to web
                            // login instead of showing an error dialog.
                            startRefreshTokenLogin()
                        }
                        // キャンセル
                        error.isCancel -> {
                            finish()
                        }
                        // タイムアウト
                        error.isTimedOut -> {
                            // Request codes 200, 201 and 202 link each dialog to its branch in
                            // onPositiveClicked, onNegativeClicked and onDialogCancelled.
                            FidoDialogHelper.showTimeoutDialog(supportFragmentManager, TAG, 201)
                        }
                        // 画面破棄
                        error.isActivityDestroyed -> {
                            FidoDialogHelper.showActivityDestroyedDialog(supportFragmentManager, TAG, 202)
                        }
                        // その他
                        else -> {
                            FidoDialogHelper.showErrorDialog(supportFragmentManager, TAG, 200)
                        }
                    }
                } else {
                    // その他
                    FidoDialogHelper.showErrorDialog(supportFragmentManager, TAG, 200)
                }
            }
        }
    }

    /**
     * WebLoginHelperによるログインを開始する
     */
    private fun startRefreshTokenLogin() {
        loginType = SSOLoginTypeDetail.REFRESH_TOKEN_LOGIN
        // A new helper replaces any earlier one, so onKeyUp works on the WebView of the latest web
        // login attempt.
        WebLoginHelper(this, this, prompt, loginType).also {
            webLoginHelper = it
            it.setServiceUrl(serviceUrl)
            it.start()
        }
    }

    /**
     * FIDO生体認証画面を開く
     */
    private fun launchFidoSign() {
        loginType = SSOLoginTypeDetail.FIDO
        // The outcome comes back through fidoSignLauncher to handleFidoSignResult.
        val intent = FidoSignActivity.createIntent(
            applicationContext,
            serviceUrl,
            true,
            prompt,
        )
        fidoSignLauncher.launch(intent)
    }

    /**
     * 指定したURLを開く
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK together with MULTIPLE_TASK starts the viewer in its own task rather than on
        // top of this Activity, which onNegativeClicked finishes just before.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        startActivity(intent)
    }

    /**
     * ログイン失敗時に呼ばれる
     *
     * @param e [YJLoginException]
     */
    override fun onLoginFailure(e: YJLoginException) {
        handleLoginError(e)
    }

    /**
     * ログイン成功時に呼ばれる
     *
     * @param serviceUrl サービスURL
     */
    override fun onLoginSuccess(serviceUrl: String) {
        handleLoginSuccess(serviceUrl)
    }

    /**
     * サービスURLなしでログイン成功時に呼ばれる
     */
    override fun onLoginSuccessWithoutUrl() {
        handleLoginSuccess(null)
    }

    /**
     * ダイアログのポジティブボタンが選択された時に呼ばれる
     *
     * @param dialog [ErrorDialogFragment]
     */
    override fun onPositiveClicked(dialog: ErrorDialogFragment) {
        super.onPositiveClicked(dialog)
        // Codes 200 (generic error) and 202 (screen destroyed) retry with web login, and 201
        // (timeout) ends the Activity. Any other code is ignored.
        when (dialog.errorDialogConfig.requestCode) {
            200 -> startRefreshTokenLogin()
            201 -> finish()
            202 -> startRefreshTokenLogin()
            else -> {}
        }
    }

    /**
     * ダイアログのネガティブボタンが選択された時に呼ばれる
     *
     * @param dialog [ErrorDialogFragment]
     */
    override fun onNegativeClicked(dialog: ErrorDialogFragment) {
        super.onNegativeClicked(dialog)
        when (dialog.errorDialogConfig.requestCode) {
            200 -> {
                // PlatformChecker.isPc chooses between two help pages. The Activity is finished
                // first and the page is opened after that.
                val url = if (PlatformChecker.isPc(applicationContext)) {
                    "https://support.example/PccLogin/s/article/H000013518"
                } else {
                    "https://support.example/SccLogin/s/article/H000013518"
                }
                finish()
                openUrl(url)
            }
            else -> {}
        }
    }

    /**
     * ダイアログのキャンセルが選択されたときに呼ばれる
     *
     * @param dialog [ErrorDialogFragment]
     */
    override fun onDialogCancelled(dialog: ErrorDialogFragment) {
        super.onDialogCancelled(dialog)
        // Dismissing any of the three FIDO dialogs ends the Activity without retrying.
        when (dialog.errorDialogConfig.requestCode) {
            200 -> finish()
            201 -> finish()
            202 -> finish()
            else -> {}
        }
    }

    /**
     * Android端末のBackボタンが押される
     *
     * @param keyCode 押されたキーコード
     * @param event キーイベント
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        webLoginHelper?.let {
            val webView: WebView? = it.webView
            // Back is consumed only while the login WebView has history to return to. With no
            // helper, as on the FIDO path, or with no history, the base handling runs.
            if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Activityの起動完了時に呼ばれる
     *
     * @param savedInstanceState 保持情報
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Both observers are registered before the checks further down start, so an answer cannot
        // arrive before anything listens for it.
        viewModel = ViewModelProvider(this)[IssueRefreshTokenViewModel::class.java]
        // Only a successful true opens the promotion screen. A false or failed check leaves the
        // completed login as it is.
        viewModel.fidoPromotion.observe(this, Observer<Boolean> { resource ->
            if (resource is Resource.Success && resource.data) {
                launchFidoPromotion()
            }
        })
        // Any result other than a successful true, including a failed check, falls back to web
        // login.
        viewModel.fidoAvailable.observe(this, Observer<Boolean> { resource ->
            if (resource is Resource.Success && resource.data) {
                prepareForFidoSign()
                launchFidoSign()
            } else {
                startRefreshTokenLogin()
            }
        })

        // Options are read from the launching Intent here. A missing boolean extra reads as false
        // and a missing prompt as an empty string.
        intent.apply {
            serviceUrl = getStringExtra("service_url")
            isHandleActivityResult = getBooleanExtra("is_handle_activity_result", false)
            fidoReauthenticationEnabled = getBooleanExtra(
                "fido_reauthentication_enabled",
                false,
            )
            prompt = getStringExtra("prompt") ?: ""
            fidoPromotionEnabled = getBooleanExtra(
                "fido_promotion_enabled",
                false,
            )
        }

        // By this point the field's initial true has been replaced by the extra, so an Intent
        // without that extra goes straight to web login.
        if (fidoReauthenticationEnabled) {
            viewModel.verifyFidoAvailable(applicationContext)
        } else {
            startRefreshTokenLogin()
        }
    }

    /**
     * Activityの停止前に呼ばれる
     *
     * @param outState 保持情報
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // These keys are the same names used for the Intent extras.
        outState.putString("service_url", serviceUrl)
        outState.putBoolean("is_handle_activity_result", isHandleActivityResult)
        outState.putBoolean("fido_reauthentication_enabled", fidoReauthenticationEnabled)
        outState.putString("prompt", prompt)
        outState.putBoolean("fido_promotion_enabled", fidoPromotionEnabled)
    }
}
