/*
 * Builds the follow tab's view model through a ViewModelProvider scoped to the given activity.
 * Every fragment that asks with the same activity gets the same instance, and the factory is used
 * only when no instance exists yet. The login service comes straight from the domain registry.
 */
package jp.co.weltalin.android.yjtop.follow

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.common.ui.GetErrorUiStateUseCase
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.follow.compose.FollowLoggerStateHolder

/** What the follow tab works with: its view model (one per activity, shared by the tab's fragments) and the login. */
class FollowViewModelFactory {

    internal fun create(activity: FragmentActivity): FollowViewModel {
        val registry = DomainRegistry.getInstance()
        // The factory and its arguments are built on every call, even when an existing view model
        // is returned and they go unused.
        return ViewModelProvider(
            activity,
            FollowViewModel.ViewModelFactory(
                FollowLoggerStateHolder(),
                registry.loginService,
                registry.preferenceRepositories.followStream(),
                GetFollowUiEventUseCase(),
                GetErrorUiStateUseCase(),
                GetTimeOutUseCase(),
                registry.preferenceRepositories.setting(),
                registry.screenSizeService,
            )
        )[FollowViewModel::class.java]
    }

    fun createLoginService(): LoginService = DomainRegistry.getInstance().loginService
}
