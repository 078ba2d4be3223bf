/*
 * Reverse-geocodes a coordinate pair into a GeolocationAddress. It encodes the pair into a string
 * key, fetches through the injected CacheStrategy, and maps the raw response using coordinates
 * decoded back from that key. The constructor builds two Retrofit GeocoderApi clients against
 * different base URLs and OkHttp clients, and requestForMap queries the one on the short-timeout
 * client. The whole call runs on the injected dispatcher, and the Result passes through logFailure
 * before it is returned.
 */
package jp.co.weltalin.android.weather.data.geocoder

import com.squareup.moshi.Moshi
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.coordinate.CoordinateFormatter
import jp.co.weltalin.android.weather.core.common.geocoder.GeocoderRepository
import jp.co.weltalin.android.weather.core.common.geocoder.GeolocationAddress
import jp.co.weltalin.android.weather.core.common.logger.logFailure
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Callers need to pass only the two OkHttp clients, the cache strategy and the config. Tests can
 * inject the dispatcher or ready-made GeocoderApi instances, and then the matching base URL
 * parameter is never read.
 */
class GeocoderRepositoryImpl(
    defaultOkHttpClient: OkHttpClient,
    shortTimeoutOkHttpClient: OkHttpClient,
    private val cacheStrategy: CacheStrategy,
    private val applicationConfig: ApplicationConfig,
    currentBaseUrl: String = "https://map-api.example/cache/reverse/v1/",
    mapBaseUrl: String = "https://map-api.example/cache-rl/geoapi/V1/",
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val currentApi: GeocoderApi = Retrofit.Builder()
        .baseUrl(currentBaseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
        .client(defaultOkHttpClient)
        .build()
        .create(GeocoderApi::class.java),
    private val mapApi: GeocoderApi = Retrofit.Builder()
        .baseUrl(mapBaseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
        .client(shortTimeoutOkHttpClient)
        .build()
        .create(GeocoderApi::class.java),
) : GeocoderRepository {

    override suspend fun requestForMap(
        latitude: Double,
        longitude: Double,
    ): Result<GeolocationAddress> = withContext(dispatcher) {
        // This string is both the cache key and the query sent to the API, so every pair of
        // coordinates that encodes to the same string shares one cache entry.
        val geohash = CoordinateFormatter.encode(latitude, longitude)
        // The converter maps with coordinates decoded from the key, not with the caller's
        // arguments, which the destructured names shadow. An address built from a cached response
        // therefore depends only on the key, not on which input coordinates first filled that
        // entry.
        val result = cacheStrategy(
            category = CacheCategory.REVERSE_GEOCODER,
            key = geohash,
            dataSource = { mapApi.reverseGeocode(applicationConfig.appId, geohash) },
            converter = { response ->
                CoordinateFormatter.decode(geohash)
                    .let { (latitude, longitude) ->
                        GeocoderResultMapper.map(response, latitude, longitude)
                    }
            },
        )
        // The value of logFailure is the last expression of the withContext block, so it is what
        // the caller receives.
        result.logFailure("GeocoderRepository.requestForMap")
    }

    companion object
}
