/*
 * Fetches radar badges from a remote JSON endpoint through Retrofit. The network call and the
 * conversion by toRadarBadges are both handed to the injected cache strategy under the
 * radar-badge-module category, and the result is then passed through logFailure.
 */
package jp.co.weltalin.android.weather.data.radar.badge

import com.squareup.moshi.Moshi
import jp.co.weltalin.android.weather.core.common.logger.logFailure
import jp.co.weltalin.android.weather.core.radar.badge.RadarBadgeRepository
import jp.co.weltalin.android.weather.core.radar.badge.RadarBadges
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RadarBadgeRepositoryImpl(
    okHttpClient: OkHttpClient,
    private val cacheStrategy: CacheStrategy,
    baseUrl: String = "https://static.example/dl/weather/",
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : RadarBadgeRepository {

    companion object {}

    private val badgeApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
        .client(okHttpClient)
        .build()
        .create(BadgeApi::class.java)

    /**
     * Switches to the dispatcher, which is IO unless another is given, so the fetch and the
     * conversion run off the caller's thread.
     */
    override suspend fun badges(): Result<RadarBadges> = withContext(dispatcher) {
        cacheStrategy(
            CacheCategory.RADAR_BADGE_MODULE,
            dataSource = {
                badgeApi.getBadges()
            },
            converter = {
                it.toRadarBadges()
            }
        ).logFailure("BadgeRepository.radarBadge")
    }
}
