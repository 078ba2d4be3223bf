/*
 * Shows whether this device has authentication set up for the signed-in account, and lets the user
 * register it, open the device list or open help. On first creation the screen launches
 * FidoSignActivity. The sign result then goes through one of three show methods, which set the
 * status text and the register button, record settingStatus and send a page-view log. The register
 * button launches FidoRegisterActivity, and that launch is retried after IssueRefreshTokenActivity
 * when a login is required. Coming back from the web pages offers a dialog that signs again to
 * refresh the status. Dialog answers arrive through ErrorDialogFragment.Listener keyed by request
 * code, and settingStatus and the starting login id are kept across recreation through the saved
 * state.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.yconnect.sso.device.KeyguardHelper
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.ult.UltParameter
import jp.co.weltalin.yconnect.core.ult.YConnectUlt
import jp.co.weltalin.yconnect.sdk.R
import jp.co.weltalin.yconnect.sso.fido.FidoDialogHelper
import jp.co.weltalin.yconnect.sso.fido.FidoRegisterActivity
import jp.co.weltalin.yconnect.sso.fido.FidoRegisterException
import jp.co.weltalin.yconnect.sso.fido.FidoSignActivity
import jp.co.weltalin.yconnect.sso.fido.FidoSignException
import jp.co.weltalin.yconnect.sso.PlatformChecker

/**
 * Account Management Activity
 */
class AccountManagementActivity : AppCompatActivity(R.layout.activity_account_management), ErrorDialogFragment.Listener {
    /**
     * Supplies the current id for the changed-login check and the optional notification that
     * receives view and click logs; each logging method returns early when that notification is
     * null.
     */
    private val loginManager: YJLoginManager = YJLoginManager.getInstance()

    private var initialLoginId: String? = null
    /**
     * Stays null until a sign or register result, or restored state, picks a status; it is saved
     * so the status can be redrawn after recreation without signing again.
     */
    private var settingStatus: SettingStatus? = null

    /**
     * FAILURE covers any sign failure that is neither not-available nor unregistered, and any
     * result that is not a LoginResult Failure or Success.
     */
    enum class SettingStatus {
        REGISTERED,
        UNREGISTERED,
        FAILURE
    }

    /**
     * Keeps the register button visible so the user can still start registration after the sign
     * check fails.
     */
    private fun showAuthFailed() {
        findViewById<Button>(R.id.register_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.status_text).text = "認証失敗"
        sendUltPageView("account_management_failed")
        settingStatus = SettingStatus.FAILURE
    }

    /**
     * Hides the register button, and sendUltPageView leaves the register link data out of this
     * view's log to match.
     */
    private fun showRegistered() {
        findViewById<Button>(R.id.register_button).visibility = View.GONE
        findViewById<TextView>(R.id.status_text).text = "設定済み"
        sendUltPageView("account_management_registered")
        settingStatus = SettingStatus.REGISTERED
    }

    private fun showUnregistered() {
        findViewById<Button>(R.id.register_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.status_text).text = "未設定"
        sendUltPageView("account_management_unregistered")
        settingStatus = SettingStatus.UNREGISTERED
    }

    /**
     * A positive answer returns through onPositiveClicked with SETTING_UPDATE_REQUEST_CODE and
     * runs the sign flow again; a negative answer takes no action here.
     */
    private fun showSettingUpdateDialog() {
        ErrorDialogFragment.show(
            supportFragmentManager,
            className,
            ErrorDialogFragment.ErrorDialogConfig(
                SETTING_UPDATE_REQUEST_CODE,
                "「はい」を押すと、最新の設定状態が表示されます。",
                "設定を更新しますか？",
                "はい",
                "いいえ"
            )
        )
    }

