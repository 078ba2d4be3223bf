/*
 * Fetches typhoon details from a remote HTTP API and routes the call through a shared cache
 * strategy. Unless a TyphoonApi is injected, the constructor builds a Retrofit client with a Moshi
 * converter from the given OkHttpClient and base URL. detail runs the cached request on the
 * supplied dispatcher, which defaults to the IO dispatcher.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.Moshi
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.logger.logFailure
import jp.co.weltalin.android.weather.core.radar.typhoon.TyphoonRepository
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import jp.co.weltalin.android.weather.feature.radar.impl.model.TyphoonInfo
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * baseUrl and okHttpClient are read only by the default api expression, so injecting an api leaves
 * both unused.
 */
class TyphoonRepositoryImpl(
    okHttpClient: OkHttpClient,
    private val cacheStrategy: CacheStrategy,
    private val applicationConfig: ApplicationConfig,
    baseUrl: String = "https://weather-api.example/Weather/V1/",
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val api: TyphoonApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
        .client(okHttpClient)
        .build()
        .create(TyphoonApi::class.java),
) : TyphoonRepository {

    override suspend fun detail(): kotlin.Result<TyphoonInfo?> =
        withContext(dispatcher) {
            // The API call is the data source and toResult is the converter, both handed to
            // cacheStrategy under the GET_TYPHOON category.
            cacheStrategy(
                category = CacheCategory.GET_TYPHOON,
                dataSource = { api.getTyphoon(applicationConfig.appId) },
                converter = { response ->
                    response.toResult()
                },
            )
        }.logFailure("TyphoonRepository.detail")

    companion object
}
