/*
 * Runs cookie issuance through IssueCookieViewModel and mirrors its result stream in the UI.
 * Loading adds a progress dialog. Success and Failure dismiss that dialog, report to
 * loginManager.notification and finish the activity. The observer is registered on every creation,
 * but issuance starts only on a fresh one.
 */
package jp.co.weltalin.yconnect.sso

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.common.livedata.Observer
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.core.util.Logger

internal class IssueCookieActivity : AppCompatActivity() {
    private lateinit var viewModel: IssueCookieViewModel
    /**
     * Holds the latest progress dialog so a later result can dismiss it. It is null until a
     * Loading arrives in this instance and is not restored after recreation.
     */
    private var dialogFragment: SSODialogFragment? = null
    private val loginManager: YJLoginManager = YJLoginManager.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(IssueCookieViewModel::class.java)
        viewModel.results().observe(
            this,
            Observer {
                when (it) {
                    is Resource.Success -> {
                        dialogFragment?.dismissAllowingStateLoss()
                        // If notification is null, success is not reported, but the activity still
                        // finishes.
                        loginManager.notification?.onSuccess()
                        finish()
                    }
                    is Resource.Failure -> {
                        dialogFragment?.dismissAllowingStateLoss()
                        Logger.error("IssueCookieActivity", it.error.message)
                        val throwable = it.error
                        // Only an IssueCookieException carries an IssueCookieError. Any other
                        // failure is logged and the activity finishes without notifying.
                        if (throwable is IssueCookieException) {
                            loginManager.notification?.onFailure(throwable.error)
                        }
                        finish()
                    }
                    is Resource.Loading -> {
                        // Each Loading emission creates and adds a new dialog, passing its text
                        // under the "Message" key.
                        dialogFragment = SSODialogFragment.newInstance().apply {
                            val bundle = Bundle()
                            bundle.putString("Message", "通信中...")
                            arguments = bundle
                        }
                        supportFragmentManager.beginTransaction().apply {
                            add(
                                dialogFragment!!,
                                "jp.co.weltalin.yconnect.sso.IssueCookieActivity.dialog"
                            )
                            commit()
                        }
                    }
                }
            }
        )
        // A non-null savedInstanceState means recreation. The ViewModel kept by ViewModelProvider
        // already owns the request, so calling startIssueCookie again would start a second
        // issuance.
        if (savedInstanceState == null) {
            viewModel.startIssueCookie()
        }
    }

    companion object
}
