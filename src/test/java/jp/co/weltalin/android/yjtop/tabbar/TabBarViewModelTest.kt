/*
 * Marks the trend badge as updated, selects the follow tab and recomputes the badges. It then runs
 * the main looper, so that queued state updates land before the trend flag is read, which must
 * still be set.
 */
package jp.co.weltalin.android.yjtop.tabbar

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.common.navigation.TabBarDestination
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TabBarViewModelTest {

    @Test
    fun openingTheFollowTabKeepsTheTrendBadge() {
        val registry = DomainRegistry.init(ApplicationProvider.getApplicationContext())
        val badges = TabBarBadgeService(registry)
        badges.markTrendUpdated(System.currentTimeMillis())
        // The view model gets the badge service and the registry's tab bar state holder.
        val viewModel = TabBarViewModel(badges, registry.tabBarStateHolder)

        viewModel.onTabSelected(TabBarDestination.FOLLOW)
        viewModel.updateBadge()
        // Idling runs anything updateBadge queued on the main thread before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewModel.state.value.badgeState.trend)
    }
}
