/*
 * Builds the others fragment's view model: each call reads the domain registry and hands its login
 * service, plus a tab bar badge service and a menu service built over it, to the view model's own
 * factory.
 */
package jp.co.weltalin.android.yjtop.others

import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.menu.MenuService
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/** Makes the [OthersFragment]'s view model from the registry's services. */
interface OthersFragmentModule {
    fun createViewModel(fragment: OthersFragment): OthersViewModel
}

class OthersViewModelFactory : OthersFragmentModule {
    override fun createViewModel(fragment: OthersFragment): OthersViewModel {
        val registry = DomainRegistry.getInstance()
        val factory = OthersViewModel.ViewModelFactory(registry.loginService, TabBarBadgeService(registry), MenuService(registry))
        // The provider is scoped to the fragment, so while that fragment lives, repeated calls
        // return the same view model and the factory builds it only once.
        return ViewModelProvider(fragment, factory)[OthersViewModel::class.java]
    }
}
