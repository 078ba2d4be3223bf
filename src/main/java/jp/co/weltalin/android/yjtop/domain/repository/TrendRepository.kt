/*
 * Serves trend search word data from a local cache backed by a remote source. A ranking request
 * reads the local source first and goes remote only when that returns null, then caches the
 * fetched ranking. Search word info always comes from the remote source. After clearLocalCache,
 * the next ranking request fetches remotely again.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import jp.co.weltalin.android.yjtop.domain.cache.CacheInfo
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordInfo
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import jp.co.weltalin.android.yjtop.domain.repository.datasource.TrendLocalDataSource
import jp.co.weltalin.android.yjtop.domain.repository.datasource.TrendRemoteDataSource

class TrendRepository constructor(
    trendSearchWordRankingCacheInfo: CacheInfo,
    private val remoteDataSource: TrendRemoteDataSource = TrendRemoteDataSource(),
    private val localDataSource: TrendLocalDataSource =  TrendLocalDataSource(trendSearchWordRankingCacheInfo)
) {
    /**
     * トレンド検索ワードランキングの取得を行う。
     * キャッシュが存在する場合はキャッシュデータを取得し、ない場合はデータを取得しキャッシュする。
     * @return トレンド検索ワードランキング
     */
    suspend fun getTrendSearchWordRankingWithCaching(): TrendSearchWordRanking {
        // also runs only on the remote branch, so a cache hit is never rewritten.
        return localDataSource.getTrendSearchWordRanking() ?: remoteDataSource.getTrendSearchWordRanking()
            .also { localDataSource.cache(it) }
    }

    /**
     * トレンド検索ワード情報を取得する。
     * @param query トレンド検索ワード
     * @return トレンド検索ワード情報
     */
    suspend fun getSearchWordInfo(query: String): TrendSearchWordInfo = remoteDataSource.getTrendSearchWordInfo(query)

    /**
     * 現在の有効キャッシュを削除する。
     */
    suspend fun clearLocalCache() = localDataSource.deleteCache()

}
