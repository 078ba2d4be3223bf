/*
 * Runs FIDO registration and reports its outcome. On first creation it asks FidoRegisterViewModel
 * to start registration and observes two streams. A PendingIntent opens the platform FIDO UI with
 * request code 100, whose result comes back through onActivityResult to handleFidoResult. A
 * relogin URL is handed to LoginClient, whose success or failure callbacks land in the overrides
 * below. Every outcome ends either through LoginResult, when the intent's
 * is_handle_activity_result flag is true, or through the base class's notifyLoginSuccess or
 * notifyLoginFailure. Successful logins and an already-completed error both reset the FIDO log to
 * 0L.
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
import jp.co.weltalin.yconnect.sso.LoadingDialog
import jp.co.weltalin.yconnect.sso.LoginClient
import jp.co.weltalin.yconnect.sso.LoginResult
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.SsoBaseActivity
import jp.co.weltalin.yconnect.sso.YJLoginException
import jp.co.weltalin.yconnect.common.livedata.Observer
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.core.util.Logger

internal class FidoRegisterActivity : SsoBaseActivity() {

    companion object {
        private val logTag = FidoRegisterActivity::class.java.simpleName

        /**
         * 起動用のIntentを作成する
         *
         * @param context [Context]
         * @param serviceUrl サービスURL
         * @param isHandleActivityResult [true]の場合は[LoginResult]で結果を返す
         */
        fun createIntent(
            context: Context,
            serviceUrl: String?,
            isHandleActivityResult: Boolean
        ): Intent {
            // onCreate reads both extras by these same keys, and onSaveInstanceState reuses them
            // for the saved state.
            return Intent(context, FidoRegisterActivity::class.java).apply {
                putExtra("service_url", serviceUrl)
                putExtra("is_handle_activity_result", isHandleActivityResult)
            }
        }
    }

    private val yJLoginManager: YJLoginManager = YJLoginManager.getInstance()
    /**
     * Set only when savedInstanceState is null, so an activity recreated from saved state keeps it
     * null. onFidoResult then reports a LIFECYCLE_ERROR.
     */
    private var viewModel: FidoRegisterViewModel? = null
    private var loadingDialog: LoadingDialog? = null
    private var serviceUrl: String? = null
    private var handleActivityResult: Boolean = false

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // A restored activity recovers only the URL and the mode flag. It registers no observers
        // and does not restart registration. It asks the system to finish any activity it started
        // with request code 100.
        if (savedInstanceState != null) {
            serviceUrl = savedInstanceState.getString("service_url")
            handleActivityResult = savedInstanceState.getBoolean("is_handle_activity_result")
            finishActivity(100)
        } else {
            // Creates the ViewModel only when the field is still null.
            viewModel ?: also {
                this.viewModel = ViewModelProvider(this).get(FidoRegisterViewModel::class.java)
            }

            // Created only in this branch; after a restore it stays null, and every show or
            // dismiss call becomes a no-op through the safe calls.
            loadingDialog = LoadingDialog(this, logTag)

            serviceUrl = intent.getStringExtra("service_url")
            handleActivityResult = intent.getBooleanExtra("is_handle_activity_result", false)

            // Observers are attached before startRegistration, so the Loading state and the first
            // result are not missed.
            viewModel?.also {
                it.pendingIntent.observe(
                    this@FidoRegisterActivity,
                    Observer { resource ->
                        when (resource) {
                            is Resource.Loading -> loadingDialog?.show()
                            is Resource.Success -> {
                                loadingDialog?.dismiss()
                                // FIDO登録処理を開始する
                                startFidoIntentSender(resource.data)
                            }
                            is Resource.Failure -> {
                                Logger.error(logTag, resource.error.message)
                                loadingDialog?.dismiss()
                                onError(resource.error)
                            }
                        }
                    }
                )

                it.reloginUrl.observe(
                    this@FidoRegisterActivity,
                    Observer { resource ->
                        when (resource) {
                            is Resource.Loading -> loadingDialog?.show()
                            is Resource.Success -> {
                                // The loading dialog is left showing here; it is dismissed later
                                // by the login success or failure callbacks.
                                onReloginUrl(resource.data)
                            }
                            is Resource.Failure -> {
                                Logger.error(logTag, resource.error.message)
                                loadingDialog?.dismiss()
                                onError(resource.error)
                            }
                        }
                    }
                )

                val accountId = yJLoginManager.getAccountId(this)
                val loginStatus = LoginStatusUtil.getLoginStatus(this)
                // The `!!` throws if YJLoginManager has no client ID, before registration starts.
                val clientId = yJLoginManager.clientId!!
                it.startRegistration(applicationContext, accountId, loginStatus, clientId, serviceUrl)
            }
        }
    }

    /**
     * Activityの状態を保存する
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // These keys feed the restore branch of onCreate.
        super.onSaveInstanceState(outState)
        outState.putString("service_url", serviceUrl)
        outState.putBoolean("is_handle_activity_result", handleActivityResult)
    }

    private fun onReloginUrl(reloginUrl: Uri) {
        LoginClient(this, this, "none", getLoginTypeDetail()).login(reloginUrl)
    }

    private fun onError(error: Throwable) {
        // Registration that was already completed still ends as a failure; the log is only reset
        // first.
        if (error is FidoRegisterException && error.isAlreadyCompleted) {
            // FIDO登録済みだった場合は保存した情報をリセットする
            FidoUtil.updateFidoLog(applicationContext, 0L)
        }

        // The mode chosen in createIntent decides the exit: LoginResult finishes with an error
        // result, otherwise the base class is notified of the failure.
        if (handleActivityResult) {
            LoginResult.finishWithFailure(this, error)
        } else {
            notifyLoginFailure(true, false)
        }
    }

    /**
     * 成功した場合の処理を行う
     */
    private fun onSuccess(serviceUrl: String?) {
        // A null serviceUrl, as passed from onLoginSuccessWithoutUrl, is forwarded unchanged on
        // both paths.
        if (handleActivityResult) {
            LoginResult.finishWithSuccess(this, serviceUrl)
        } else {
            notifyLoginSuccess(
                true,
                true,
                serviceUrl,
            )
        }
    }

    /**
     * Passed to LoginClient in onReloginUrl, so the relogin is tagged as FIDO.
     */
    override fun getLoginTypeDetail(): SSOLoginTypeDetail {
        return SSOLoginTypeDetail.FIDO
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    /**
     * Mirrors onLoginSuccess but finishes with a null service URL.
     */
    override fun onLoginSuccessWithoutUrl() {
        loadingDialog?.dismiss()

        // 成功した場合はFIDO待ち受けの回数をリセットする
        FidoUtil.updateFidoLog(applicationContext, 0L)

        onSuccess(null)
    }

    override fun onLoginFailure(yJLoginException: YJLoginException) {
        loadingDialog?.dismiss()
        onError(yJLoginException)
    }

    override fun onLoginSuccess(serviceUrl: String) {
        loadingDialog?.dismiss()

        // 成功した場合はFIDO待ち受けの回数をリセットする
        FidoUtil.updateFidoLog(applicationContext, 0L)

        onSuccess(serviceUrl)
    }

    /**
     * FIDO登録の結果を処理する
     *
     * @param requestCode
     * @param resultCode
     * @param data [Intent]
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 100, the one used by startFidoIntentSender, is routed to onFidoResult;
        // any other code is ignored after super.
        when (requestCode) {
            100 ->
                onFidoResult(resultCode = resultCode, data = data)
        }
    }

    /**
     * [resultCode], [data]を[FidoRegisterViewModel]に渡して、ResultごとにUIを処理する
     *
     * @param resultCode
     * @param data [Intent]
     */
    private fun onFidoResult(resultCode: Int, data: Intent?) {
        Logger.debug(logTag, "The result was returned from FIDO API")
        // Reached after a restore, because viewModel is assigned only on first creation; the
        // result cannot be processed and is reported as an error.
        if (viewModel == null) {
            val exception = FidoRegisterException(FidoRegisterError.LIFECYCLE_ERROR)
            Logger.error(logTag, exception.message)
            onError(exception)
            return
        }
        viewModel?.handleFidoResult(
            yJLoginManager.clientId!!,
            LoginStatusUtil.getLoginStatus(applicationContext),
            resultCode,
            data
        )
    }

    private fun startFidoIntentSender(pendingIntent: PendingIntent) {
        // The request code must match the 100 checked in onActivityResult and passed to
        // finishActivity. No fill-in intent and zero flags are used.
        startIntentSenderForResult(
            pendingIntent.intentSender,
            100, null, 0, 0, 0
        )
    }
}
