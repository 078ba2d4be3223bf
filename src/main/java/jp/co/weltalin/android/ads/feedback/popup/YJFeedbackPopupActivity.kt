/*
 * Runs an ad feedback popup as a small state machine over three fields: login, block and enquete
 * state. showCurrentState is the single dispatcher: it dismisses any open dialog, then shows the
 * next dialog or finishes, based on the current combination of those fields. Dialog buttons change
 * one field and either redisplay at once or start a request on a new Thread. That request's
 * callback updates state and redisplays on the UI thread once the activity is resumed. The fields
 * survive recreation through the saved instance state. When the activity finally finishes,
 * onDestroy turns the last combination into a message and, for some combinations, an opt-out URL
 * for the result listener.
 */
package jp.co.weltalin.android.ads.feedback.popup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.WindowMetricsCalculator
import jp.co.weltalin.android.ads.data.FeedbackData
import kotlinx.coroutines.launch
import w7.AnswerCallback
import w7.AnswerRequest
import w7.FeedbackApiClient
import w7.LoginStatus
import w7.LoginStatusCallback
import w7.OpinionCallback
import y7.CloseListener
import y7.EnqueteListener
import y7.FeedbackListenerStore
import y7.FeedbackResultListener
import y7.PopupEventListener

internal class YJFeedbackPopupActivity : AppCompatActivity() {

    /**
     * NONE makes showCurrentState show the loading dialog and request the login status; only
     * loginStatusCallback moves it to LOGIN, NON_LOGIN or ERROR.
     */
    private var loginState = LoginState.NONE
    /**
     * Read only when loginState is LOGIN or NON_LOGIN; under NON_LOGIN any value other than NONE
     * just finishes.
     */
    private var blockState = BlockState.NONE
    private var enqueteState = EnqueteState.NONE
    /**
     * Taken from the intent and passed only to the enquete dialog; it is separate from loginState,
     * which comes from the server request.
     */
    private var isLoggedIn = false
    private var isDarkTheme = false
    /**
     * Starts as true but is overwritten once in onCreate and never recomputed afterwards.
     */
    private var isCompact = true
    /**
     * Both lateinit fields stay unset when onCreate finishes early, so onDestroy checks
     * ::listener.isInitialized before using either of them.
     */
    private lateinit var feedbackData: FeedbackData
    private lateinit var listener: FeedbackResultListener

    private lateinit var feedbackApiClient: FeedbackApiClient

    // ダイアログ
    private var loadingDialog: LoadingDialogFragment? = null
    /**
     * Each show method overwrites its field, and the references are kept after dismissal, so
     * dismissDialogs calls dismiss on every fragment ever held.
     */
    private var blockDialog: BlockDialogFragment? = null
    private var enqueteDialog: EnqueteDialogFragment? = null
    private var errorDialog: ErrorDialogFragment2? = null

    // ダイアログのボタン動作リスナー
    private val popupEventListener = object : PopupEventListener {
        // With LOGIN this leads showCurrentState to finish; onDestroy then reports the
        // temporary-hide message and opens optoutUrl.
        override fun onSettingClick() {
            blockState = BlockState.SETTING
            showCurrentState()
        }

        override fun onCancelClick() {
            blockState = BlockState.CANCEL
            showCurrentState()
        }

        // No redisplay here: the block dialog stays up until opinionCallback answers, and
        // blockState is already HIDDEN when it does.
        override fun onHideClick() {
            blockState = BlockState.HIDDEN
            Thread { feedbackApiClient.requestHide(opinionCallback) }.start()
        }

        // Under LOGIN with enquete NONE, the next display is the enquete dialog, and no request is
        // sent.
        override fun onOpinionClick() {
            blockState = BlockState.OPINION
            showCurrentState()
        }
    }

