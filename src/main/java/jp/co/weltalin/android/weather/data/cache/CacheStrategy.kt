package jp.co.weltalin.android.weather.data.cache

/**
 * How a repository reads through the caches: cached value, else [dataSource], converted by
 * [converter].
 */
interface CacheStrategy {
    suspend operator fun <R, C> invoke(
        category: CacheCategory,
        key: String = "",
        dataSource: suspend () -> R,
        converter: suspend (R) -> C,
    ): Result<C>
}
