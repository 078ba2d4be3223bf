/*
 * Runs an ad feedback popup as a chain of dialogs: check login status, then for logged-in users a
 * block dialog, then a questionnaire (enquete), with an error dialog if a step fails. Three enum
 * fields (loginState, blockState, enqueteState) hold all progress, and showDialogForState maps
 * their combination to the single dialog to show or to finish(). User listeners change one state
 * field and redraw at once, or start an API call on a background thread. Each API callback updates
 * state and redraws once the activity is resumed. On a finishing destroy, the final state
 * combination picks the message and report sent to the FeedbackListener.
 */
package jp.co.weltalin.android.ads.feedback

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.WindowMetricsCalculator
import jp.co.weltalin.android.ads.feedback.listener.BlockPopupCallback
import jp.co.weltalin.android.ads.feedback.listener.CloseCallback
import jp.co.weltalin.android.ads.feedback.listener.EnqueteAnswerCallback
import jp.co.weltalin.android.ads.feedback.listener.FeedbackListener
import jp.co.weltalin.android.ads.feedback.listener.FeedbackRepository
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.feedback.api.ApiCallback
import jp.co.weltalin.android.ads.feedback.api.FeedbackApiClient
import jp.co.weltalin.android.ads.feedback.api.FeedbackRequest
import jp.co.weltalin.android.ads.feedback.api.LoginStatus
import jp.co.weltalin.android.ads.feedback.api.LoginStatusCallback
import jp.co.weltalin.android.ads.feedback.api.ResultApiCallback
import kotlinx.coroutines.launch
import java.io.Serializable

/**
 * Each instance serves one popup; the three state fields are saved and restored across recreation,
 * so a rotated popup reopens the same step.
 */
class YJFeedbackPopupActivity : AppCompatActivity() {

    /** フィードバックデータ. */
    private lateinit var feedbackData: FeedbackData

    /** フィードバックのリスナー. */
    private lateinit var listener: FeedbackListener

    /** ログインの状態. */
    private var isLogin = false

    /** ポップアップのUIのダークモード対応の状態. */
    private var isDarkTheme = false

    /** ポップアップのUIの縦横サイズの状態. */
    private var isCompact = true

    /** フィードバックAPIの通信クライアント. */
    private lateinit var feedbackApiClient: FeedbackApiClient

    /** インターネット通信_ログイン状態確認のローディング画面用のダイアログ. */
    private var loadingDialog: LoadingDialog? = null

    /** ブロックのダイアログ. */
    private var blockDialog: BlockDialog? = null

    /** アンケートのダイアログ. */
    private var enqueteDialog: EnqueteDialog? = null

    /** エラーのダイアログ. */
    private var errorDialog: ErrorDialog? = null

    /**
     * Created once per activity instance and handed to every dialog built, so a re-shown dialog
     * reports back through the same object.
     */
    private val blockListener = BlockPopupListener()
    private val enqueteListener = EnqueteListener()
    private val closeListener = CloseListener()

    /** ログイン状態. */
    private var loginState = LoginState.NONE

    /** ブロックAPI実行状態. */
    private var blockState = BlockState.NONE

    /** アンケートAPI実行状態. */
    private var enqueteState = EnqueteState.NONE

    // コールバック
    private val errorListener = LoginStatusListener()
    /**
     * These callback objects are passed to FeedbackApiClient through the companion helpers; they
     * write the state fields and then redraw through refreshView.
     */
    private val resultListener = ResultCallback()
    private val apiListener = ApiResultListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // インテントで渡されたデータを取得
        val data = intent.getSerializableExtra("FEEDBACK_DATA") as? FeedbackData
        // The repository entry is keyed by the FeedbackData hash as a string; a missing extra
        // yields the key "0", and the null check below ends the activity anyway.
        val id = (data?.hashCode() ?: 0).toString()
        val repository = FeedbackRepository.find(id)
        // Without data or a registered listener the popup cannot report anything, so it closes
        // before any lateinit field is assigned; onDestroy depends on that.
        if (data == null || repository == null) {
            finish()
            return
        }
        feedbackData = data
        listener = repository
        isLogin = intent.getBooleanExtra("IS_LOGIN", false)
        isDarkTheme = intent.getBooleanExtra("IS_DARK_THEME", false)
        // Measured once at creation; a resize that recreates the activity measures again.
        isCompact = isCompactWindow()

