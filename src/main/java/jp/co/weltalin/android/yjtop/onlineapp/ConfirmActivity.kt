/*
 * Shows the confirmation step of an online application before it is submitted, using the
 * OnlineApplication passed in the intent. onCreate reads that input, binds the screen module,
 * builds the presenter and fills the views, in that order. Lifecycle events, clicks and state
 * saving are forwarded to the presenter, which calls back through the ConfirmView methods to show
 * progress, error dialogs or browser pages, or to move on to CompleteActivity. Each error dialog
 * carries a tag, and the dialog callbacks hand that tag back to the presenter so it can tell which
 * error was answered.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationReference
import jp.co.weltalin.android.yjtop.databinding.ConfirmBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.OnlineAppConfirmScreen

class ConfirmActivity : BaseActivity(),
        ConfirmView,
        ErrorDialogFragment.ErrorActionListener,
        ScreenProvider<OnlineAppConfirmScreen> {
    companion object {
        @JvmStatic
        fun createIntent(activity: Activity, input: OnlineApplication): Intent {
            return Intent(activity, ConfirmActivity::class.java).apply {
                putExtra(KEY_INPUT, input)
            }
        }

        private const val KEY_INPUT = "input"

        /**
         * Each tag names the dialog in the fragment manager and is also given to the dialog, which
         * reports it back in the ErrorActionListener callbacks. The SUBMIT and COMPLETION pairs
         * are chosen by the submitted flag.
         */
        private const val TAG_SUBMIT_PROGRESS = "submit"
        private const val TAG_OFFLINE = "error_offline"
        private const val TAG_RETRYABLE = "error_retryable"
        private const val TAG_MAINTENANCE_SUBMIT = "error_maintenance_submit"
        private const val TAG_MAINTENANCE_COMPLETION = "error_maintenance_completion"
        private const val TAG_UNKNOWN_SUBMIT = "error_unknown_submit"
        private const val TAG_UNKNOWN_COMPLETION = "error_unknown_completion"
    }

    private val binding by lazy { ConfirmBinding.inflate(layoutInflater) }

    lateinit var input: OnlineApplication

    /**
     * The module of this screen is bound in onCreate and later supplies the value getScreen
     * returns.
     */
    private var screen: ConfirmScreen = DefaultConfirmScreen()

    lateinit var presenter: ConfirmContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity cannot run without an input, so it fails at once rather than later on a
        // lateinit access.
        input = intent.getSerializableExtra(KEY_INPUT) as? OnlineApplication ?: throw IllegalStateException()

        screen.module().bind(this)

        // savedInstanceState is null on first launch; after re-creation it holds what
        // presenter.saveState wrote.
        presenter = screen.createPresenter(this, input, savedInstanceState)

        setupViews()

        // Reads input, so it must come after input is assigned above.
        showProcedureInfo()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onSaveInstanceState(states: Bundle) {
        super.onSaveInstanceState(states)
        presenter.saveState(states)
    }

    /**
     * System back, the toolbar home button and the back button all track the click and then finish
     * the activity.
     */
    override fun onBackPressed() {
        presenter.trackBackClick()
        goBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                presenter.trackBackClick()
                goBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupViews() {
        setContentView(binding.root)

        setupToolbar(binding.toolbar, true)

        // The presenter both tracks and starts the submission, then drives progress and results
        // through the view callbacks below.
        with(binding.submitButton) {
            setOnClickListener {
                presenter.trackSubmitClick()
                presenter.submit()
            }
        }

        with(binding.backButton) {
            setOnClickListener {
                presenter.trackBackClick()
                goBack()
            }
        }

        // Highlights the current step in the step indicator with a colour and a bold label.
        with(binding.steps) {
            currentStepIndicator.setBackgroundColor(ContextCompat.getColor(this@ConfirmActivity, R.color.online_application_step_current))
            currentStepLabel.setBackgroundColor(ContextCompat.getColor(this@ConfirmActivity, R.color.online_application_step_current))
            currentStepLabel.setTextColor(ContextCompat.getColor(this@ConfirmActivity, R.color.primary))
            currentStepLabel.typeface = Typeface.DEFAULT_BOLD
        }
    }

    override fun showProcedureInfo() {
        with(binding.procedureTitle) {
            text = input.procedureTitle
        }
        with(binding.municipalityName) {
            text = input.municipalityName
        }
    }

    override fun openProcedureInfo() {
        val procedureUrl = getString(R.string.online_application_confirm_link_url, input.procedureId)
        // 画面遷移
        startActivity(BrowserIntents.createIntent(this, procedureUrl))
    }

    override fun showMaintenance() {
        val procedureUrl = getString(R.string.online_application_lawsearch_url)
        // 画面遷移
        startActivity(BrowserIntents.createIntent(this, procedureUrl))
    }

    /**
     * This dialog does not set closable, so it keeps the Arguments default, unlike the maintenance
     * and unknown dialogs.
     */
    override fun showOfflineError() {
        presenter.trackOfflineErrorView()
        ErrorDialogFragment.newInstance(
                ErrorDialogFragment.Arguments(
                        imageId = R.drawable.icn_fail,
                        title = getString(R.string.online_application_modal_confirm_error_title_offline),
                        message = getString(R.string.online_application_modal_confirm_error_description_offline)
                ),
                TAG_OFFLINE
        ).show(supportFragmentManager, TAG_OFFLINE)
    }

    override fun showTimeoutError() {
        presenter.trackRetryableErrorView()
        ErrorDialogFragment.newInstance(
                ErrorDialogFragment.Arguments(
                        imageId = R.drawable.icn_fail,
                        title = getString(R.string.online_application_modal_confirm_error_submit_title_connection),
                        message = getString(R.string.online_application_modal_confirm_error_submit_description_connection)
                ),
                TAG_RETRYABLE
        ).show(supportFragmentManager, TAG_RETRYABLE)
    }

    /**
     * submitted true picks TAG_MAINTENANCE_COMPLETION and tracks the completion view, and false
     * picks TAG_MAINTENANCE_SUBMIT. The dialog cannot be closed, and its single button leads to
     * onButton1Clicked with this tag.
     */
    override fun showMaintenanceError(submitted: Boolean) {
        val tag = if (submitted) TAG_MAINTENANCE_COMPLETION else TAG_MAINTENANCE_SUBMIT
        when (tag) {
            TAG_MAINTENANCE_SUBMIT ->
                presenter.trackMaintenanceSubmitErrorView()
            TAG_MAINTENANCE_COMPLETION ->
                presenter.trackMaintenanceCompletionErrorView()
        }
        ErrorDialogFragment.newInstance(
                ErrorDialogFragment.Arguments(
                        imageId = R.drawable.icn_fail,
                        title = getString(R.string.online_application_modal_confirm_error_submit_title_431),
                        message = getString(R.string.online_application_modal_confirm_error_submit_description_431),
                        button1Text = getString(R.string.online_application_modal_confirm_error_submit_button_431),
                        closable = false
                ),
                tag
        ).show(supportFragmentManager, tag)
    }

    /**
     * Same tag choice as showMaintenanceError. The two buttons lead to onButton1Clicked and
     * onButton2Clicked, which pass the tag to handleMaintenanceTag and handleUnknownTag.
     */
    override fun showUnknownError(submitted: Boolean) {
        val tag = if (submitted) TAG_UNKNOWN_COMPLETION else TAG_UNKNOWN_SUBMIT
        when (tag) {
            TAG_UNKNOWN_SUBMIT ->
                presenter.trackUnknownSubmitErrorView()
            TAG_UNKNOWN_COMPLETION ->
                presenter.trackUnknownCompletionErrorView()
        }
        ErrorDialogFragment.newInstance(
                ErrorDialogFragment.Arguments(
                        imageId = R.drawable.icn_fail,
                        title = getString(R.string.online_application_modal_confirm_error_submit_unknown),
                        message = getString(R.string.online_application_modal_confirm_error_submit_unknown_description),
                        button1Text = getString(R.string.online_application_modal_confirm_button_reenter),
                        button2Text = getString(R.string.online_application_modal_confirm_button_webview),
                        closable = false
                ),
                tag
        ).show(supportFragmentManager, tag)
    }

    /**
     * Status errors open a result page in the browser instead of showing a dialog.
     */
    override fun showStatusError(statusCode: String, errors: List<OnlineApplicationReference.Error>?) {
        startActivity(BrowserIntents.createIntent(this, buildResultUrl(statusCode, errors)))
    }

    override fun showProgress() {
        // Shown under TAG_SUBMIT_PROGRESS so that hideProgress can find and dismiss the same
        // dialog.
        ProgressDialog.newInstance(R.string.online_application_modal_confirm_login_button).show(supportFragmentManager, TAG_SUBMIT_PROGRESS)
    }

    override fun hideProgress() {
        ProgressDialog.dismissIfShowing(supportFragmentManager, TAG_SUBMIT_PROGRESS)
    }

    override fun goBack() {
        finish()
    }

    /**
     * Finishing after the start means that going back from the complete screen does not return
     * here.
     */
    override fun onSubmitCompleted() {
        startActivity(CompleteActivity.createIntent(this, input))
        finish()
    }

    /**
     * With statusCode "400" and errors whose codes are A1 and B2, the result is the result URL for
     * the procedure followed by "?statusCode=400&errorCodes=A1,B2". A null or empty list drops the
     * errorCodes part.
     */
    private fun buildResultUrl(statusCode: String, errors: List<OnlineApplicationReference.Error>?): String {
        val builder = StringBuilder().apply {
            append(getString(R.string.online_application_result_url, input.procedureId))
            append("?statusCode=$statusCode")
            if (errors?.isNotEmpty() == true) {
                append("&errorCodes=${errors.map { it.code }.joinToString(",")}")
            }
        }
        return builder.toString()
    }

    override fun getScreen(): OnlineAppConfirmScreen {
        return screen.module().screen
    }

    /**
     * Dismissing a dialog with back goes to handleRetryableSubmitTag, which receives the tag of
     * the dialog that was shown.
     */
    override fun onBackPressedDismissed(errorTag: String, errorCode: String?) {
        presenter.handleRetryableSubmitTag(errorTag, errorCode)
    }

    /**
     * Closing a dialog goes to handleRetryableTag together with its tag.
     */
    override fun onCloseClicked(errorTag: String, errorCode: String?) {
        presenter.handleRetryableTag(errorTag, errorCode)
    }

    /**
     * Reached from the first button of both the maintenance and the unknown dialogs, so the
     * presenter tells them apart by the tag.
     */
    override fun onButton1Clicked(errorTag: String, errorCode: String?) {
        presenter.handleMaintenanceTag(errorTag, errorCode)
    }

    override fun onButton2Clicked(errorTag: String, errorCode: String?) {
        presenter.handleUnknownTag(errorTag, errorCode)
    }

    /**
     * Lets the presenter check connectivity, for example before it decides to show the offline
     * error.
     */
    override fun isNetworkAvailable(): Boolean {
        return ClientInfoProvider.isConnected(this)
    }
}
