/*
 * Fetches radar and snow-depth readings for a single map point from a Retrofit API, always routing
 * each request through the injected cache strategy on the given dispatcher. Both public methods
 * build one coordinate string that serves as the cache key and as the request parameter. They then
 * log any failure and pass the Result through a shared failure hook. An HTTP 429 in that hook
 * records an analytics issue and invalidates the lazily built data source.
 */
package jp.co.weltalin.android.weather.data.radar.map.point

import android.content.Context
import com.squareup.moshi.Moshi
import jp.co.weltalin.android.weather.core.common.logger.logFailure
import jp.co.weltalin.android.weather.core.radar.map.point.MapPointRepository
import jp.co.weltalin.android.weather.core.radar.map.point.PointRadar
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth
import jp.co.weltalin.android.weather.tool.log.analysis.AnalyticsLogger
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import jp.co.weltalin.android.weather.tool.log.analysis.Issue
import jp.co.weltalin.android.weather.tool.util.extension.format
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig

/**
 * When no api is passed, one is built from baseUrl and okHttpClient with a Moshi converter;
 * passing an api makes both of those arguments unused.
 */
internal class MapPointRepositoryImpl(
    context: Context,
    okHttpClient: OkHttpClient,
    private val cacheStrategy: CacheStrategy,
    private val applicationConfig: ApplicationConfig,
    baseUrl: String = "https://map-api.example/v1/",
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val api: RadarApi = Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(
            MoshiConverterFactory.create(
                Moshi.Builder().build()
            )
        )
        .client(okHttpClient)
        .build().create(RadarApi::class.java),
) : MapPointRepository {

    /**
     * Lazy, so the data source is created only when a 429 response first reaches handleFailure,
     * its sole use here.
     */
    private val dataSource by lazy { MapPointDataSource(context) }

    override suspend fun pointRadar(
        latitude: Double,
        longitude: Double,
    ): Result<PointRadar> {
        return withContext(dispatcher) {
            // Longitude comes first, then latitude, at three decimals. Points whose values format
            // to the same text share one cache entry and one request.
            val coordinates = "%.3f,%.3f".format(longitude, latitude)

            // The fetch lambda and converter are handed to cacheStrategy, which decides whether
            // the API is actually called.
            val result = cacheStrategy(
                category = CacheCategory.POINT_RADAR,
                key = coordinates,
                dataSource = {
                    api.getRadar(
                        appId = applicationConfig.appId,
                        coordinates = coordinates,
                        z = "15",
                        unit = "1"
                    )
                },
                converter = { response -> response.toPointRadar() }
            )

            // Kotlin's onFailure returns the same Result, so the caller still receives the
            // original success or failure.
            result.logFailure("MapPointRepository.pointRadar")
                .handleFailure()
        }
    }

    override suspend fun pointSnowDepth(
        latitude: Double,
        longitude: Double,
    ): Result<PointSnowDepth> {
        // Unlike pointRadar, the key is built before switching dispatchers; the resulting string
        // is the same.
        val coordinates = "%.3f,%.3f".format(longitude, latitude)
        return withContext(dispatcher) {
            val result = cacheStrategy(
                category = CacheCategory.POINT_SNOW_DEPTH,
                key = coordinates,
                dataSource = {
                    api.getSnowDepth(
                        appId = applicationConfig.appId,
                        coordinates = coordinates,
                        span = "6",
                        past = "24",
                    )
                },
                converter = { response -> response.toPointSnowDepth() }
            )

            result.logFailure("MapPointRepository.pointSnowDepth")
                .handleFailure()
        }
    }

    /**
     * Only an HttpException with code 429 triggers side effects; every other error passes through
     * untouched.
     */
    private fun <T> Result<T>.handleFailure() = onFailure { error ->
        if (error is HttpException) {
            if (error.code() == 429) {
                AnalyticsLogger.logIssue(Issue.RADAR_TOO_MANY_REQUESTS)
                dataSource.invalidate()
            }
        }
    }

    companion object
}
