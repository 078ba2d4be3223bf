/*
 * Gives a fragment its TabBarViewModel through an interface that tests can replace.
 */
package jp.co.weltalin.android.yjtop.tabbar

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/** Hands a screen its tab bar view model; tests hand in their own. */
internal interface TabBarViewModelProvider {
    fun provide(fragment: Fragment): TabBarViewModel
}

internal class TabBarViewModelProviderImpl : TabBarViewModelProvider {
    override fun provide(fragment: Fragment): TabBarViewModel {
        val registry = DomainRegistry.ensureInstance()
        // Scoped to the fragment: a view model already kept for it is returned. The factory, built
        // with the registry's badge service and state holder, is used only when none exists.
        return ViewModelProvider(
            fragment,
            TabBarViewModel.Factory(TabBarBadgeService(registry), registry.tabBarStateHolder)
        )[TabBarViewModel::class.java]
    }
}
