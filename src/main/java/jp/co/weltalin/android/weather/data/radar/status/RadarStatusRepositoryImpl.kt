/*
 * Fetches the radar status through a Retrofit API that uses the given OkHttp client and a Moshi
 * converter, and hands both the fetch and a converter to the cache strategy under the radar-status
 * cache category. The whole call runs on the injected dispatcher, which is IO by default. The
 * resulting Result passes through logFailure with a tag before it is returned.
 */
package jp.co.weltalin.android.weather.data.radar.status

import com.squareup.moshi.Moshi
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import jp.co.weltalin.android.weather.core.common.logger.logFailure
import okhttp3.OkHttpClient
import jp.co.weltalin.android.weather.core.radar.status.RadarStatus
import jp.co.weltalin.android.weather.core.radar.status.RadarStatusRepository
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RadarStatusRepositoryImpl(
    okHttpClient: OkHttpClient,
    private val cacheStrategy: CacheStrategy,
    baseUrl: String = "https://static.example/dl/weather/",
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : RadarStatusRepository {

    /**
     * Built once per instance; Retrofit rejects a baseUrl that does not end in a slash.
     */
    private val api: RadarStatusApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
        .client(okHttpClient)
        .build()
        .create(RadarStatusApi::class.java)

    override suspend fun radarStatus(): Result<RadarStatus?> {
        return withContext(dispatcher) {
            cacheStrategy(
                category = CacheCategory.RADAR_STATUS,
                dataSource = { api.getRadarStatus() },
                converter = { toRadarStatus(it) }
            ).logFailure("RadarStatusRepository.radarStatus")
        }
    }

    companion object
}
