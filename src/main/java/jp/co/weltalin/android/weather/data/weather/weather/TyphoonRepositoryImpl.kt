package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.Moshi
import config.ApplicationConfig
import converter.MoshiConverters
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import typhoon.TyphoonInfo
import typhoon.TyphoonRepository
import util.logFailure

/**
 * Passing api replaces the Retrofit default, so baseUrl and okHttpClient are then unused for it.
 * Retrofit requires baseUrl to end with "/".
 */
class TyphoonRepositoryImpl(
    okHttpClient: OkHttpClient,
    private val cacheStrategy: CacheStrategy,
    private val applicationConfig: ApplicationConfig,
    baseUrl: String = "https://weather-api.example/Weather/V1/",
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val api: TyphoonApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverters.create(Moshi.Builder().build()))
        .client(okHttpClient)
        .build()
        .create(TyphoonApi::class.java),
) : TyphoonRepository {

    /**
     * Runs on dispatcher, which is Dispatchers.IO unless given. logFailure applies to the returned
     * Result after leaving that dispatcher.
     */
    override suspend fun detail(): kotlin.Result<TyphoonInfo> =
        withContext(dispatcher) {
            cacheStrategy.getOrFetch(
                category = CacheCategory.GET_TYPHOON,
                call = { api.getTyphoon(applicationConfig.appId()) },
                convert = { response ->
                    response.toResult()
                },
            )
        }.logFailure("TyphoonRepository.detail")

    companion object
}
