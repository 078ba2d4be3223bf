/*
 * Checks TabPromoBalloonPresenter against a fake view and a real stream preference repository. The
 * fake view records each shown message (or null for a hide) in shown, and the target tab's corner
 * position in corners. The repository keeps view counts and closes from one presenter call to the
 * next. Each balloon pairs its info (message "balloon <id>", served view count) with the index of
 * the tab it points at.
 */
package jp.co.weltalin.android.yjtop.stream2.promo

import androidx.core.util.Pair
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.model.TabPromoBalloonInfo
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Which tab promotion balloon shows: the first one not closed and not yet shown its served number of times. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TabPromoBalloonPresenterTest {

    private val shown = mutableListOf<String?>()
    private val corners = mutableListOf<Int>()

    /**
     * onPositionChanged records only the entry at the target tab's index, so corners holds one
     * number per call.
     */
    private val view = object : TabPromoBalloonView {
        override fun showBalloon(tabPromoBalloonInfo: TabPromoBalloonInfo) { shown += tabPromoBalloonInfo.message }
        override fun hideBalloon() { shown += null }
        override fun openTabEdit(guideTabId: String?) = Unit
        override fun onPositionChanged(position: IntArray, targetTabIndex: Int) { corners += position[targetTabIndex] }
    }

    private fun balloon(id: String, viewCount: Int, tabIndex: Int) =
        Pair(TabPromoBalloonInfo("tab", "all", "balloon $id", TabPromoBalloonInfo.ColorType.BLUE, id, viewCount), tabIndex)

    @Test
    fun aBalloonShownItsCountOrClosedGivesWayToTheNextAndOneWithoutItsTabIsSkipped() {
        val prefs = StreamPreferenceRepositoryImpl(Preference(ApplicationProvider.getApplicationContext(), StreamPreferenceRepositoryImpl.NAME))
        val presenter = TabPromoBalloonPresenter(view, prefs)
        // "gone" points at tab 3, past the three tab positions, so it is skipped; "a" may show
        // once and "b" twice.
        val balloons = listOf(balloon("gone", 5, 3), balloon("a", 1, 0), balloon("b", 2, 1))
        val tabs = intArrayOf(40, 120, 200)

        // The first call shows a and uses up its single view, and the second call shows b. The
        // close then records a hide and closes b, so the third call finds no balloon left and
        // records another hide: [a, b, null, null].
        presenter.setInfoIndexList(balloons, tabs)
        presenter.setInfoIndexList(balloons, tabs)
        presenter.onCloseClicked()
        presenter.setInfoIndexList(balloons, tabs)

        assertEquals(listOf("balloon a", "balloon b", null, null), shown)
    }

    @Test
    fun theCornerStaysOnItsTabOnceTheTabsAreLaidOutAgain() {
        val prefs = StreamPreferenceRepositoryImpl(Preference(ApplicationProvider.getApplicationContext(), StreamPreferenceRepositoryImpl.NAME))
        val presenter = TabPromoBalloonPresenter(view, prefs)
        // shown while the default tabs stood: the tab editor's entry was the third
        presenter.setInfoIndexList(listOf(balloon("a", 1, 2)), intArrayOf(40, 120, 200))
        // the served tabs: the entry is now the fifth, and the corner's own layout keeps it there
        presenter.onTabPositionsChanged(intArrayOf(40, 120, 200, 280, 360), 4)
        // The corner is reported at 200 (index 2 of the first layout), then at 360 (index 4 of the
        // served one), and again at 360 after the layout, giving [200, 360, 360].
        presenter.onLayoutChanged()

        assertEquals(listOf(200, 360, 360), corners)
    }
}
