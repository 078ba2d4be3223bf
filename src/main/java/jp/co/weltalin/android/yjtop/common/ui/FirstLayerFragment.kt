/*
 * Supplies a fragment whose whole view is a Compose tree: a Scaffold with the tab bar as its
 * bottom bar and the nav host as its body. One remembered TabBarState is passed to both, so the
 * bar and the host drive the same NavController. View models come from provider objects and are
 * created lazily on first access.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.common.navigation.YJTopNavHost
import jp.co.weltalin.android.yjtop.tabbar.TabBarViewModel
import jp.co.weltalin.android.yjtop.tabbar.TabBarViewModelProvider
import jp.co.weltalin.android.yjtop.tabbar.TabBarViewModelProviderImpl
import jp.co.weltalin.android.yjtop.tabbar.compose.TabBarRoute
import jp.co.weltalin.android.yjtop.tabbar.rememberTabBarState

class FirstLayerFragment: Fragment() {

    private val store: ViewModelStoreHolder = ViewModelStoreImpl()
    private val viewModel: FirstLayerViewModel by lazy { store.provide(this) }

    private val tabBarProvider: TabBarViewModelProvider = TabBarViewModelProviderImpl()
    /**
     * Created on first read, which happens when the bottom bar first composes.
     */
    private val tabBarViewModel: TabBarViewModel by lazy { tabBarProvider.provide(this) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val context = requireContext()
        val view = ComposeView(context).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed rather than
            // on window detach.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {

                // TabBarのState
                val tabBarState = rememberTabBarState()

                Scaffold(
                    bottomBar = {
                        TabBarRoute(tabBarState, viewModel = tabBarViewModel)
                    }
                ) { innerPadding ->
                    YJTopNavHost(
                        tabBarState,
                        modifier = Modifier.padding(innerPadding)
                    )
                }
            }
        }
        return view
    }
}
