/*
 * Runs FIDO sign-in inside an activity. onCreate reads the launch extras, observes two view-model
 * streams, then asks for a sign PendingIntent. When that arrives, the FIDO API is launched with
 * request code 100, and its result is handed to the view model's sign call. A successful signUri
 * then triggers a relogin through LoginClient, whose success or failure callbacks dismiss the
 * loading dialog and end the activity. The serviceUrl, handleActivityResult and prompt fields
 * decide how the outcome is reported, and they are saved and restored across recreation.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.LoginStatusUtil
import jp.co.weltalin.yconnect.sso.ErrorDialogFragment
import jp.co.weltalin.yconnect.sso.LoadingDialog
import jp.co.weltalin.yconnect.sso.LoginResult
import jp.co.weltalin.yconnect.sso.LoginClient
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.SsoBaseActivity
import jp.co.weltalin.yconnect.sso.YJLoginException
import jp.co.weltalin.yconnect.common.livedata.Observer
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.core.util.Logger
import jp.co.weltalin.yconnect.core.util.TimeUtil

/**
 * FIDO認証を行うActivity
 */
class FidoSignActivity : SsoBaseActivity(), ErrorDialogFragment.Listener{
    companion object {
        private val TAG = FidoSignActivity::class.java.simpleName

        /**
         * FidoSignActivityを起動するIntentを作成する
         * @param context コンテクスト
         * @param serviceUrl 認証後に遷移させるURL
         * @param isHandleActivityResult 結果をActivityの結果として返すか
         * @param prompt promptパラメータ
         */
        @JvmStatic
        fun createIntent(context: Context, serviceUrl: String?, isHandleActivityResult: Boolean = false, prompt: String = "login"): Intent {
            // These extra keys must match the ones read in onCreate and written in
            // onSaveInstanceState, or the values are lost.
            return Intent(context, FidoSignActivity::class.java).apply {
                putExtra("service_url", serviceUrl)
                putExtra("is_handle_activity_result", isHandleActivityResult)
                putExtra("prompt", prompt)
            }
        }
    }

    override fun getLoginTypeDetail(): SSOLoginTypeDetail = SSOLoginTypeDetail.FIDO
    /**
     * Stays null when the activity is recreated from saved state, because onCreate returns before
     * creating it; handleSignResult treats that case as LIFECYCLE_ERROR.
     */
    private var viewModel: FidoSignViewModel? = null
    private var serviceUrl: String? = null
    private var handleActivityResult = false
    private val loginManager = YJLoginManager.getInstance()
    private var prompt: String = "login"
    /**
     * Null on the recreated path as well, so every show and dismiss call uses a safe call and does
     * nothing there.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun showLoading() {
        loadingDialog?.show()
    }

    /**
     * ダイアログがタップされたときの挙動(ネガティブボタン)
     */
    override fun onNegativeClicked(fragment: ErrorDialogFragment) {
        super.onNegativeClicked(fragment)
    }

    /**
     * ダイアログがタップされたときの挙動(ポジティブボタン)
     */
    override fun onPositiveClicked(fragment: ErrorDialogFragment) {
        super.onPositiveClicked(fragment)
    }

    /**
     * ダイアログがタップされたときの挙動(キャンセル)
     */
    override fun onDialogCancelled(fragment: ErrorDialogFragment) {
        super.onDialogCancelled(fragment)
    }

    override fun onLoginFailure(error: YJLoginException){
        loadingDialog?.dismiss()
        handleError(error)
    }

    override fun onLoginSuccess(serviceUrl: String){
        loadingDialog?.dismiss()
        // Writes 0L to the FIDO log on success, whereas handleError writes the current time when
        // the failure is an invalid key.
        FidoUtil.updateFidoLog(applicationContext, 0L)
        handleServiceUrl(serviceUrl)
    }

    override fun onLoginSuccessWithoutUrl(){
        loadingDialog?.dismiss()
        FidoUtil.updateFidoLog(applicationContext, 0L)
        handleServiceUrl(null)
    }


    /**
     * 再ログイン
     */
    private fun relogin(reloginUrl: Uri) {
        // Passes the prompt value "none" rather than the stored prompt field, and passes this
        // activity in two argument positions.
        LoginClient(this, this, "none", getLoginTypeDetail()).login(reloginUrl)
    }

