/*
 * Supplies the radar notice by fetching it through a Retrofit service built on the given OkHttp
 * client with a default Moshi converter. The fetch and its conversion to the domain RadarNotice
 * are routed through the injected cache strategy under the RADAR_NOTICE category. The work runs on
 * the injected dispatcher, IO by default, and any failure is logged before the Result is returned.
 */
package jp.co.weltalin.android.weather.data.radar.notice

import com.squareup.moshi.Moshi
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import jp.co.weltalin.android.weather.core.common.logger.logFailure
import okhttp3.OkHttpClient
import jp.co.weltalin.android.weather.core.radar.notice.RadarNotice
import jp.co.weltalin.android.weather.core.radar.notice.RadarNoticeRepository
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RadarNoticeRepositoryImpl(
    okHttpClient: OkHttpClient,
    private val cacheStrategy: CacheStrategy,
    private val applicationConfig: ApplicationConfig,
    baseUrl: String = "https://static.example/dl/weather/",
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : RadarNoticeRepository {

    /**
     * Built once per repository instance; Retrofit rejects a baseUrl that does not end with a
     * slash.
     */
    private val service: RadarNoticeService = Retrofit
        .Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
        .client(okHttpClient)
        .build()
        .create(RadarNoticeService::class.java)

    override suspend fun radarNotice(): Result<RadarNotice> = withContext(dispatcher) {
        cacheStrategy(
            category = CacheCategory.RADAR_NOTICE,
            dataSource = { service.getRadarNotice() },
            converter = { toRadarNotice(it, applicationConfig) }
        ).logFailure("RadarNoticeRepository.radarNotice")
    }

    companion object
}
