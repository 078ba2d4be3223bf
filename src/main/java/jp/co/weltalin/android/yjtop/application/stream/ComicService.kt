package jp.co.weltalin.android.yjtop.application.stream

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.bucket.ComicWebtoonBucket
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory

/**
 * The comic module of a stream tab (`v1/comic`, for the device's size and the user's comic bucket), kept in the
 * cache for [CachePolicy.COMIC] under the tab's tag. It never fails: an error is an error [Response].
 */
class ComicService(private val registry: DomainRegistry = DomainRegistry.getInstance()) {

    fun getComic(category: StreamCategory): Single<Response<Comic>> {
        val key = CachePolicy.COMIC.key(category.tag)
        val bucketId = ComicWebtoonBucket.values().firstOrNull { registry.bucketService.isActive(it) }?.bucketId
        val fetch = Single.defer { registry.apiRepository.getComic(registry.screenSizeService.isTablet, bucketId) }
            .compose(CacheTransformer(registry.diskCache, key, CachePolicy.COMIC))
        return registry.diskCache.get<Comic>(key).compose(CacheFallback(fetch))
            // stamped when read, so the tab takes each answer as new
            .map { Response(it, System.currentTimeMillis()) }
            .onErrorReturn { Response(it) }
    }

    companion object {
        @JvmStatic
        fun emptyResponse(): Response<Comic> = Response.empty()
    }
}
