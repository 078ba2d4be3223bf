/*
 * Fetches five kinds of radar map data (typhoon, snow depth, rain and snow, lightning, rain) over
 * HTTP and turns each response into its domain model wrapped in a Result. One Retrofit service,
 * built at construction with Moshi JSON conversion and the injected OkHttp client, is shared by
 * all five methods. Each method moves to the dispatcher, sends the app id from the config, and
 * converts the response. Any non-cancellation exception becomes a failure. The methods share no
 * mutable state and can be called in any order.
 */
package jp.co.weltalin.android.weather.data.radar.map.info

import com.squareup.moshi.Moshi
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import jp.co.weltalin.android.weather.core.common.logger.logFailure
import jp.co.weltalin.android.weather.core.radar.map.MapInfoRepository
import jp.co.weltalin.android.weather.core.radar.map.MapLightning
import jp.co.weltalin.android.weather.core.radar.map.MapRain
import jp.co.weltalin.android.weather.core.radar.map.MapRainSnow
import jp.co.weltalin.android.weather.core.radar.map.MapSnowDepth
import jp.co.weltalin.android.weather.core.radar.map.MapTyphoon
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * 地図情報のリポジトリ実装。Retrofit経由で地図情報APIを呼び出す。
 *
 * @param okHttpClient OkHttpクライアント
 * @param cacheStrategy キャッシュ取得ポリシー
 * @param applicationConfig アプリケーション設定
 * @param baseUrl 地図情報APIのベースURL
 * @param dispatcher Retrofit呼び出しを実行するコルーチンディスパッチャ
 */
class MapInfoRepositoryImpl(
    okHttpClient: OkHttpClient,
    private val cacheStrategy: CacheStrategy,
    private val applicationConfig: ApplicationConfig,
    baseUrl: String = DEFAULT_BASE_URL,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : MapInfoRepository {

    /**
     * Built once per instance, so Retrofit rejects a malformed base URL, or one whose path lacks a
     * trailing slash, in the constructor rather than on a later call.
     */
    private val api =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .client(okHttpClient)
            .build()
            .create(MapInfoApi::class.java)

    /**
     * The try block's Result is handed to logFailure, and whatever logFailure returns becomes the
     * value of withContext and so of this method.
     */
    override suspend fun typhoon(): Result<MapTyphoon> = withContext(dispatcher) {
        val result: Result<MapTyphoon> = try {
            // The conversion runs inside the try, so a response that fails mapping also yields a
            // failure instead of throwing to the caller.
            Result.success(api.typhoon(applicationConfig.appId).toMapTyphoon())
        } catch (e: CancellationException) {
            // キャンセルは失敗として扱わず再送出する
            throw e
        } catch (e: Exception) {
            // Only Exception is caught, so Errors still propagate.
            Result.failure(e)
        }

        // The tag names the method so failures from the five endpoints can be told apart.
        result.logFailure("MapInfoRepository.typhoon")
    }

    /**
     * Same flow as typhoon, for snow depth.
     */
    override suspend fun snowDepth(): Result<MapSnowDepth> = withContext(dispatcher) {
        val result: Result<MapSnowDepth> = try {
            Result.success(api.snowDepth(applicationConfig.appId).toMapSnowDepth())
        } catch (e: CancellationException) {
            // キャンセルは失敗として扱わず再送出する
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

        result.logFailure("MapInfoRepository.snowDepth")
    }

    /**
     * Same flow as typhoon, for rain and snow.
     */
    override suspend fun rainSnow(): Result<MapRainSnow> = withContext(dispatcher) {
        val result: Result<MapRainSnow> = try {
            Result.success(api.rainSnow(applicationConfig.appId).toMapRainSnow())
        } catch (e: CancellationException) {
            // キャンセルは失敗として扱わず再送出する
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

        result.logFailure("MapInfoRepository.rainSnow")
    }

    /**
     * Same flow as typhoon, for lightning.
     */
    override suspend fun lightning(): Result<MapLightning> = withContext(dispatcher) {
        val result: Result<MapLightning> = try {
            Result.success(api.lightning(applicationConfig.appId).toMapLightning())
        } catch (e: CancellationException) {
            // キャンセルは失敗として扱わず再送出する
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

        result.logFailure("MapInfoRepository.lightning")
    }

    /**
     * Same flow as typhoon, for rain.
     */
    override suspend fun rain(): Result<MapRain> = withContext(dispatcher) {
        val result: Result<MapRain> = try {
            Result.success(api.rain(applicationConfig.appId).toMapRain())
        } catch (e: CancellationException) {
            // キャンセルは失敗として扱わず再送出する
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

        result.logFailure("MapInfoRepository.rain")
    }

    companion object {
        /**
         * Ends in a slash so Retrofit resolves each endpoint's relative path under this prefix.
         */
        private const val DEFAULT_BASE_URL = "https://weather-map.example/v1/info/"
    }
}
