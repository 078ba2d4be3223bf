package jp.co.weltalin.android.yjtop.stream2.promo

import androidx.core.util.Pair as Pair2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TabPromoBalloonInfo
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository
import jp.co.weltalin.android.yjtop.home.TabPromoBalloonListener
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import kotlin.math.abs

/** What the tab promotion balloon ([TabPromoBalloonFragment]) shows. */
interface TabPromoBalloonView {
    fun showBalloon(tabPromoBalloonInfo: TabPromoBalloonInfo)
    fun hideBalloon()
    fun openTabEdit(guideTabId: String?)
    /** Points the balloon's corner at the tab of [targetTabIndex] ([position]: the tabs' centres, the tab editor's last). */
    fun onPositionChanged(position: IntArray, targetTabIndex: Int)
}

/** Makes the balloon's presenter. */
interface BalloonState {
    fun createPresenter(view: TabPromoBalloonView): TabPromoBalloonPresenter
}

class BalloonStateImpl : BalloonState {
    override fun createPresenter(view: TabPromoBalloonView) =
        TabPromoBalloonPresenter(view, DomainRegistry.getInstance().preferenceRepositories.stream())
}

/**
 * The tab promotion balloon of the served promotions: of the balloons Home hands it (each with the index of its tab),
 * the first one not closed and not yet shown its served number of times is shown once more, its corner on its tab.
 * A tap opens its tab (a tab-setting balloon: the tab editor on its guide tab), a close hides it for good.
 */
class TabPromoBalloonPresenter(
    private val view: TabPromoBalloonView,
    private val streamPreferenceRepository: StreamPreferenceRepository
) {
    private var screenProvider: ScreenProvider<*>? = null
    private var shown: Pair2<TabPromoBalloonInfo, Int>? = null
    private var positions = IntArray(0)

    fun attachView(screenProvider: ScreenProvider<*>) {
        this.screenProvider = screenProvider
    }

    /** The category of the shown balloon's tab. */
    fun getStreamCategory(): StreamCategory? = shown?.first?.targetTab?.let { StreamCategory.from(it) }

    fun setInfoIndexList(infoIndexList: List<Pair2<TabPromoBalloonInfo, Int>>, positions: IntArray) {
        this.positions = positions
        shown = infoIndexList.firstOrNull {
            it.second in positions.indices && !streamPreferenceRepository.isBalloonDiscarded(it.first.prefixedId) &&
                !streamPreferenceRepository.isBalloonViewLimitReached(it.first.prefixedId, it.first.viewCount)
        }
        val balloon = shown ?: return view.hideBalloon()
        streamPreferenceRepository.incrementBalloonViewCount(balloon.first.prefixedId)
        view.showBalloon(balloon.first)
        view.onPositionChanged(positions, balloon.second)
    }

    /** The tabs laid out anew: the shown balloon's tab is now at [targetTabIndex], also for the corner's own layouts. */
    fun onTabPositionsChanged(positions: IntArray, targetTabIndex: Int) {
        this.positions = positions
        shown = shown?.let { Pair2(it.first, targetTabIndex) }
        onLayoutChanged()
    }

    fun onLayoutChanged() {
        shown?.let { if (it.second in positions.indices) view.onPositionChanged(positions, it.second) }
    }

    /**
     * The corner fades as it moves away from where it was first laid out (the tabs scrolled): gone once it has moved
     * by the balloon's width less the corner and the balloon's offset.
     */
    fun calculateAlpha(originalX: Float?, currentX: Float, balloonWidth: Float, cornerWidth: Float, xOffset: Float): Float {
        val limit = balloonWidth - cornerWidth - xOffset
        if (originalX == null || limit <= 0f) return 1f
        return (1f - abs(currentX - originalX) / limit).coerceIn(0f, 1f)
    }

    fun onBalloonClicked(listener: TabPromoBalloonListener) {
        val info = shown?.first ?: return
        log("tap")
        when (val category = StreamCategory.from(info.targetTab)) {
            is StreamCategory.TabSetting -> view.openTabEdit(category.guideTabId.ifEmpty { null })
            null -> Unit
            else -> listener.onTabPromoBalloonClicked(category)
        }
        onDismissed()
    }

    fun onCloseClicked() {
        log("close")
        onDismissed()
    }

    /** The balloon is done with (tapped, closed, or its tab shown): it is not shown again. */
    fun onDismissed() {
        shown?.let { streamPreferenceRepository.addDiscardedBalloonId(it.first.prefixedId) }
        shown = null
        view.hideBalloon()
    }

    private fun log(slk: String) {
        val info = shown?.first ?: return
        ServiceLogger2.sendLink("click", screenProvider?.getScreen(), LinkLog.create(SEC, slk, null, mapOf("id" to info.prefixedId)))
    }

    private companion object {
        const val SEC = "tabpromo"
    }
}
