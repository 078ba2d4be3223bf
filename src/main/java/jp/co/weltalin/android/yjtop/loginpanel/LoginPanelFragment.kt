/*
 * Shows a login panel whose two buttons start login or sign-up through the dependency provider's
 * login service and then tell the presenter. onCreateView inflates the binding, creates and
 * initializes the presenter, and binds the click listeners, so the presenter exists before
 * onResume, show or any click reaches it. show and hide change the root view's visibility and post
 * a matching visibility event on the provider's event bus, and show also calls the presenter's
 * onShow.
 */
package jp.co.weltalin.android.yjtop.loginpanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.databinding.FragmentLoginPanelBinding
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent
import jp.co.weltalin.android.yjtop.loginpanel.LoginPanelDependencyProvider
import jp.co.weltalin.android.yjtop.loginpanel.LoginPanelDependencyProviderImpl
import jp.co.weltalin.android.yjtop.loginpanel.LoginPanelPresenter
import jp.co.weltalin.android.yjtop.loginpanel.LoginPanelView

class LoginPanelFragment : Fragment(), LoginPanelView {

    private var binding: FragmentLoginPanelBinding by BindingDelegates.of(this)

    private var dependencyProvider: LoginPanelDependencyProvider = LoginPanelDependencyProviderImpl()

    private lateinit var presenter: LoginPanelPresenter

    override fun hide() {
        // Before the view is created or after it is destroyed, nothing is hidden and no event is
        // posted.
        val view = view ?: return
        view.visibility = View.GONE

        val event = ViewVisibilityEvent.hidden(ViewVisibilityEvent.View.LOGIN_PANEL)
        dependencyProvider.eventBus().post(event)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentLoginPanelBinding.inflate(inflater, container, false)
        presenter = dependencyProvider.createPresenter(this)
        presenter.initialize(context)

        bindClickListeners()

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        presenter.onResume()
    }

    override fun show() {
        // Same guard as hide, so onShow is also skipped when there is no view.
        val view = view ?: return
        view.visibility = View.VISIBLE

        val event = ViewVisibilityEvent.shown(ViewVisibilityEvent.View.LOGIN_PANEL)
        dependencyProvider.eventBus().post(event)

        presenter.onShow()
    }

    fun onLoginClick(view: View) {
        // Returns when the fragment has no activity, since requireActivity below would throw.
        if (activity == null) return

        dependencyProvider.loginService().startLogin(requireActivity(), 7, null)
        presenter.onLoginClick()
    }

    fun onRegisterClick(view: View) {
        if (activity == null) return

        dependencyProvider.loginService().startSignUp(requireActivity(), 10, null)
        presenter.onRegisterClick()
    }

    private fun bindClickListeners() {
        binding.loginButton.setOnClickListener(this::onLoginClick)

        binding.registerButton.setOnClickListener(this::onRegisterClick)
    }
}
