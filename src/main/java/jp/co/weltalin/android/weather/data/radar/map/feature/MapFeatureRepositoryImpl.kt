/*
 * Fetches a rainband map feature as raw text from a Retrofit service and passes the request
 * through a CacheStrategy keyed by category and feature id. The Retrofit API is built once per
 * instance, using the injected OkHttp client and a Moshi converter. Each call switches to the
 * injected dispatcher, which is Dispatchers.IO by default, before it invokes the cache strategy.
 */
package jp.co.weltalin.android.weather.data.radar.map.feature

import com.squareup.moshi.Moshi
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlin.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import jp.co.weltalin.android.weather.core.radar.map.MapFeatureRepository
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class MapFeatureRepositoryImpl(
    okHttpClient: OkHttpClient,
    private val cacheStrategy: CacheStrategy,
    private val applicationConfig: ApplicationConfig,
    baseUrl: String = "https://weather-map.example/v1/features/",
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : MapFeatureRepository {

    /**
     * Retrofit rejects a base URL that does not end in '/', so any baseUrl passed in must keep the
     * trailing slash that the default has.
     */
    private val featureApi: MapFeatureApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
        .client(okHttpClient)
        .build()
        .create(MapFeatureApi::class.java)

    /**
     * The first lambda calls the API with the configured app id and reads the whole response body
     * as a string. The second lambda returns its input unchanged. withContext keeps this work off
     * the caller's thread.
     */
    override suspend fun rainband(featureId: String): Result<String> = withContext(dispatcher) {
        cacheStrategy(
            CacheCategory.MAP_RAINBAND,
            featureId,
            { featureApi.getRainband(applicationConfig.appId, featureId).string() },
            { it },
        )
    }

    companion object
}
