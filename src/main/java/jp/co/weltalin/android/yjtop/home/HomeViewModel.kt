/*
 * Decides which stream tab the home screen opens on and where tab promotion balloons are placed.
 * resolveSelectedTab checks a one-shot link category held in StreamStateHolder first, then the
 * Welcome tab, then the user's saved tab, and falls back to All. It also starts the Welcome
 * display timer in preferences as a side effect. makeTabPromoBalloonInfoList rebuilds the tab list
 * by merging the current setting tabs with the default config through StreamTabsService, then
 * pairs each balloon with an index in that list. The two private list extensions compare by
 * category and back both methods.
 */
package jp.co.weltalin.android.yjtop.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.StreamTabInfo
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.TabPromoBalloonInfo
import androidx.core.util.Pair as Pair2
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder
import jp.co.weltalin.android.yjtop.stream2.StreamTabMapper

class HomeViewModel(
    private val streamPreferenceRepository: StreamPreferenceRepository,
    private val streamTabsService: StreamTabsService,
    private val stateHolder: StreamStateHolder,
    private val loginService: LoginService
) : ViewModel() {

    fun resolveSelectedTab(tabInfoList: List<StreamTabInfo>): StreamCategory {
        // Uses the private contains operator below, so `in` matches a category against each tab's
        // category rather than comparing StreamTabInfo objects.
        val welcomeTabExists = StreamCategory.Welcome in tabInfoList

        if (welcomeTabExists) {
            // Runs before the link check, so the timer starts whenever Welcome is present, even
            // when a link tab ends up selected.
            streamPreferenceRepository.startWelcomeTabDisplayTime()
        }

        val linkToCategory = stateHolder.linkToCategory
        // A link beats Welcome and the saved tab, but only if its category is among the given
        // tabs; otherwise it stays set and is ignored this time.
        if (linkToCategory != null && linkToCategory in tabInfoList) {
            // タブリンクは一度しか有効にならない
            stateHolder.linkToCategory = null
            return linkToCategory
        }

        val categoryPreferredByUser = stateHolder.selectTab
        // Welcome still wins over a valid saved tab in the when below, because it is checked
        // first.
        val shouldUseUserPreference = !stateHolder.shouldResetSelectTab()
                && categoryPreferredByUser in tabInfoList

        return when {
            welcomeTabExists -> StreamCategory.Welcome
            shouldUseUserPreference -> stateHolder.selectTab!!
            else -> StreamCategory.All
        }
    }

    private fun List<StreamTabInfo>.indexOfCategory(category: StreamCategory): Int {
        // Returns -1 when no tab has the category.
        return indexOfFirst { it.category == category }
    }

    private operator fun List<StreamTabInfo>.contains(category: StreamCategory?): Boolean {
        // Takes a nullable category so values from StreamCategory.from can be tested directly.
        return any { it.category == category }
    }

    fun makeTabPromoBalloonInfoList(
        tabPromoBalloonInfoList: List<TabPromoBalloonInfo>,
        currentSettingTabs: List<StreamTabs.SettingTab>
    ): List<Pair2<TabPromoBalloonInfo, Int>> {
        val settingTabInfos = StreamTabMapper.createStreamTabInfoList(currentSettingTabs)

        // Balloon indices are taken from this merged list, so they follow the tab order after the
        // defaults are applied.
        val tabInfoList = streamTabsService.mergeTabs(
            settingTabInfos,
            StreamTabMapper::createSkeletonTabInfo,
            StreamTabMapper.defaultTabConfig
        )

        // Balloons whose targetTab maps to no category are dropped; TabSetting balloons go at the
        // end index or are dropped, and every other balloon goes at its tab's index.
        return tabPromoBalloonInfoList
            .map { it to StreamCategory.from(it.targetTab) }
            .filter { it.second != null }
            .mapNotNull { (tabPromoBalloonInfo, streamCategory) ->
                when (streamCategory) {
                    is StreamCategory.TabSetting -> {
                        val settingTabCategory = StreamCategory.from(streamCategory.guideTabId)

                        // 末尾の位置にバルーンを表示する
                        if ((settingTabCategory != null && settingTabCategory !in tabInfoList) ||
                            streamCategory.guideTabId.isEmpty() || !loginService.isLoggedIn
                        ) {
                            // tabInfoList.size is one past the last tab, e.g. 5 for five tabs;
                            // this is used when the guided tab is missing, the guide id is empty,
                            // or the user is logged out.
                            Pair2(tabPromoBalloonInfo, tabInfoList.size)
                        } else {
                            if (settingTabCategory != null && settingTabCategory in tabInfoList) {
                                // A logged-in user who already has the guided tab gets no balloon,
                                // and its prefixed id is recorded as discarded.
                                streamPreferenceRepository.addDiscardedBalloonId(tabPromoBalloonInfo.prefixedId)
                            }

                            // Also reached when a non-empty guideTabId maps to no category; that
                            // balloon is dropped without being recorded.
                            null
                        }
                    }
                    else -> Pair2(tabPromoBalloonInfo, tabInfoList.indexOfCategory(streamCategory!!))
                }
            }
    }

    companion object {

        /**
         * Ignores modelClass and always builds a HomeViewModel from the captured dependencies,
         * hence the unchecked cast.
         */
        fun createFactory(
            streamPreferenceRepository: StreamPreferenceRepository,
            streamTabsService: StreamTabsService,
            stateHolder: StreamStateHolder,
            loginService: LoginService
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return HomeViewModel(
                        streamPreferenceRepository = streamPreferenceRepository,
                        streamTabsService = streamTabsService,
                        stateHolder = stateHolder,
                        loginService = loginService
                    ) as T
                }
            }
        }
    }
}