    /**
     * Only the not-available dialog closes the screen on cancel. Unlike its positive button, this
     * path does not call setChangedLoginResult first, so the caller receives RESULT_CANCELED
     * unless an earlier back key already set a result.
     */
    override fun onDialogCancelled(errorDialogFragment: ErrorDialogFragment) {
        super.onDialogCancelled(errorDialogFragment)
        if (errorDialogFragment.errorDialogConfig.requestCode == SIGN_NOT_AVAILABLE_REQUEST_CODE) {
            // 認証が利用できない場合は、画面を終了する
            finish()
        }
    }

    /**
     * Takes no action of its own for any request code; only the base handling runs.
     */
    override fun onNegativeClicked(errorDialogFragment: ErrorDialogFragment) {
        super.onNegativeClicked(errorDialogFragment)
    }

    /**
     * Codes 200, 201, 205, 206 and 207 have no branch, so their positive button runs only the base
     * handling.
     */
    override fun onPositiveClicked(errorDialogFragment: ErrorDialogFragment) {
        super.onPositiveClicked(errorDialogFragment)
        when (errorDialogFragment.errorDialogConfig.requestCode) {
            // 認証が利用できない場合の処理
            SIGN_NOT_AVAILABLE_REQUEST_CODE -> {
                // Sets the changed-login flag before finishing so the caller learns whether the
                // account switched while this screen was open.
                setChangedLoginResult()
                finish()
            }
            // 設定を更新する場合は再度認証を行う
            SETTING_UPDATE_REQUEST_CODE -> startFidoSign()
            // 認証デバイスが未設定の場合はブラウザを開く
            SIGN_NO_BIOMETRICS_REQUEST_CODE -> openAuthDeviceSettings()
        }
    }

