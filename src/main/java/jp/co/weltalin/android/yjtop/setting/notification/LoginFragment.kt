/*
 * Shows the login row on the notification settings screen. refreshState decides what it shows. A
 * logged-out user sees a title, a subtitle and a login button. A logged-in user triggers a
 * background cookie-session refresh, and the display name is shown once that completes or fails.
 * Subscriptions sit in a CompositeDisposable that is cleared in onPause, and onResume runs
 * refreshState again. The row itself is clickable only when logged in, and a click opens account
 * management.
 */
package jp.co.weltalin.android.yjtop.setting.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.CompletableObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.databinding.FragmentSettingNotificationLoginBinding

/**
 * Login item on the notification settings screen.
 *
 * Shows the logged-in user or a login button.
 */
class LoginFragment : Fragment() {

    companion object {
        private fun startLogin(fragment: LoginFragment, view: View) {
            fragment.loginService.startLogin(fragment.requireActivity(), 0, null)
        }

        private fun openLoginHelp(fragment: LoginFragment, view: View) {
            fragment.loginService.startAccountManagement(fragment.requireActivity(), 0)
        }

        private fun onLoginComplete(fragment: LoginFragment) {
            fragment.showLoggedInUser()
            // Disposes the refresh that just finished, which is the disposable stored in
            // onSubscribe.
            fragment.subscription.dispose()
        }
    }

    private var binding: FragmentSettingNotificationLoginBinding by BindingDelegates.of(this)

    /**
     * Read once, when the fragment is constructed.
     */
    private val loginService: LoginService = DomainRegistry.getInstance().loginService
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Starts already disposed, so removing it before any request has no effect.
     */
    private var subscription: Disposable = Disposables.disposed()

    init {
        retainInstance = true
    }

    private fun requestLogin(isForce: Boolean) {
        if (loginService.isLoggedIn) {
            // CompositeDisposable.remove also disposes the removed item, so any earlier refresh
            // still running is cancelled before a new one starts.
            disposables.remove(subscription)
            loginService.refreshCookieSession(isForce)
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .doOnComplete { onLoginComplete(this) }
                .subscribe(
                    object : CompletableObserver {
                        override fun onSubscribe(d: Disposable) {
                            // Kept so that the next requestLogin or onLoginComplete targets this
                            // exact subscription.
                            subscription = d
                            disposables.add(subscription)
                        }

                        override fun onError(e: Throwable) {
                            // A failed refresh still shows the user if the login holds. If the
                            // user is now logged out, refreshState takes the logged-out branch and
                            // shows the button, so no new request loops.
                            if (loginService.isLoggedIn) showLoggedInUser() else refreshState()
                        }

                        override fun onComplete() {
                        }
                    }
                )
        }
    }

    private fun updateLoginButton() {
        if (loginService.isLoggedIn) {
            // The logged-in view is not set here; it appears only when the refresh completes or
            // errors.
            requestLogin(false)
        } else {
            binding.run {
                title.text = getString(R.string.push_optin_setting_title_login)
                subTitle.text = getString(R.string.push_optin_setting_subtitle_login)
                subTitle.visibility = View.VISIBLE
                loginButton.visibility = View.VISIBLE
            }
        }
    }

    private fun showLoggedInUser() {
        binding.run {
            title.text = loginService.getUserInfo().displayName
            subTitle.visibility = View.GONE
            loginButton.visibility = View.GONE
        }
    }

    private fun setupListeners() {
        binding.let {
            // The inner it is the clicked View, which shadows the binding.
            it.loginButton.setOnClickListener { startLogin(this, it) }
            it.root.run {
                // setOnClickListener makes the root clickable, so refreshState must run after this
                // to turn clickability back off for logged-out users.
                setOnClickListener { openLoginHelp(this@LoginFragment, it) }
            }
        }
        refreshState()
    }

    private fun refreshState() {
        updateLoginButton()
        // Limits the account-management click to logged-in users.
        binding.root.isClickable = loginService.isLoggedIn
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentSettingNotificationLoginBinding.inflate(inflater, container, false)

        setupListeners()

        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // clear disposes every subscription but leaves the composite usable for the next resume.
        this.disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        refreshState()
    }
}
