/*
 * Runs the signing step of an online application. It reads the OnlineApplication from the
 * launching Intent, asks the controller for a presenter, and then serves as the view that the
 * presenter drives. Lifecycle events, back, home and cancel presses, and error-dialog buttons all
 * go to the presenter. View callbacks from the presenter add the sign and FAQ fragments, open
 * system settings or browser pages, or finish the activity. The controller both builds the
 * presenter and finds the sign fragment, so retries and signature refreshes reach that fragment
 * through it.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.databinding.SignBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.SignScreen

class SignActivity : BaseActivity(), SignView, ErrorDialogFragment.ErrorActionListener, ScreenProvider<SignScreen> {

    companion object {
        /**
         * Result code sent to the caller when the user taps the cancel button. It is kept apart
         * from RESULT_CANCELED, which showSessionError uses, so the caller can tell a user cancel
         * from a session error.
         */
        private const val SIGN_RESULT_CANCELED_BY_USER = 301

        @JvmStatic
        fun createIntent(activity: Activity, input: OnlineApplication): Intent {
            val intent = Intent(activity, SignActivity::class.java)
            // The "input" key must match the key that onCreate reads. onCreate throws if the extra
            // is missing or is not an OnlineApplication.
            intent.putExtra("input", input)
            return intent
        }
    }

    /**
     * The binding is inflated on first access. initViews triggers this through setContentView, and
     * later view callbacks reuse the same instance.
     */
    private val binding: SignBinding by lazy {SignBinding.inflate(layoutInflater) }
    lateinit var presenter: SignPresenter2
    lateinit var input: OnlineApplication

    /**
     * Supplies the screen and log modules and the presenter, and looks up the sign fragment, which
     * may be null if it has not been added yet.
     */
    private var controller: SignController = DefaultSignController()

    /**
     * 各種確認画面で指定されたランディング先に該当するグループIDを展開する
     */
    private fun expandFaqGroup(code: Long) {
        val faq = supportFragmentManager.findFragmentById(R.id.tasks_online_application_faq) as? FaqFragment ?: return
        val listView = faq.listView ?: return
        val adapter = listView.expandableListAdapter ?: return
        val scrollView = binding.scrollView
        // With no groups there is nothing to expand or scroll to, so the method returns without
        // moving the scroll view.
        if (adapter.groupCount <= 0) return
        var position: Int? = null
        // Collapses every group and records the index whose id equals code. If several ids match,
        // the last one wins. For example, with ids 10, 20, 30 and code 20, position becomes 1 and
        // only that group is expanded.
        for (i in 0 until adapter.groupCount) {
            listView.collapseGroup(i)
            if (adapter.getGroupId(i) == code) {
                position = i
            }
        }
        if (position != null) {
            listView.expandGroup(position)
        }

        // スクロールのみ先に分けて決定する
        val group = position
        // The offset is computed in a posted runnable so that the list has been laid out after the
        // expand. The scroll then animates over 1000 ms to faqContainer.top + listView.top + the
        // group row's top. If no group matched, it scrolls to the top of the FAQ container
        // instead.
        listView.post {
            val y = if (group != null) {
                val flatPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group))
                // getChildAt takes an index among the visible children, so the first visible
                // position is subtracted. If the row is not on screen, the child is null and its
                // top counts as 0.
                val child = listView.getChildAt(flatPosition - listView.firstVisiblePosition)
                binding.faqContainer.top + listView.top + (child?.top ?: 0)
            } else {
                binding.faqContainer.top
            }
            ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.scrollY, y)
                .setDuration(1000)
                .start()
        }
    }

    // region Implements (SignView, ModuleOwner)
    override fun getScreen(): SignScreen {
        return controller.getScreenModule().screen
    }

    override fun showLoading() {
        ProgressDialog.newInstance(R.string.app_Common_Loading).show(supportFragmentManager, "loading")
    }

    override fun hideLoading() {
        ProgressDialog.dismissIfShowing(supportFragmentManager, "loading")
    }

    override fun showErrorDialog(arguments: ErrorDialogFragment.Arguments, errorTag: String) {
        ErrorDialogFragment.newInstance(arguments, errorTag).show(supportFragmentManager, errorTag)
    }

    override fun showSessionError() {
        // A session error reports RESULT_CANCELED and closes the screen, unlike the cancel button,
        // which reports SIGN_RESULT_CANCELED_BY_USER.
        setResult(Activity.RESULT_CANCELED)
        goBack()
    }

    override fun getStringResource(id: Int): String = getString(id)
    // endregion

    // region Implements (SignView)
    override fun onFaqGroupSelected(code: Long) {
        expandFaqGroup(code)
    }

    override fun showPasswordLockedError() {
        val intent = BrowserIntents.createIntent(this, getString(R.string.tasks_online_application_missing_signature_help_url))
        startActivity(intent)
    }

    override fun showSignErrorDialog() {
        controller.findSignFragment(this)?.refreshSignature()
    }

    override fun showSignature(fileForSignature: ByteArray) {
        // The presenter may deliver the signature after the activity is destroyed. In that case no
        // fragment transaction is attempted.
        if (isDestroyed) {
            return
        }
        // The fragments are added only when no sign fragment is found, so a repeated call does not
        // stack duplicates. The cancel button is shown in either case.
        if (controller.findSignFragment(this) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.tasks_online_application_sign, SignFragment.newInstance(input, fileForSignature))
                .add(R.id.tasks_online_application_faq, FaqFragment())
                .commit()
        }
        binding.cancelButton.visibility = View.VISIBLE
    }

    override fun showAirplaneModeError() {
        startActivity(Intent().apply {
            // NEW_TASK is set so that the system settings screen opens in its own task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            action = Settings.ACTION_AIRPLANE_MODE_SETTINGS
        })
    }

    override fun showPermissionError() {
        startActivity(Intent().apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            action = Settings.ACTION_NFC_SETTINGS
        })
    }

    override fun retryAfter(seconds: Long) {
        // The delay converts seconds to milliseconds, so 3 becomes 3000. The sign fragment is
        // looked up only when the delay has elapsed; if it is absent then, nothing is retried.
        binding.root.postDelayed({ controller.findSignFragment(this)?.retrySign() }, seconds * 1000)
    }

    override fun showErrorScreen() {
        val intent = BrowserIntents.createIntent(this, getString(R.string.url_online_application_complete))
        startActivity(intent)
        // Finishes after opening the browser, so going back from the page does not return to this
        // screen.
        finish()
    }
    // endregion

    // region Implements (SignView)
    override fun isOnline(): Boolean = ClientInfoProvider.isConnected(this)
    // endregion

    // region Implements (Activity)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The modules, input and presenter are all set up before super.onCreate, so they already
        // exist for anything that super.onCreate triggers.
        controller.getScreenModule().bind(this)
        controller.getLogModule().bind(this)

        // A missing or wrongly typed extra makes the activity fail at start rather than run
        // without input.
        input = intent.getSerializableExtra("input") as? OnlineApplication ?: throw IllegalStateException()
        presenter = controller.createPresenter(this, input, savedInstanceState)

        super.onCreate(savedInstanceState)

        initViews()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        // The intent is forwarded only if the sign fragment is already attached; otherwise it is
        // dropped.
        controller.findSignFragment(this)?.handleNewIntent(intent)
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

    override fun onBackPressed() {
        // The presenter is notified before finishing, and no result is set on this path.
        presenter.onBackPressed()
        goBack()
    }

    override fun goBack() {
        // Once the activity is destroyed, further back, cancel or home calls do nothing.
        if (isDestroyed) return
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                presenter.onHomeClicked()
                goBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    // endregion

    // region Implements (Dialog)
    override fun onCloseClicked(errorTag: String, errorCode: String?) {
        presenter.onErrorDialogClose(errorTag, errorCode)
    }

    override fun onBackPressedDismissed(errorTag: String, errorCode: String?) {
        presenter.onErrorDialogDismiss(errorTag, errorCode)
    }

    override fun onButton1Clicked(errorTag: String, errorCode: String?) {
        presenter.onErrorDialogAction(errorTag, errorCode)
    }

    override fun onButton2Clicked(errorTag: String, errorCode: String?) {
        presenter.onErrorDialogRetry(errorTag, errorCode)
    }
    // endregion

    // region Privates
    private fun initViews() {
        setContentView(binding.root)

        setupToolbar(binding.toolbar, true)

        binding.header.container.setBackgroundColor(ContextCompat.getColor(this, R.color.signCancelCharcoal01))
        binding.header.label.setBackgroundColor(ContextCompat.getColor(this, R.color.signCancelCharcoal01))
        binding.header.label.setTextColor(ContextCompat.getColor(this, R.color.whiteFFFFFF))
        binding.header.label.typeface = Typeface.DEFAULT_BOLD
        binding.header.icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_help_header))

        // The order is: presenter first, then the result code, then finish. This way the caller
        // receives the user-cancel code.
        binding.cancelButton.setOnClickListener {
            presenter.onCancelClicked()
            setResult(SIGN_RESULT_CANCELED_BY_USER)
            goBack()
        }
    }
    // endregion
}