    /**
     * Request codes 200–207 tell the Listener callbacks which dialog answered. The three
     * UltParameter values serve both the click logs and the section list of the page-view log.
     */
    companion object {
        // ダイアログ表示時のタグ
        private val className = AccountManagementActivity::class.java.simpleName

        /**
         * 汎用エラーダイアログへのリクエストコード
         */
        private const val FIDO_ERROR_DIALOG_REQUEST_CODE = 200

        /**
         * 端末非対応ダイアログへのリクエストコード
         */
        private const val FIDO_REGISTER_PLATFORM_NOT_SUPPORTED_REQUEST_CODE = 201

        /**
         * 認証が利用できない場合のダイアログへのリクエストコード
         */
        private const val SIGN_NOT_AVAILABLE_REQUEST_CODE = 202

        /**
         * 設定更新ダイアログへのリクエストコード
         */
        private const val SETTING_UPDATE_REQUEST_CODE = 203

        /**
         * 認証デバイス未設定ダイアログへのリクエストコード
         */
        private const val SIGN_NO_BIOMETRICS_REQUEST_CODE = 204

        /**
         * 登録が利用できない場合のダイアログへのリクエストコード
         */
        private const val FIDO_REGISTER_NOT_AVAILABLE_REQUEST_CODE = 205

        /**
         * 登録時タイムアウトダイアログへのリクエストコード
         */
        private const val FIDO_REGISTER_TIMED_OUT_REQUEST_CODE = 206

        /**
         * アプリ破棄時ダイアログへのリクエストコード
         */
        private const val ACTIVITY_DESTROYED_REQUEST_CODE = 207

        /**
         * 設定ボタン押下
         */
        private val registerUltData = UltParameter("contents").apply { add("register", "0") }

        /**
         * 端末リスト確認リンク押下
         */
        private val deviceListUltData = UltParameter("contents").apply { add("device_list", "0") }

        /**
         * ヘルプリンク押下
         */
        private val helpUltData = UltParameter("contents").apply { add("help", "0") }

        /**
         * Takes no extras: the screen reads the login state itself from YJLoginManager.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, AccountManagementActivity::class.java)
        }
    }

    /**
     * 認証登録結果受け取り
     */
    private fun handleFidoRegisterResult(data: Intent?) {
        // A new registration and an error flagged isAlreadyCompleted both end in the registered
        // display.
        when (val loginResult = LoginResult.fromIntent(data)) {
            is LoginResult.Success -> showRegistered()
            is LoginResult.Failure -> {

                when (val error = loginResult.error) {
                    is FidoRegisterException -> {
                        // Checked before every other flag. Registration is rerun only if the
                        // refresh-token screen returns RESULT_OK, and neither path shows a dialog
                        // or changes the status here.
                        if (error.isLoginRequired) {
                            startRefreshTokenIssue()
                            return
                        }
                        when {
                            // 端末登録済み
                            error.isAlreadyCompleted -> {
                                showRegistered()
                            }
                            // キャンセル時は何もしない
                            error.isCancel -> {
                                return
                            }
                            // その他のエラー
                            else -> {
                                // The first matching flag wins, so an error with several flags set
                                // shows only the earliest dialog. The no-biometrics dialog appears
                                // only when the keyguard is secure; otherwise such an error falls
                                // through to the timeout and destroyed checks, then to the generic
                                // dialog.
                                when {
                                    // 登録台数の上限へ到達
                                    error.isRegisteredNumberLimit -> FidoDialogHelper.showRegisteredLimitDialog(supportFragmentManager, className, FIDO_ERROR_DIALOG_REQUEST_CODE)
                                    // 利用できない
                                    error.isNotAvailable -> FidoDialogHelper.showNotAvailableDialog(supportFragmentManager, className, FIDO_REGISTER_NOT_AVAILABLE_REQUEST_CODE)
                                    // アプリ内で設定可能な生体認証がない
                                    error.isNoBiometricsPrompt && KeyguardHelper.isKeyguardSecure(applicationContext) ->
                                        FidoDialogHelper.showNoBiometricsPrompt(supportFragmentManager, className, SIGN_NO_BIOMETRICS_REQUEST_CODE)
                                    // 認証時にタイムアウトした
                                    error.isTimedOut -> FidoDialogHelper.showTimeoutDialog(supportFragmentManager, className, FIDO_REGISTER_TIMED_OUT_REQUEST_CODE)
                                    // 認証時にアプリが破棄された
                                    error.isActivityDestroyed -> FidoDialogHelper.showActivityDestroyedDialog(supportFragmentManager, className, ACTIVITY_DESTROYED_REQUEST_CODE)
                                    // その他の汎用エラー
                                    else -> FidoDialogHelper.showErrorDialog(supportFragmentManager, className, FIDO_ERROR_DIALOG_REQUEST_CODE)
                                }
                            }
                        }
                    }
                    // 汎用エラーダイアログ表示
                    else -> {
                        // Any failure that is not a FidoRegisterException gets the generic dialog
                        // and leaves the status text unchanged.
                        FidoDialogHelper.showErrorDialog(supportFragmentManager, className, FIDO_ERROR_DIALOG_REQUEST_CODE)
                    }
                }
            }
            else -> {
                FidoDialogHelper.showErrorDialog(supportFragmentManager, className, FIDO_ERROR_DIALOG_REQUEST_CODE)
            }
        }
    }

    /**
     * 認証結果受け取り
     */
    private fun handleFidoSignResult(data: Intent?) {
        // Unlike the register handler, every outcome here ends in a status display, except
        // not-available. That dialog closes the screen on either its positive button or cancel.
        when (val loginResult = LoginResult.fromIntent(data)) {
            is LoginResult.Success -> showRegistered()
            is LoginResult.Failure -> when (val error = loginResult.error) {
                is FidoSignException -> {
                    when {
                        error.isNotAvailable -> FidoDialogHelper.showNotAvailableDialog(supportFragmentManager, className, SIGN_NOT_AVAILABLE_REQUEST_CODE)
                        error.isUnregistered -> showUnregistered()
                        else -> showAuthFailed()
                    }
                }
                else -> {
                    showAuthFailed()
                }
            }
            else -> {
                showAuthFailed()
            }
        }
    }

    private fun setChangedLoginResult() {
        val currentLoginId = loginManager.getCurrentYid(applicationContext)
        // True whenever the two ids differ, including null against a value. Starting signed out
        // (null) and logging in as "abc" during the refresh-token step gives true; the same id
        // before and after gives false.
        val isChanged = initialLoginId != currentLoginId
        val intent = Intent()
        intent.putExtra("jp.co.weltalin.yconnect.EXTRA_IS_CHANGED_LOGIN_STATUS", isChanged)
        // The result code is always RESULT_OK; the boolean extra carries the actual outcome.
        setResult(RESULT_OK, intent)
    }

    /**
     * 端末登録結果受け取り
     */
    private val fidoRegisterResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleFidoRegisterResult(result.data)
        }

