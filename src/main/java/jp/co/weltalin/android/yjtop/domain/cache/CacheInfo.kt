package jp.co.weltalin.android.yjtop.domain.cache

import java.util.concurrent.TimeUnit

/**
 * How long one cached item lives ([ttl] in [timeUnit]) and the key it is kept under ([prefix]).
 */
data class CacheInfo(val ttl: Long, val prefix: String, val timeUnit: TimeUnit) {

    fun key(): String = prefix
}
