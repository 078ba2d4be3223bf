package jp.co.weltalin.android.yjtop.application.menu

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.NoticeList

/**
 * The notices of the menu (others) screen, with the time their badge was last updated: served from
 * the disk cache while fresh ([CachePolicy.NOTICE_LIST]), fetched otherwise.
 */
class MenuService(domainRegistry: DomainRegistry) {

    private val apiRepository = domainRegistry.apiRepository
    private val diskCache = domainRegistry.diskCache
    private val screenSizeService = domainRegistry.screenSizeService

    fun getNoticeList(): Single<NoticeList> =
        diskCache.get<NoticeList>(CachePolicy.NOTICE_LIST.key()).compose(CacheFallback(Single.defer {
            apiRepository.getNoticeList(screenSizeService.isTablet)
                .compose(CacheTransformer(diskCache, CachePolicy.NOTICE_LIST.key(), CachePolicy.NOTICE_LIST))
        }))
}