    /**
     * 認証結果受け取り
     */
    private val fidoSignResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleFidoSignResult(result.data)
        }

    /**
     * リフレッシュトークン取得からの復帰
     */
    private val refreshTokenResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // ログイン後に端末登録を再度実行する
                startFidoRegister()
            }
        }

    /**
     * 端末登録画面へリフレッシュトークン取得を行う画面を表示
     */
    private fun startRefreshTokenIssue() {
        // The result arrives in refreshTokenResult, which restarts registration only on RESULT_OK.
        val intent = IssueRefreshTokenActivity.createIntent(
            applicationContext,
            null,
            true,
            false,
            "login"
        )
        refreshTokenResult.launch(intent)
    }

    /**
     * ブラウザ(https://account.edit.weltalin.co.jp/authdevice)を表示
     */
    private fun openAuthDeviceSettings() {
        val intent =
            ChromeCustomTabsActivity.createIntent(application, "https://account.edit.weltalin.co.jp/authdevice")
        // Shares accountWebResult with the device-list page, so returning with RESULT_CANCELED
        // here also offers the setting update dialog.
        accountWebResult.launch(intent)
    }

    /**
     * 端末登録画面を表示
     */
    private fun startFidoRegister() {
        val intent = FidoRegisterActivity.createIntent(applicationContext, null, true)
        fidoRegisterResult.launch(intent)
    }

    /**
     * 端末認証画面を表示
     */
    private fun startFidoSign() {
        // Runs on first creation and again from the setting update dialog; each launch ends in
        // handleFidoSignResult.
        val intent = FidoSignActivity.createIntent(applicationContext, null, true)
        fidoSignResult.launch(intent)
    }

    /**
     * 設定ボタン押下
     */
    private fun onSettingButtonClick(view: View) {
        // Disabling the button first stops a quick second tap from launching registration twice.
        // The click log is sent even if the platform check below then fails.
        disableViewTemporarily(view)
        sendUltLinkData(registerUltData)

        // An unsupported device gets a dialog instead, and registration is not launched.
        if (!PlatformChecker.isSupported(applicationContext)) {
            FidoDialogHelper.showPlatformNotSupported(supportFragmentManager, className, FIDO_REGISTER_PLATFORM_NOT_SUPPORTED_REQUEST_CODE)
            return
        }

        startFidoRegister()
    }

    /**
     * 端末リスト確認リンク押下
     */
    private fun onRegisterClick(view: View) {
        disableViewTemporarily(view)
        sendUltLinkData(deviceListUltData)

        // The device-list page is gated by the same platform check as registration.
        if (!PlatformChecker.isSupported(applicationContext)) {
            FidoDialogHelper.showPlatformNotSupported(supportFragmentManager, className, FIDO_REGISTER_PLATFORM_NOT_SUPPORTED_REQUEST_CODE)
            return
        }

        // 登録状況の確認を行う画面へ遷移
        val intent = AccountManagementWebActivity.createIntent(applicationContext)
        // Only RESULT_CANCELED leads to the setting update dialog; any other result code is
        // ignored.
        accountWebResult.launch(intent)
    }

    /**
     * ヘルプリンク押下
     */
    private fun onHelpClick(view: View) {
        disableViewTemporarily(view)
        sendUltLinkData(helpUltData)

        // Started outside the activity-result flow, so coming back from help never refreshes the
        // status.
        openUrl("https://support.yahoo-net.jp/SccLogin/s/article/H000008597")
    }

    /**
     * URL遷移
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK combined with MULTIPLE_TASK starts the viewer in a new task each time instead
        // of on this screen's back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        startActivity(intent)
    }

    /**
     * ブラウザから復帰
     */
    private val accountWebResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_CANCELED) {
                showSettingUpdateDialog()
            }
        }

    private fun sendUltLinkData(linkData: UltParameter) {
        // The log is dropped silently when notification is null, and also when sec, or the slk or
        // pos of the first slkPosList entry, is null.
        if (loginManager.notification == null) return
        val sec = linkData.sec ?: return
        // Only the first entry of slkPosList is sent.
        val slk = linkData.slkPosList.first().slk ?: return
        val pos = linkData.slkPosList.first().pos ?: return
        loginManager.notification!!.sendClickLog(sec, slk, pos)
    }

    private fun sendUltPageView(ver: String) {
        if (loginManager.notification == null) return
        // The state name passed in becomes the ver argument, and hasLoginData is read again on
        // each call.
        val cf = YConnectUlt.createUltParameter("configuration", YJLoginManager.hasLoginData(this), ver, "new")
        val sec = mutableListOf<UltParameter>().apply {
            add(deviceListUltData)
            add(helpUltData)
            // 登録済みの時は、設定ボタンを表示しない
            if (ver != "account_management_registered") {
                // Leaving out the register parameter keeps the registered view's log in line with
                // the hidden button.
                add(registerUltData)
            }
        }
        loginManager.notification!!.sendViewLog(cf, sec)
    }

    /**
     * 一時的にviewを無効化(連打対策)
     */
    private fun disableViewTemporarily(view: View) {
        view.isEnabled = false
        // The no-argument Handler uses the calling thread's looper, here the main thread where
        // clicks arrive. The view is enabled again after 1000 ms even if the screen it launched is
        // still open.
        Handler().postDelayed({ enableView(view) }, 1000)
    }

    private fun enableView(view: View) {
        view.isEnabled = true
    }

    public override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Records the changed-login flag before the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // バックキーを押した場合
            setChangedLoginResult()
        }
        return super.onKeyUp(keyCode, event)
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Captured on first creation and restored after recreation. setChangedLoginResult compares
        // against this id, so a login made during registration (the refresh-token step) is
        // reported as a changed login.
        initialLoginId = if (savedInstanceState != null) savedInstanceState.getString("initial_login_id") else loginManager.getCurrentYid(applicationContext)

        // 画面再生成時の状態復元
        if (savedInstanceState != null) {
            // as? turns a missing or unexpected value into null, which redraws nothing. Because no
            // sign is restarted, a sign launched before recreation still delivers its result to
            // fidoSignResult.
            settingStatus = savedInstanceState.getSerializable("setting_status") as? SettingStatus
            when (settingStatus) {
                SettingStatus.REGISTERED -> showRegistered()
                SettingStatus.UNREGISTERED -> showUnregistered()
                SettingStatus.FAILURE -> showAuthFailed()
                else -> {}
            }
        } else {
            // Runs only on first creation; a recreated screen restores its status instead of
            // signing again.
            startFidoSign()
        }
    }

    /**
     * クリックリスナーの設定
     */
    public override fun onResume() {
        super.onResume()

        // Set on every resume; setOnClickListener replaces the previous listener, so repeated
        // resumes do not stack handlers.
        findViewById<TextView>(R.id.device_list_link).setOnClickListener { onRegisterClick(it) }
        findViewById<TextView>(R.id.help_link).setOnClickListener { onHelpClick(it) }
        findViewById<Button>(R.id.register_button).setOnClickListener { onSettingButtonClick(it) }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null status is stored as-is and read back as null, so the screen then shows no status
        // line.
        outState.putSerializable("setting_status", settingStatus)
        outState.putString("initial_login_id", initialLoginId)
    }
}
