/*
 * Hosts the FIDO promotion flow: it shows a start fragment, reacts to registration results, and
 * swaps in a completion fragment once registration succeeds or is found to be already done. When
 * registration reports that login is required, a token-issuing activity runs first, and on success
 * registration is relaunched with the same service_url extra. An already-registered error asks the
 * view model for a service URL, and the LiveData observer set in onPostCreate shows completion or
 * an error dialog. serviceUrl, loginManager and viewModel are filled in onPostCreate, so the
 * result handlers rely on it having run.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.LoginStatusUtil
import jp.co.weltalin.yconnect.data.util.StateUtil
import jp.co.weltalin.yconnect.sdk.R
import jp.co.weltalin.yconnect.sso.IssueRefreshTokenActivity
import jp.co.weltalin.yconnect.sso.LoginResult
import jp.co.weltalin.yconnect.common.livedata.Observer
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.core.util.TimeUtil

class FidoPromotionActivity : AppCompatActivity(R.layout.activity_fido_promotion) {
    /**
     * Read from the "service_url" extra in onPostCreate; null when the extra is absent.
     */
    private var serviceUrl: String? = null
    /**
     * Assigned in onPostCreate and dereferenced with !! in the already-registered branch, so that
     * branch must not run before onPostCreate.
     */
    private var loginManager: YJLoginManager? = null
    private var viewModel: FidoPromotionViewModel? = null

    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the result API requires; it is public, so code outside this class can launch registration
     * through it and have results routed to handleRegisterResult.
     */
    val registerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleRegisterResult(result.data)
        }

    /**
     * Its result goes to handleIssueTokenResult, which relaunches registration after a successful
     * login.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleIssueTokenResult(result.resultCode, result.data)
        }

    /**
     * A missing result or a failure whose error is not a FidoRegisterException shows the generic
     * error dialog; only FidoRegisterException failures get per-case handling.
     */
    private fun handleRegisterResult(data: Intent?) {
        when (val result = LoginResult.fromIntent(data)) {
            null -> {
                FidoDialogHelper.showErrorDialog(supportFragmentManager, className, 200)
            }

            is LoginResult.Success -> {
                showCompletionFragment(result.serviceUrl)
            }

            is LoginResult.Failure -> {
                when (val error = result.error) {
                    is FidoRegisterException -> {
                        handleRegisterError(error)
                    }

                    else -> {
                        FidoDialogHelper.showErrorDialog(supportFragmentManager, className, 200)
                    }
                }
            }
        }
    }

    private fun handleIssueTokenResult(resultCode: Int, data: Intent?) {
        // Any non-OK result, such as the user backing out of login, ends here with no dialog and
        // no retry.
        if (resultCode != RESULT_OK) return
        when (val result = LoginResult.fromIntent(data)) {
            null -> {
                FidoDialogHelper.showErrorDialog(supportFragmentManager, className, 200)
            }

            is LoginResult.Success -> {
                // login成功したのでFIDO登録の処理へ戻る
                val intent = FidoRegisterActivity.createIntent(
                    applicationContext,
                    intent.getStringExtra("service_url"),
                    true
                )
                // Retries registration, so its outcome comes back through handleRegisterResult
                // again.
                registerLauncher.launch(intent)
            }

            is LoginResult.Failure -> {
                FidoDialogHelper.showErrorDialog(supportFragmentManager, className, 200)
            }
        }
    }

    private fun handleRegisterError(error: FidoRegisterException) {
        // Branches are tested in order and only the first true flag is acted on, so an error with
        // several flags set takes the earliest matching branch.
        when {
            error.isAlreadyCompleted -> {
                // 既に登録済みの場合
                error.session?.let {
                    viewModel!!.fetchServiceUrl(
                        it,
                        StateUtil.getState(),
                        loginManager!!.getCustomUriScheme()!!,
                        LoginStatusUtil.getLoginStatus(this),
                    )
                }
            }

            error.isLoginRequired -> {
                // ログインが必要な場合は、ログインを行う
                val loginIntent = IssueRefreshTokenActivity.createIntent(
                    applicationContext,
                    intent.getStringExtra("service_url"),
                    true,
                    false,
                    "login"
                )
                loginLauncher.launch(loginIntent)
            }

            // Cancellation leaves the screen as it is and shows nothing.
            error.isCancel -> {
                // レスポンス不要
            }

            error.isRegisteredNumberLimit -> {
                // 登録可能数が上限に達している場合
                FidoDialogHelper.showRegisteredLimitDialog(supportFragmentManager, className, 200)
            }

            error.isNotAvailable -> {
                // 本アプリでFIDOが使用可能かどうか
                FidoDialogHelper.showNotAvailableDialog(supportFragmentManager, className, 201)
            }

            error.isTimedOut -> {
                // 処理タイムアウト
                FidoDialogHelper.showTimeoutDialog(supportFragmentManager, className, 202)
            }

            error.isActivityDestroyed -> {
                // アプリが終了する場合
                FidoDialogHelper.showActivityDestroyedDialog(supportFragmentManager, className, 203)
            }

            else -> {
                FidoDialogHelper.showErrorDialog(supportFragmentManager, className, 200)
            }
        }
    }

    private fun showCompletionFragment(serviceUrl: String?) {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.fido_promotion_container, FidoPromotionCompletionFragment.newInstance(serviceUrl))
            .commit()
    }

    private fun showStartFragment(serviceUrl: String?) {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.fido_promotion_container, FidoPromotionStartFragment.newInstance(serviceUrl))
            .commit()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        this.serviceUrl = intent.getStringExtra("service_url")
        this.loginManager = YJLoginManager.getInstance()

        this.viewModel = ViewModelProvider(this)[FidoPromotionViewModel::class.java]
        // Success shows the completion fragment with the fetched URL, Failure shows the generic
        // error dialog, and any other Resource state is ignored.
        viewModel!!.serviceUrl.observe(
            this,
            Observer { resource ->
                when (resource) {
                    is Resource.Success -> {
                        showCompletionFragment(resource.data)
                    }

                    is Resource.Failure -> {
                        FidoDialogHelper.showErrorDialog(supportFragmentManager, className, 200)
                    }

                    else -> {}
                }
            }
        )

        // FIDO関連の設定情報を再取得する
        FidoUtil.updateFidoLog(applicationContext, lastPromotionTime = TimeUtil.getCurrentTime())

        // replace discards whatever fragment is in the container, so each onPostCreate puts the
        // start fragment back.
        showStartFragment(serviceUrl)
    }

    companion object {
        /**
         * Passed to every FidoDialogHelper call in this activity together with the numeric code of
         * that dialog.
         */
        private val className = FidoPromotionActivity::class.java.simpleName

        /**
         * インテントの生成。
         * @param context コンテキスト
         * @param serviceUrl リダイレクト先のURL。null可。
         * @return fidoPromotionActivityのインテント
         */
        @JvmStatic
        fun createIntent(context: Context, serviceUrl: String?): Intent {
            // The URL is stored under "service_url", the key that onPostCreate and both relaunch
            // paths read back; a null URL is stored as a null extra.
            val intent = Intent(context, FidoPromotionActivity::class.java)
            intent.putExtra("service_url", serviceUrl)

            return intent
        }
    }
}