    /**
     * サインのエラーハンドリング
     */
    private fun handleError(error: Throwable?){
        // Records the invalid-key time before choosing how to report the error, so it is logged in
        // both reporting modes.
        if(error is FidoSignException && error.isInvalidKey){
            FidoUtil.updateFidoLog(applicationContext, TimeUtil.getCurrentTime())
        }
        // The launch flag picks the reporting path: finish with a failure result for the caller,
        // or call notifyLoginFailure with finish true and notify false.
        if (handleActivityResult) {
            LoginResult.finishWithFailure(this@FidoSignActivity, error)
        } else {
            notifyLoginFailure(true, false)
        }
    }

    /**
     * サービスページに遷移
     */
    private fun handleServiceUrl(serviceUrl: String?){
        if (handleActivityResult) {
            LoginResult.finishWithSuccess(this@FidoSignActivity, serviceUrl)
        } else {
            notifyLoginSuccess(finish = true, notify = true, serviceUrl = serviceUrl)
        }
    }

    /**
     * Fido APIで実行された処理の結果を取得
     */
    private fun handleSignResult(resultCode: Int, data: Intent?) {
        Logger.debug(TAG, "The result was returned from FIDO API")
        // Copies the mutable property into a local so the null check smart-casts it for the sign
        // call below.
        val fidoViewModel = viewModel // スマートキャスト
        if (fidoViewModel == null) {
            val error = FidoSignException(FidoSignError.LIFECYCLE_ERROR)
            Logger.error(TAG, error.message)
            handleError(error)
            return
        }

        val clientId: String? = loginManager.clientId
        val cookies: String? = LoginStatusUtil.getLoginStatus(applicationContext)
        // The !! throws NullPointerException if the login manager has no client ID; the cookies
        // value may be null.
        fidoViewModel.sign(clientId!!, cookies, resultCode, data)
    }

    /**
     * PendingIntentのIntentSenderを呼び出す
     */
    private fun startIntentSender(pendingIntent: PendingIntent) {
        // Request code 100 must match the onActivityResult branch and the finishActivity call in
        // onCreate.
        startIntentSenderForResult(pendingIntent.intentSender, 100, null, 0, 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Results for any other request code are ignored after the superclass call.
            100 -> handleSignResult(resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation, only the three fields are restored and any activity started with code 100
        // is finished. No observers are attached, so nothing further happens unless a result still
        // arrives, and that result then hits the null view-model check.
        if (savedInstanceState != null) {
            serviceUrl = savedInstanceState.getString("service_url")
            handleActivityResult = savedInstanceState.getBoolean("is_handle_activity_result")
            prompt = savedInstanceState.getString("prompt") ?: "login"
            finishActivity(100)
            return
        }

        viewModel = ViewModelProvider(this).get(FidoSignViewModel::class.java)
        loadingDialog = LoadingDialog(this, TAG)

        // Activity起動時の値を内部で保持しておく
        serviceUrl = intent.getStringExtra("service_url")
        handleActivityResult = intent.getBooleanExtra("is_handle_activity_result", false)
        prompt = intent.getStringExtra("prompt") ?: "login"

        // Both observers are attached before getSignPendingIntent is called, so its Loading,
        // Success and Failure updates are all handled.
        viewModel!!.signPendingIntent.observe(this, Observer { resource: Resource<PendingIntent> ->
            when (resource) {
                is Resource.Loading -> {
                    loadingDialog?.show()
                }
                is Resource.Success -> {
                    loadingDialog?.dismiss()
                    // Hides the dialog before the FIDO API screen opens; the flow resumes in
                    // onActivityResult.
                    startIntentSender(resource.data)
                }
                is Resource.Failure -> {
                    Logger.error(TAG, resource.error.message)
                    loadingDialog?.dismiss()
                    handleError(resource.error)
                }
            }
        })
        viewModel!!.signUri.observe(this, Observer { resource: Resource<Uri> ->
            when (resource) {
                is Resource.Loading -> {
                    loadingDialog?.show()
                }
                is Resource.Success -> relogin(resource.data)
                is Resource.Failure -> {
                    Logger.error(TAG, resource.error.message)
                    loadingDialog?.dismiss()
                    handleError(resource.error)
                }
            }
        })

        val context = applicationContext
        val acid = loginManager.getAccountId(context)
        val cookies = LoginStatusUtil.getLoginStatus(context)
        // Starts the whole flow, using the account ID and login-status cookies read from the
        // application context.
        viewModel!!.getSignPendingIntent(context, acid, cookies, loginManager.clientId!!, serviceUrl)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved so the early-return branch in onCreate can restore reporting behaviour after
        // recreation.
        outState.putString("service_url", serviceUrl)
        outState.putBoolean("is_handle_activity_result", handleActivityResult)
        outState.putString("prompt", prompt)
    }
}