    private val enqueteListener = object : EnqueteListener {
        // The selected index goes to the server; answerCallback either finishes or sets ERROR, and
        // enqueteState remains ANSWER on success.
        override fun onAnswerClick(selected: Int) {
            enqueteState = EnqueteState.ANSWER
            Thread { feedbackApiClient.requestAnswer(AnswerRequest(selected), answerCallback) }.start()
        }

        // Finishes the popup through showCurrentState; onDestroy then opens optoutUrl for the
        // HIDDEN, OPINION and NON_LOGIN paths.
        override fun onSettingClick() {
            enqueteState = EnqueteState.SETTING
            showCurrentState()
        }

        override fun onCancelClick() {
            enqueteState = EnqueteState.CANCEL
            showCurrentState()
        }
    }

    private val closeListener = object : CloseListener {
        // Ends the popup without touching any state, so onDestroy reports whatever state the error
        // dialog was shown for.
        override fun onCloseClick() {
            finish()
        }
    }

    private val loginStatusCallback = object : LoginStatusCallback {
        // A null loginStatus fails both checks and becomes ERROR, which shows the error dialog.
        override fun onSuccess(responseCode: Int?, loginStatus: LoginStatus?) {
            loginState = if (loginStatus?.isLoggedIn() == true) {
                LoginState.LOGIN
            } else if (loginStatus?.isNotLoggedIn() == true) {
                LoginState.NON_LOGIN
            } else {
                LoginState.ERROR
            }
            // The callback runs on the request thread; the coroutine waits until the activity is
            // RESUMED, and runOnUiThread keeps the fragment work on the main thread.
            // repeatOnLifecycle reruns the block on every return to RESUMED until lifecycleScope
            // is cancelled at destruction.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread {
                        showCurrentState()
                    }
                }
            }
        }

        // The response code is ignored, so an error response is handled the same way as a
        // transport failure.
        override fun onError(responseCode: Int?) {
            loginState = LoginState.ERROR
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread {
                        showCurrentState()
                    }
                }
            }
        }

        override fun onFailure() {
            loginState = LoginState.ERROR
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread {
                        showCurrentState()
                    }
                }
            }
        }
    }

    private val opinionCallback = object : OpinionCallback {
        // blockState is still HIDDEN from the click, so under LOGIN this redisplay shows the
        // enquete dialog.
        override fun onSuccess(responseCode: Int?) {
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread {
                        showCurrentState()
                    }
                }
            }
        }

        // Under LOGIN this shows the error dialog with isHidden false, and onDestroy then reports
        // the temporary-hide message.
        override fun onError(responseCode: Int?) {
            blockState = BlockState.ERROR
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread {
                        showCurrentState()
                    }
                }
            }
        }

        override fun onFailure() {
            blockState = BlockState.ERROR
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread {
                        showCurrentState()
                    }
                }
            }
        }
    }

    private val answerCallback = object : AnswerCallback {
        // Finishes directly, leaving enqueteState as ANSWER for onDestroy to report.
        override fun onSuccess(responseCode: Int?) {
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread {
                        finish()
                    }
                }
            }
        }

        // The error dialog gets isHidden true when the answer followed a successful hide, because
        // blockState is then still HIDDEN.
        override fun onError(responseCode: Int?) {
            enqueteState = EnqueteState.ERROR
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread {
                        showCurrentState()
                    }
                }
            }
        }

        override fun onFailure() {
            enqueteState = EnqueteState.ERROR
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    runOnUiThread {
                        showCurrentState()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 表示データがない場合は終了
        val feedbackData = intent.getSerializableExtra(FEEDBACK_DATA) as? FeedbackData
        // The key is the data's hashCode as a string. For a null extra, Any?.hashCode() gives 0,
        // so the lookup still runs and the null check below ends the activity.
        val dataId = feedbackData.hashCode().toString()
        val listener = FeedbackListenerStore.getListener(dataId)
        // Both the data and a registered listener are required; without either, nothing can be
        // shown or reported.
        if (feedbackData == null || listener == null) {
            finish()
            return
        } else {
            this.feedbackData = feedbackData
            this.listener = listener
            isLoggedIn = intent.getBooleanExtra(IS_LOGIN, false)
            isDarkTheme = intent.getBooleanExtra(IS_DARK_THEME, false)
            isCompact = isCompactWindow()

            feedbackApiClient = FeedbackApiClient(this, feedbackData)
        }

        // After recreation, the restored states avoid repeating finished steps; for example, a
        // restored LOGIN means no new login request is sent. A missing or mistyped entry falls
        // back to NONE.
        if (savedInstanceState != null) {
            loginState = savedInstanceState.getSerializable(POPUP_LOGIN_STATE) as? LoginState ?: LoginState.NONE
            blockState = savedInstanceState.getSerializable(POPUP_BLOCK_STATE) as? BlockState ?: BlockState.NONE
            enqueteState = savedInstanceState.getSerializable(POPUP_ENQUETE_STATE) as? EnqueteState ?: EnqueteState.NONE
        }
        // On a fresh start all states are NONE, so this shows the loading dialog and starts the
        // login request.
        showCurrentState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(POPUP_LOGIN_STATE, loginState)
        outState.putSerializable(POPUP_BLOCK_STATE, blockState)
        outState.putSerializable(POPUP_ENQUETE_STATE, enqueteState)
    }

    /**
     * Reports only when the activity is really finishing, not when it is destroyed for recreation.
     * The initialization check skips the early finish from onCreate, where no listener was stored.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isFinishing) return
        if (!::listener.isInitialized) return

        // Example: LOGIN, HIDDEN, SETTING gives MESSAGE_HIDDEN and opens optoutUrl, while LOGIN,
        // NONE, NONE gives a null message.
        when (loginState) {
            LoginState.LOGIN -> {
                when (blockState) {
                    BlockState.HIDDEN -> {
                        when (enqueteState) {
                            EnqueteState.SETTING -> {
                                listener.onFinish(MESSAGE_HIDDEN)
                                listener.openUrl(feedbackData.optoutUrl)
                            }
                            EnqueteState.ANSWER,
                            EnqueteState.NONE,
                            EnqueteState.ERROR,
                            EnqueteState.CANCEL ->
                                listener.onFinish(MESSAGE_HIDDEN)
                        }
                    }

                    // A temporary hide is reported only if the enquete was answered, failed or led
                    // to settings; cancelling or never reaching it reports null.
                    BlockState.OPINION -> {
                        when (enqueteState) {
                            EnqueteState.ANSWER,
                            EnqueteState.ERROR ->
                                listener.onFinish(MESSAGE_TEMPORARILY_HIDDEN)
                            EnqueteState.SETTING -> {
                                listener.onFinish(MESSAGE_TEMPORARILY_HIDDEN)
                                listener.openUrl(feedbackData.optoutUrl)
                            }
                            EnqueteState.NONE,
                            EnqueteState.CANCEL ->
                                listener.onFinish(null)
                        }
                    }

                    BlockState.SETTING -> {
                        listener.onFinish(MESSAGE_TEMPORARILY_HIDDEN)
                        listener.openUrl(feedbackData.optoutUrl)
                    }

                    BlockState.NONE,
                    BlockState.CANCEL ->
                        listener.onFinish(null)

                    BlockState.ERROR ->
                        listener.onFinish(MESSAGE_TEMPORARILY_HIDDEN)
                }
            }

            // The block dialog is never shown without login, so only NONE is expected here; any
            // other value reports a temporary hide.
            LoginState.NON_LOGIN -> {
                when (blockState) {
                    BlockState.NONE ->
                        when (enqueteState) {
                            EnqueteState.ANSWER,
                            EnqueteState.ERROR ->
                                listener.onFinish(MESSAGE_TEMPORARILY_HIDDEN)
                            EnqueteState.SETTING -> {
                                listener.onFinish(MESSAGE_TEMPORARILY_HIDDEN)
                                listener.openUrl(feedbackData.optoutUrl)
                            }
                            EnqueteState.NONE,
                            EnqueteState.CANCEL ->
                                listener.onFinish(null)
                        }
                    else ->
                        listener.onFinish(MESSAGE_TEMPORARILY_HIDDEN)
                }
            }

            // ERROR reports a temporary hide. NONE means the popup closed before the login status
            // arrived, so it reports null.
            LoginState.ERROR ->
                listener.onFinish(MESSAGE_TEMPORARILY_HIDDEN)

            LoginState.NONE ->
                listener.onFinish(null)
        }
    }

    /**
     * Any pause ends the popup. Later callbacks then never reach RESUMED again, and onDestroy
     * reports the state reached so far.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    // 次に表示するダイアログを判定して、表示します。
    private fun showCurrentState() {
        dismissDialogs()
        when (loginState) {
            LoginState.LOGIN -> {
                when (blockState) {
                    BlockState.HIDDEN -> {
                        when (enqueteState) {
                            EnqueteState.ANSWER,
                            EnqueteState.SETTING,
                            EnqueteState.CANCEL ->
                                finish()
                            EnqueteState.ERROR ->
                                showErrorDialog()
                            EnqueteState.NONE ->
                                showEnqueteDialog()
                        }
                    }

                    BlockState.OPINION -> {
                        when (enqueteState) {
                            EnqueteState.ANSWER,
                            EnqueteState.SETTING,
                            EnqueteState.CANCEL ->
                                finish()
                            EnqueteState.ERROR ->
                                showErrorDialog()
                            EnqueteState.NONE ->
                                showEnqueteDialog()
                        }
                    }

                    BlockState.SETTING,
                    BlockState.CANCEL ->
                        finish()
                    BlockState.ERROR ->
                        showErrorDialog()
                    BlockState.NONE ->
                        showBlockDialog()
                }
            }

            LoginState.NON_LOGIN -> {
                when (blockState) {
                    BlockState.NONE ->
                        when (enqueteState) {
                            EnqueteState.ANSWER,
                            EnqueteState.SETTING,
                            EnqueteState.CANCEL ->
                                finish()
                            EnqueteState.ERROR ->
                                showErrorDialog()
                            EnqueteState.NONE ->
                                showEnqueteDialog()
                        }
                    else ->
                        finish()
                }
            }

            LoginState.ERROR ->
                showErrorDialog()

            // Every call made while loginState is NONE shows the loading dialog again and starts
            // another login request.
            LoginState.NONE ->
                showLoadingDialog()
        }
    }

    /**
     * Runs before every display so that at most one newly shown dialog remains on screen.
     */
    private fun dismissDialogs() {
        loadingDialog?.dismiss()
        blockDialog?.dismiss()
        enqueteDialog?.dismiss()
        errorDialog?.dismiss()
    }

    private fun showLoadingDialog() {
        loadingDialog = LoadingDialogFragment()
        loadingDialog?.show(supportFragmentManager, POPUP_LOADING_DIALOG)
        // The request runs on a plain new Thread, so it stays off the main thread;
        // loginStatusCallback brings the result back.
        Thread { feedbackApiClient.requestLoginStatus(loginStatusCallback) }.start()
    }

    private fun showBlockDialog() {
        blockDialog = BlockDialogFragment(isDarkTheme, isCompact, popupEventListener)
        blockDialog?.show(supportFragmentManager, POPUP_BLOCK_DIALOG)
    }

    private fun showEnqueteDialog() {
        enqueteDialog = EnqueteDialogFragment(
            feedbackData.enquete,
            isLoggedIn,
            isDarkTheme,
            isCompact,
            enqueteListener
        )
        enqueteDialog?.show(supportFragmentManager, POPUP_ENQUETE_DIALOG)
    }

    private fun showErrorDialog() {
        // True only when the hide request succeeded and the later answer failed; block errors
        // leave blockState as ERROR.
        val isHidden = blockState == BlockState.HIDDEN
        errorDialog = ErrorDialogFragment2(isDarkTheme, isHidden, isCompact, closeListener)
        errorDialog?.show(supportFragmentManager, POPUP_ERROR_DIALOG)
    }

    /** 現在のウィンドウサイズからコンパクトかどうか判別します。
     * @return ウィンドウがコンパクトの場合`true`、そうでない場合`false`を返します。
     */
    private fun isCompactWindow(): Boolean {
        // ウィンドウの計量値を計算する
        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)

        // 計量値からAssistTabを取得する
        val currentWindowAssistTab = run {
            // Pixel bounds are divided by density to get dp. For example, 1080 px at density 2.75
            // is about 392.7 dp, below 600, so the width is COMPACT.
            val density = resources.displayMetrics.density
            val widthDp = metrics.bounds.width() / density
            val widthAssistTab = when {
                widthDp < MIN_WIDTH_AS_DP -> AssistTab.COMPACT
                widthDp < MIN_WIDTH_MD_DP -> AssistTab.MEDIUM
                else -> AssistTab.EXPANDED
            }

            val heightDp = metrics.bounds.height() / density
            val heightAssistTab = when {
                heightDp < MIN_HEIGHT_AS_DP -> AssistTab.COMPACT
                heightDp < MIN_HEIGHT_MD_DP -> AssistTab.MEDIUM
                else -> AssistTab.EXPANDED
            }
            widthAssistTab to heightAssistTab
        }

        // A compact height alone is enough; MEDIUM and EXPANDED are computed but not told apart in
        // the result.
        return currentWindowAssistTab.first == AssistTab.COMPACT
                || currentWindowAssistTab.second == AssistTab.COMPACT
    }

    companion object {
        /**
         * Intent extra keys; the starting caller must use the same strings, and the keys are
         * private to this class.
         */
        private const val FEEDBACK_DATA = "FEEDBACK_DATA"
        private const val IS_LOGIN = "IS_LOGIN"
        private const val IS_DARK_THEME = "IS_DARK_THEME"

        /**
         * Fragment tags passed to show on supportFragmentManager.
         */
        private const val POPUP_LOADING_DIALOG = "POPUP_LOADING_DIALOG"
        private const val POPUP_ENQUETE_DIALOG = "POPUP_ENQUETE_DIALOG"
        private const val POPUP_BLOCK_DIALOG = "POPUP_BLOCK_DIALOG"
        private const val POPUP_ERROR_DIALOG = "POPUP_ERROR_DIALOG"

        /**
         * Bundle keys for the three states written in onSaveInstanceState and read back in
         * onCreate.
         */
        private const val POPUP_LOGIN_STATE = "POPUP_LOGIN_STATE"
        private const val POPUP_BLOCK_STATE = "POPUP_BLOCK_STATE"
        private const val POPUP_ENQUETE_STATE = "POPUP_ENQUETE_STATE"

        /**
         * Passed to listener.onFinish; MESSAGE_HIDDEN is used only after a successful hide under
         * LOGIN.
         */
        private const val MESSAGE_HIDDEN = "広告を非表示にしました"
        private const val MESSAGE_TEMPORARILY_HIDDEN = "広告を一時的に非表示にしました"

        /**
         * Width below 600 dp is COMPACT and below 840 dp is MEDIUM; height below 480 dp is COMPACT
         * and below 900 dp is MEDIUM.
         */
        private const val MIN_WIDTH_AS_DP = 600f
        private const val MIN_WIDTH_MD_DP = 840f
        private const val MIN_HEIGHT_AS_DP = 480f
        private const val MIN_HEIGHT_MD_DP = 900f
    }
}