        // フィードバックAPIクライアントを生成
        feedbackApiClient = FeedbackApiClient(this, feedbackData)

        // 前回時のパラメータがあれば復元
        if (savedInstanceState != null) {
            // A missing or unreadable saved value falls back to NONE, which restarts that step
            // rather than crashing.
            loginState =
                (savedInstanceState.getSerializable("POPUP_LOGIN_STATE") as? LoginState)
                    ?: LoginState.NONE
            blockState =
                (savedInstanceState.getSerializable("POPUP_BLOCK_STATE") as? BlockState)
                    ?: BlockState.NONE
            enqueteState =
                (savedInstanceState.getSerializable("POPUP_ENQUETE_STATE") as? EnqueteState)
                    ?: EnqueteState.NONE
        }

        // 状態に応じたダイアログを表示
        showDialogForState()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Callbacks fire only on a real finish, not on a configuration-change destroy. They are
        // also skipped when onCreate returned early and listener was never set.
        if (!this.isFinishing) {
            return
        }

        // イニシャライズされていなければ処理中止
        if (!this::listener.isInitialized) {
            return
        }

        // リスナーのコールバックを実行
        when (loginState) {
            // The login check never finished, so nothing was hidden and no message is shown.
            LoginState.NONE -> listener.onMessage(null)
            // Non-logged-in users skip the block dialog, so here only the questionnaire outcome
            // matters. Once it was shown (any outcome except NONE), the ad counts as temporarily
            // hidden. An enquete error still reports the temporary message.
            LoginState.NON_LOGIN -> when (blockState) {
                BlockState.NONE -> when (enqueteState) {
                    EnqueteState.NONE -> listener.onMessage(null)
                    EnqueteState.CANCEL -> listener.onMessage(null)
                    EnqueteState.ERROR -> listener.onMessage("広告を一時的に非表示にしました")
                    EnqueteState.ANSWER -> listener.onMessage("広告を一時的に非表示にしました")
                    EnqueteState.SETTING -> {
                        listener.onMessage("広告を一時的に非表示にしました")
                        // SETTING additionally hands the opt-out URL to the listener after the
                        // message, so the caller can open it.
                        listener.onReport(feedbackData.optoutUrl)
                    }
                    else -> {}
                }
                else -> listener.onMessage("広告を一時的に非表示にしました")
            }
            // For logged-in users, NONE and CANCEL mean the user left before choosing, so no
            // message is sent.
            LoginState.LOGIN -> when (blockState) {
                BlockState.NONE -> listener.onMessage(null)
                BlockState.CANCEL -> listener.onMessage(null)
                BlockState.OPINION -> when (enqueteState) {
                    EnqueteState.NONE -> listener.onMessage(null)
                    EnqueteState.CANCEL -> listener.onMessage(null)
                    EnqueteState.ERROR -> listener.onMessage("広告を一時的に非表示にしました")
                    EnqueteState.ANSWER -> listener.onMessage("広告を一時的に非表示にしました")
                    EnqueteState.SETTING -> {
                        listener.onMessage("広告を一時的に非表示にしました")
                        listener.onReport(feedbackData.optoutUrl)
                    }
                    else -> {}
                }
                // HIDDEN is the only state that reports the permanent-hide message, whatever
                // happened in the questionnaire, because the block API had been called.
                BlockState.HIDDEN -> when (enqueteState) {
                    EnqueteState.NONE -> listener.onMessage("広告を非表示にしました")
                    EnqueteState.CANCEL -> listener.onMessage("広告を非表示にしました")
                    EnqueteState.ERROR -> listener.onMessage("広告を非表示にしました")
                    EnqueteState.ANSWER -> listener.onMessage("広告を非表示にしました")
                    EnqueteState.SETTING -> {
                        listener.onMessage("広告を非表示にしました")
                        listener.onReport(feedbackData.optoutUrl)
                    }
                    else -> {}
                }
                BlockState.ERROR -> listener.onMessage("広告を一時的に非表示にしました")
                BlockState.SETTING -> {
                    listener.onMessage("広告を一時的に非表示にしました")
                    listener.onReport(feedbackData.optoutUrl)
                }
                else -> {}
            }
            // A failed login check still reports the temporary-hide message.
            LoginState.ERROR -> listener.onMessage("広告を一時的に非表示にしました")
        }
    }

    override fun onPause() {
        super.onPause()

        // Leaving the foreground ends the popup, so the onDestroy callbacks run with whatever
        // state was reached.
        finish()
    }

    /**
     * Only the three state enums are saved; dialogs and listeners are rebuilt from them in
     * onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // 現在のパラメータを保存
        outState.putSerializable("POPUP_LOGIN_STATE", loginState)
        outState.putSerializable("POPUP_BLOCK_STATE", blockState)
        outState.putSerializable("POPUP_ENQUETE_STATE", enqueteState)
    }

    /**
     * パラメータの状態に応じて表示するダイアログを決める.
     */
    private fun showDialogForState() {
        // すでに表示しているダイアログを全て終了
        dismissDialogs()

        // パラメータの状態に応じたダイアログを表示
        when (loginState) {
            // NONE means no login result yet, including after a recreation, so the status request
            // is sent again.
            LoginState.NONE -> showLoadingDialog()
            // For NON_LOGIN, blockState is expected to stay NONE; any other value closes the
            // popup.
            LoginState.NON_LOGIN -> when (blockState) {
                BlockState.NONE -> when (enqueteState) {
                    EnqueteState.NONE -> showEnqueteDialog()
                    EnqueteState.CANCEL -> finish()
                    EnqueteState.ERROR -> showErrorDialog()
                    EnqueteState.ANSWER -> finish()
                    EnqueteState.SETTING -> finish()
                    else -> {}
                }
                else -> finish()
            }
            // LOGIN starts at the block dialog; CANCEL and SETTING end the flow without a
            // questionnaire.
            LoginState.LOGIN -> when (blockState) {
                BlockState.NONE -> showBlockDialog()
                BlockState.CANCEL -> finish()
                BlockState.ERROR -> showErrorDialog()
                // OPINION and HIDDEN both lead to the same questionnaire. HIDDEN reaches it only
                // after the block API succeeded, because onHidden does not redraw.
                BlockState.OPINION -> when (enqueteState) {
                    EnqueteState.NONE -> showEnqueteDialog()
                    EnqueteState.CANCEL -> finish()
                    EnqueteState.ERROR -> showErrorDialog()
                    EnqueteState.ANSWER -> finish()
                    EnqueteState.SETTING -> finish()
                    else -> {}
                }
                BlockState.HIDDEN -> when (enqueteState) {
                    EnqueteState.NONE -> showEnqueteDialog()
                    EnqueteState.CANCEL -> finish()
                    EnqueteState.ERROR -> showErrorDialog()
                    EnqueteState.ANSWER -> finish()
                    EnqueteState.SETTING -> finish()
                    else -> {}
                }
                BlockState.SETTING -> finish()
            }
            // A failed login check shows the error dialog, whose close button finishes the
            // activity.
            LoginState.ERROR -> showErrorDialog()
        }
    }

    /**
     * 現在のウィンドウの幅または高さがCOMPACTであるかを返す.
     */
    fun isCompactWindow(): Boolean {
        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
        // Pixels are converted to dp so the thresholds do not depend on screen density. Example:
        // 1080 px wide at density 2.625 is about 411 dp, which is COMPACT.
        val widthDp = metrics.bounds.width() / resources.displayMetrics.density
        val width = when {
            widthDp < 600f -> WindowSizeClass.COMPACT
            widthDp < 840f -> WindowSizeClass.MEDIUM
            else -> WindowSizeClass.EXPANDED
        }
        // Height uses lower thresholds than width. Example: 2340 px at density 2.625 is about 891
        // dp, which is MEDIUM.
        val heightDp = metrics.bounds.height() / resources.displayMetrics.density
        val height = when {
            heightDp < 480f -> WindowSizeClass.COMPACT
            heightDp < 900f -> WindowSizeClass.MEDIUM
            else -> WindowSizeClass.EXPANDED
        }
        // Either dimension being COMPACT is enough. The 411×891 dp phone gives true, while an
        // 800×1280 dp tablet gives MEDIUM and EXPANDED and so false.
        return (width == WindowSizeClass.COMPACT) || (height == WindowSizeClass.COMPACT)
    }

    /**
     * 開いている全てのダイアログを閉じる.
     */
    private fun dismissDialogs() {
        // Called before every transition so that at most one popup dialog is on screen; stale
        // references may point to already dismissed dialogs.
        loadingDialog?.dismiss()
        // The loading dialog restored after a recreation is held by no field.
        (supportFragmentManager.findFragmentByTag("POPUP_LOADING_DIALOG") as? LoadingDialog)?.dismissAllowingStateLoss()
        blockDialog?.dismiss()
        enqueteDialog?.dismiss()
        errorDialog?.dismiss()
    }

    /**
     * ブロックポップアップを表示
     */
    private fun showBlockDialog() {
        // The field is overwritten on each show, so dismissDialogs reaches only the latest
        // instance of each dialog.
        blockDialog = BlockDialog(isDarkTheme, isCompact, blockListener).also {
            it.show(supportFragmentManager, "POPUP_BLOCK_DIALOG")
        }
    }

    /**
     * アンケートダイアログを表示
     */
    private fun showEnqueteDialog() {
        enqueteDialog =
            EnqueteDialog(feedbackData.enquete, isLogin, isDarkTheme, isCompact, enqueteListener).also {
                it.show(supportFragmentManager, "POPUP_ENQUETE_DIALOG")
            }
    }

    /**
     * エラーダイアログを表示
     */
    private fun showErrorDialog() {
        // The second argument tells the error dialog whether the block step had already succeeded;
        // it is true only for a questionnaire failure after HIDDEN.
        errorDialog = ErrorDialog(isDarkTheme, blockState == BlockState.HIDDEN, isCompact, closeListener).also {
            it.show(supportFragmentManager, "POPUP_ERROR_DIALOG")
        }
    }

    /**
     * ログイン状態確認のローディングダイアログを表示
     */
    private fun showLoadingDialog() {
        loadingDialog = LoadingDialog().also {
            it.show(supportFragmentManager, "POPUP_LOADING_DIALOG")
        }
        // The network call runs off the main thread; its result comes back through errorListener,
        // which redraws on the UI thread.
        Thread { fetchLoginStatus(this) }.start()
    }

    // ユーザーアクション時のリスナー

    /**
     * ブロックダイアログの操作を受け取るリスナー.
     */
    private inner class BlockPopupListener : BlockPopupCallback {
        override fun onCancel() {
            blockState = BlockState.CANCEL
            showDialogForState()
        }

        override fun onSetting() {
            blockState = BlockState.SETTING
            showDialogForState()
        }

        override fun onOpinion() {
            blockState = BlockState.OPINION
            showDialogForState()
        }

        /**
         * No redraw here, so the block dialog stays until the block API reports back. blockState
         * is then left HIDDEN on success or switched to ERROR on failure.
         */
        override fun onHidden() {
            blockState = BlockState.HIDDEN
            val activity = this@YJFeedbackPopupActivity
            Thread { submitBlockFeedback(activity) }.start()
        }
    }

    /**
     * アンケート回答時のコールバックを受け取るリスナー.
     */
    private inner class EnqueteListener : EnqueteAnswerCallback {
        override fun onCancel() {
            enqueteState = EnqueteState.CANCEL
            showDialogForState()
        }

        override fun onSetting() {
            enqueteState = EnqueteState.SETTING
            showDialogForState()
        }

        /**
         * The answer index is sent as a FeedbackRequest. On success the popup finishes directly
         * without a redraw, and on failure the state becomes ERROR and the error dialog shows.
         */
        override fun onAnswer(index: Int) {
            enqueteState = EnqueteState.ANSWER
            val activity = this@YJFeedbackPopupActivity
            Thread { submitAnswer(activity, index) }.start()
        }
    }

    /**
     * エラーダイアログを閉じる際に呼び出すコールバックを受け取るリスナー.
     */
    private inner class CloseListener : CloseCallback {
        override fun onClose() {
            finish()
        }
    }

    // APIレスポンス時の通信結果を受け取るコールバック

    /**
     * ログイン状態確認時のコールバック.
     */
    private inner class LoginStatusListener : LoginStatusCallback {
        /**
         * isLogin takes precedence over isNonLogin. A status with neither flag true, like a null
         * status, is treated as an error.
         */
        override fun onSuccess(code: Int?, status: LoginStatus?) {
            val activity = this@YJFeedbackPopupActivity
            if (status == null) {
                loginState = LoginState.ERROR
            } else {
                if (status.isLogin == true) {
                    loginState = LoginState.LOGIN
                } else if (status.isNonLogin == true) {
                    loginState = LoginState.NON_LOGIN
                } else {
                    loginState = LoginState.ERROR
                }
            }
            if (status == null) {
                loginState = LoginState.ERROR
            }
            // repeatOnLifecycle runs the block each time the activity reaches RESUMED. The dialog
            // change therefore waits until the activity is in the foreground, and runOnUiThread
            // keeps fragment transactions on the main thread.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread { refreshView(activity) }
                }
            }
        }

        override fun onError(code: Int?) {
            loginState = LoginState.ERROR
            val activity = this@YJFeedbackPopupActivity
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread { refreshView(activity) }
                }
            }
        }

        override fun onError() {
            loginState = LoginState.ERROR
            val activity = this@YJFeedbackPopupActivity
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread { refreshView(activity) }
                }
            }
        }
    }

    /**
     * ブロックAPI実行時のコールバック.
     */
    private inner class ResultCallback : ResultApiCallback {
        /**
         * blockState is already HIDDEN from onHidden, so the redraw moves on to the questionnaire.
         */
        override fun onSuccess(code: Int?) {
            val activity = this@YJFeedbackPopupActivity
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread { refreshView(activity) }
                }
            }
        }

        /**
         * Cancellation and errors are treated alike: blockState ERROR shows the error dialog, and
         * onDestroy reports the temporary-hide message.
         */
        override fun onCancel() {
            blockState = BlockState.ERROR
            val activity = this@YJFeedbackPopupActivity
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread { refreshView(activity) }
                }
            }
        }

        override fun onError(code: Int?) {
            blockState = BlockState.ERROR
            val activity = this@YJFeedbackPopupActivity
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread { refreshView(activity) }
                }
            }
        }
    }

    /**
     * アンケートAPI実行時のコールバック.
     */
    private inner class ApiResultListener : ApiCallback {
        /**
         * enqueteState was already set to ANSWER in onAnswer, so finishing now leads onDestroy to
         * the message for that state.
         */
        override fun onSuccess(code: Int?) {
            val activity = this@YJFeedbackPopupActivity
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread { activity.finish() }
                }
            }
        }

        override fun onCancel() {
            // ERROR overrides ANSWER, so the redraw shows the error dialog instead of finishing.
            enqueteState = EnqueteState.ERROR
            val activity = this@YJFeedbackPopupActivity
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread { refreshView(activity) }
                }
            }
        }

        override fun onError(code: Int?) {
            enqueteState = EnqueteState.ERROR
            val activity = this@YJFeedbackPopupActivity
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread { refreshView(activity) }
                }
            }
        }
    }

    /**
     * The helpers take the activity explicitly; the background threads call them with the instance
     * captured when the thread was started.
     */
    companion object {

        /**
         * ログイン状態を確認するAPIを実行.
         */
        private fun fetchLoginStatus(activity: YJFeedbackPopupActivity) {
            // Runs on the thread started by showLoadingDialog; the result arrives in
            // errorListener.
            activity.feedbackApiClient.checkLoginStatus(activity.errorListener)
        }

        /**
         * ブロックのAPIコールバックの実装を返す.
         */
        private fun getResultListener(activity: YJFeedbackPopupActivity): ResultCallback {
            return activity.resultListener
        }

        /**
         * アンケートのAPIコールバックの実装を返す.
         */
        private fun getApiListener(activity: YJFeedbackPopupActivity): ApiResultListener {
            return activity.apiListener
        }

        /**
         * 状態を結果を元にViewをリフレッシュ.
         */
        private fun refreshView(activity: YJFeedbackPopupActivity) {
            activity.showDialogForState()
        }

        /**
         * ブロックAPIを実行.
         */
        private fun submitBlockFeedback(activity: YJFeedbackPopupActivity) {
            // Uses the activity's single resultListener, so each block attempt reports into the
            // same blockState field.
            activity.feedbackApiClient.submitBlock(getResultListener(activity))
        }

        /**
         * アンケート回答APIを実行.
         */
        private fun submitAnswer(activity: YJFeedbackPopupActivity, answer: Int) {
            // The chosen questionnaire index is the only request content; the client was already
            // built from feedbackData in onCreate.
            activity.feedbackApiClient.submitAnswer(
                FeedbackRequest(answer), getApiListener(activity)
            )
        }
    }
}
