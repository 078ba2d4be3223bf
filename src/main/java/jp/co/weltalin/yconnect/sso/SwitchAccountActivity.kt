/*
 * Shows a progress dialog while its view model switches accounts, then reports the outcome to the
 * login manager's notification and closes. onCreate subscribes to the result before anything else.
 * It starts the switch with the ID extra only on a fresh start, so a recreated activity keeps
 * observing the request already running instead of starting another.
 */
package jp.co.weltalin.yconnect.sso

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.util.Logger
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.common.livedata.Observer

class SwitchAccountActivity : AppCompatActivity() {

    private lateinit var viewModel: SwitchAccountViewModel

    private val loginManager: YJLoginManager = YJLoginManager.getInstance()

    /**
     * Set on each Loading state. It stays null if no Loading was seen, and then dismissal is
     * skipped.
     */
    private var dialogFragment: SSODialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(SwitchAccountViewModel::class.java)

        viewModel.getSwitchAccountResult().observe(this, Observer<Unit> {
            when (it) {
                is Resource.Loading -> {
                    dialogFragment = SSODialogFragment.newInstance()
                    dialogFragment!!.arguments = Bundle().apply {
                        putString("Message", "通信中...")
                    }

                    supportFragmentManager.beginTransaction().apply {
                        add(dialogFragment!!, "jp.co.weltalin.yconnect.sso.SwitchAccountActivity.dialog")
                        commit()
                    }
                }
                is Resource.Success -> {
                    // Dismisses even after state has been saved, since the result may arrive while
                    // the activity is stopped.
                    dialogFragment?.dismissAllowingStateLoss()
                    loginManager.notification?.onSwitchAccountSuccess()
                    finish()
                }
                is Resource.Failure -> {
                    dialogFragment?.dismissAllowingStateLoss()
                    val throwable = it.error
                    Logger.error(TAG, throwable.message)
                    // Only a SwitchAccountException carries a SwitchAccountError for the listener.
                    // Other failures are only logged.
                    if (throwable is SwitchAccountException) {
                        loginManager.notification?.onSwitchAccountFailure(throwable.error)
                    }
                    finish()
                }
            }
        })

        if (savedInstanceState == null) {
            val yid = intent.getStringExtra(EXTRA_YID)
            viewModel.switchAccount(yid)
        }
    }

    companion object {
        private const val TAG = "SwitchAccountActivity"
        internal const val EXTRA_YID = "EXTRA_YID"
    }
}
