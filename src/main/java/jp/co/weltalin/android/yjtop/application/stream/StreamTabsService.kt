/*
 * Loads, caches and saves the stream tab configuration, and works out where user-pinned skeleton
 * tabs go in the tab bar. Tab reads go through a disk cache keyed per logged-in user, and the
 * network fetch is only used through the cache fallback. Saving a new order removes that cache
 * entry so the next read fetches again. Tab-edit lookups check the cached tabs for logged-in users
 * and the supplied defaults otherwise, then the pinned skeleton tabs.
 */
package jp.co.weltalin.android.yjtop.application.stream

import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import io.reactivex.Completable
import io.reactivex.Single
import android.net.Uri
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.StreamTabInfo
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.flag.SkeletonTabInfo
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.PreferenceRepositories
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.await
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class StreamTabsService(
    private val preferenceRepositories: PreferenceRepositories = DomainRegistry.getInstance().preferenceRepositories,
    private val apiRepository: ApiRepository = DomainRegistry.getInstance().apiRepository,
    private val screenSizeService: ScreenSizeService = DomainRegistry.getInstance().screenSizeService,
    private val loginService: LoginService = DomainRegistry.getInstance().loginService,
    private val cache: DiskCache2 = DomainRegistry.getInstance().diskCache
) {

    /**
     * タブ編集画面へ遷移先判定
     */
    data class TabEditInfo(val hasTab: Boolean, val category: StreamCategory?)

    /**
     * The fetch is wrapped in Single.defer, so no request is built until CacheFallback subscribes
     * to it.
     */
    fun getCachedTabs(): Single<StreamTabs> {
        return cache.get<StreamTabs>(cacheKey())
                .compose(CacheFallback(Single.defer { fetchTabsWithCache() }))
    }

    fun fetchTabs(): Single<StreamTabs> {
        return apiRepository.getStreamTabs(screenSizeService.isTablet)
    }

    /**
     * A fetched result is written back through CacheTransformer under the same user-specific key
     * that getCachedTabs reads.
     */
    private fun fetchTabsWithCache(): Single<StreamTabs> {
        return fetchTabs()
                .compose(CacheTransformer(cache, cacheKey(), CachePolicy.STREAM_TABS))
    }

    // Logged-in users get their own cache entry, suffixed with the user id
    private fun cacheKey(): String {
        // A logged-in user with an empty id shares the key with logged-out users.
        val session = if (loginService.isLoggedIn) {
            val userId = loginService.getYid2()
            if (userId.isNotEmpty()) "_$userId" else ""
        } else {
            ""
        }
        return CachePolicy.STREAM_TABS.key(session)
    }

    /**
     * Answers whether the category named by the url's "tab" query parameter already appears among
     * the user's tabs or pinned tabs.
     */
    fun resolveTabEditInfo(url: String, defaultTabInfoList: List<StreamTabInfo>): Single<TabEditInfo> {
        val tab = Uri.parse(url).getQueryParameter("tab")
        // A missing parameter or an unknown category returns (false, null) at once, with no cache
        // or network access.
        val category = StreamCategory.from(tab) ?: return Single.just(TabEditInfo(false, null))
        return if (loginService.isLoggedIn) {
            // Logged-in users are checked against the server tab ids, so this branch may fetch
            // over the network on a cache miss.
            getCachedTabs().flatMap { response ->
                val tabIdList = response.settingTabList?.map { it.id } ?: emptyList()
                fun containsTag(tabIdList: List<String>): Boolean = tabIdList.any { it == category.tag }

                if (containsTag(tabIdList))
                    return@flatMap Single.just(TabEditInfo(true, category))

                // Pinned skeleton tabs are matched by id against the category tag, e.g. a pinned
                // tab with that id gives (true, category) even if the server list lacks it.
                val pinnedTabIdList = preferenceRepositories.tabPreference().skeletonTabs.map { it.id }
                if (containsTag(pinnedTabIdList)) {
                    Single.just(TabEditInfo(true, category))
                } else {
                    Single.just(TabEditInfo(false, category))
                }
            }
        } else {
            // Logged-out users are checked against the caller's default list, compared by category
            // tag rather than id.
            val tabIdList = defaultTabInfoList.map { it.category.tag }
            fun containsTag(tabIdList: List<String>): Boolean = tabIdList.any { it == category.tag }

            if (containsTag(tabIdList))
                return Single.just(TabEditInfo(true, category))

            val pinnedTabIdList = preferenceRepositories.tabPreference().skeletonTabs.map { it.id }
            if (containsTag(pinnedTabIdList)) {
                Single.just(TabEditInfo(true, category))
            } else {
                Single.just(TabEditInfo(false, category))
            }
        }
    }

    suspend fun getTabEditInfoWithCoroutine(
            url: String,
            defaultTabInfoList: List<StreamTabInfo>,
            coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
    ): TabEditInfo {
        // await suspends until the Single finishes and rethrows its error in the caller.
        return withContext(coroutineDispatcher) {
            resolveTabEditInfo(url, defaultTabInfoList).await()
        }
    }

    fun mergeTabs(
            tabList: List<StreamTabInfo>,
            skeletonTabInfoMapper: (SkeletonTabInfo) -> StreamTabInfo,
            welcomeTab: StreamTabInfo
    ): List<StreamTabInfo> {
        val tabListMerged = ArrayList(tabList)

        // An enabled override replaces the stored pinned tabs completely.
        val skeletonTabInfoList = when {
            preferenceRepositories.skeletonTabOverride().isEnabled() -> preferenceRepositories.skeletonTabOverride().getTabs()
            else -> preferenceRepositories.tabPreference().skeletonTabs
        }

        // groupBy keeps the order in which keys first appear, so groups are inserted in that
        // order.
        skeletonTabInfoList.groupBy {
            val category = StreamCategory.from(it.prevPosition)
            when {
                it.prevPosition == "left" -> TabPosition.Left
                // The Prev target is decided against the list before any insertion, so a skeleton
                // can only anchor to a server tab, not to another skeleton tab.
                tabListMerged.any { it.category == category } -> TabPosition.Prev(category)
                else -> TabPosition.Tail
            }
        }.forEach { (key, skeletonTabInfoList) ->
            val tabInfoList = skeletonTabInfoList.map { skeletonTabInfoMapper(it) }
            when (key) {
                TabPosition.Left -> tabListMerged.addAll(0, tabInfoList)
                TabPosition.Tail -> tabListMerged.addAll(tabInfoList)
                is TabPosition.Prev -> tabInfoList.reversed().forEach { tabInfo ->
                    val index = tabListMerged.indexOfFirst { it.category == key.category }
                    tabListMerged.add(index + 1, tabInfo)
                }
            }
        }

        // The welcome tab goes in last at index 0, so it sits ahead of any Left tabs.
        if (preferenceRepositories.tabPreference().shouldShowWelcomeTab()) {
            tabListMerged.add(0, welcomeTab)
        }

        return tabListMerged
    }

    fun saveTabOrder(tabIdList: List<String>): Completable {
        return apiRepository.updateStreamTabs2(screenSizeService.isTablet, tabIdList)
            .andThen(cache.remove(cacheKey()).onErrorReturnItem(false))
            .ignoreElement()
    }

    sealed class TabPosition {
        object Left : TabPosition()
        /**
         * Prev is a data class, so skeletons naming the same previous category fall into one
         * group.
         */
        data class Prev(val category: StreamCategory?) : TabPosition()
        object Tail : TabPosition()
    }

    companion object
}
