/*
 * Fetches wind data from a Retrofit wind API and turns it into domain results. loadInfo queries
 * the available models directly, and loadMesh and loadPoint need the WindInfo it returns: they
 * read the chosen model's properties to build both the request parameters and a cache key. Mesh
 * and point requests go through two separately injected CacheStrategy instances, each given a
 * category, a key, a fetch lambda and a converter. All calls run on the injected dispatcher, which
 * is IO by default, and each result is passed through logFailure with its own tag.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import jp.co.weltalin.android.weather.core.radar.map.wind.RadarWindRepository
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import jp.co.weltalin.android.weather.core.radar.map.wind.WindMesh
import com.squareup.moshi.Moshi
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.weather.core.radar.map.wind.PointWind
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import jp.co.weltalin.android.weather.tool.util.extension.format
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.logger.logFailure
import jp.co.weltalin.android.weather.core.common.time.TimeFormatter
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Wind API へアクセスするリポジトリの実装クラスです。
 */
class MapWindRepositoryImpl(
    okHttpClient: OkHttpClient,
    private val beforeMemoryCacheStrategy: CacheStrategy,
    private val afterMemoryCacheStrategy: CacheStrategy,
    private val applicationConfig: ApplicationConfig,
    baseUrl: String = "https://weather-map.api.example/v1/wind/",
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val api: MapWindApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
        .client(okHttpClient)
        .build()
        .create(MapWindApi::class.java)
) : RadarWindRepository {

    /**
     * modelValues is built once, when the companion is initialised, by joining the value of every
     * WindModel entry with commas; for example, two models with values "a" and "b" give "a,b".
     */
    companion object {
        /**
         * モデル一覧のクエリ用文字列
         */
        private val modelValues: String = WindModel.entries.joinToString(",") { it.value }
    }

    /**
     * 情報を取得します。
     */
    override suspend fun loadInfo(): Result<WindInfo> = withContext(dispatcher) {
        // The catch order matters: CancellationException is rethrown before the general Exception
        // catch, so coroutine cancellation propagates instead of being wrapped as a failed Result.
        val result: Result<WindInfo> = try {
            val response = api.getInfo(
                appid = applicationConfig.appId,
                models = modelValues,
                limit = 2
            )
            // Only a response that was fetched and mapped without throwing becomes a success; any
            // exception from the call or from toMapWindInfo becomes Result.failure.
            Result.success(response.toMapWindInfo())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        result.logFailure("MapWindRepository.info")
    }

    /**
     * [model] におけるの [time] の時刻の風の情報を取得します。
     */
    override suspend fun loadMesh(
        windInfo: WindInfo,
        model: WindModel,
        time: Long
    ): Result<WindMesh> = withContext(dispatcher) {
        val property = windInfo.propertiesOf(model)
        val timeFormatter = TimeFormatter.get()
        val timeString = timeFormatter.format(time)
        val observationTimeString = timeFormatter.format(property.observationTime())
        // The key joins model value, observation time and target time with no separator, so the
        // same model, base time and target time map to the same cache entry.
        val cacheKey = model.value + observationTimeString + timeString

        // dataSource returns the raw response bytes, and the converter maps them using the model
        // property and the original Long time rather than the formatted string.
        afterMemoryCacheStrategy(
            category = CacheCategory.MAP_WIND_MESH,
            key = cacheKey,
            dataSource = {
                api.getMesh(
                    appid = applicationConfig.appId,
                    model = model.value,
                    time = timeString,
                    baseTimeStr = observationTimeString
                ).bytes()
            },
            converter = { MeshMapper.map(it, property, time) }
        ).logFailure("MapWindRepository.mesh")
    }

    /**
     * [model]・[longitude]・[latitude] の点の風の情報を取得します。
     */
    override suspend fun loadPoint(
        windInfo: WindInfo,
        model: WindModel,
        latitude: Double,
        longitude: Double
    ): Result<PointWind> = withContext(dispatcher) {
        val property = windInfo.propertiesOf(model)
        // Longitude comes first, and the same string is used as the query parameter and as part of
        // the cache key.
        val coordinate = "%.3f,%.3f".format(longitude, latitude) // 小数点第3位まで返す
        val timeFormatter = TimeFormatter.get()
        val observationTimeString = timeFormatter.format(property.observationTime())
        val sinceTimeString = timeFormatter.format(property.sinceTime())
        val untilTimeString = timeFormatter.format(property.untilTime())
        // The key covers the model, the coordinate and all three times, so a new observation time
        // or time window yields a separate entry.
        val cacheKey =
            model.value + coordinate + observationTimeString + sinceTimeString + untilTimeString

        // Unlike the mesh path, the parsed point response goes straight to the converter, which
        // also receives the whole windInfo.
        beforeMemoryCacheStrategy(
            category = CacheCategory.MAP_WIND_POINT,
            key = cacheKey,
            dataSource = {
                api.getPoint(
                    appid = applicationConfig.appId,
                    model = model.value,
                    coordinates = coordinate,
                    baseTimeStr = observationTimeString,
                    since = sinceTimeString,
                    until = untilTimeString
                )
            },
            converter = { PointMapper.map(it, windInfo) }
        ).logFailure("MapWindRepository.point")
    }

}
