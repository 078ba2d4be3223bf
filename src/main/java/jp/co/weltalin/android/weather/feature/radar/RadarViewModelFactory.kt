/*
 * Chooses the radar's server addresses and builds its view models with their repositories.
 * RadarServers.url returns either a fixed default address or a path under a single base address.
 * RadarViewModelFactory passes those addresses, shared OkHttp clients and caches into each
 * repository when it creates a view model. The map info, point and geocoder repositories are made
 * once per factory and shared by every view model that needs them, while the others are made anew
 * on each create call.
 */
package jp.co.weltalin.android.weather.feature.radar

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertAfterMemory
import jp.co.weltalin.android.weather.data.cache.impl.CacheStrategyConvertBeforeMemory
import jp.co.weltalin.android.weather.data.cache.impl.MemoryCache
import jp.co.weltalin.android.weather.data.cache.impl.StorageCache
import jp.co.weltalin.android.weather.data.datastore.repository.RadarExperienceRepositoryImpl
import jp.co.weltalin.android.weather.data.datastore.repository.RadarSettingsRepositoryImpl
import jp.co.weltalin.android.weather.data.geocoder.GeocoderRepositoryImpl
import jp.co.weltalin.android.weather.data.geolocation.GeolocationRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.badge.RadarBadgeRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.feature.MapFeatureRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.info.MapInfoRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.point.MapPointRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.map.wind.MapWindRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.notice.RadarNoticeRepositoryImpl
import jp.co.weltalin.android.weather.data.radar.status.RadarStatusRepositoryImpl
import jp.co.weltalin.android.weather.data.weather.weather.TyphoonRepositoryImpl
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.LightningViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainSnowViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.SnowDepthViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.TyphoonViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.WindViewModel
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Where the radar reads its data. [baseUrl] null: each API at its own address; otherwise every API
 * under that one address (`<baseUrl>info/`, `<baseUrl>point/`…), which tests and the start command
 * (system property `weather.radarUrl`) point at this machine.
 */
object RadarServers {
    /**
     * Volatile, so that a value set on one thread, such as by a test, is seen by threads that
     * later build repositories. Each address is read when its repository is made, so a later
     * change does not reach repositories that already exist.
     */
    @Volatile
    var baseUrl: String? = System.getProperty("weather.radarUrl")

    /**
     * Slashes at the end of the base are trimmed before the path is added, so a base of either H
     * or H/ with path info gives H/info/.
     */
    internal fun url(path: String, default: String): String = baseUrl?.let { it.trimEnd('/') + "/" + path + "/" } ?: default
}

/**
 * Makes the radar screen's view models (the host returns it as its activity's default factory), with
 * the repositories over [RadarServers], one memory cache (and a disk cache for the map info) each.
 */
class RadarViewModelFactory(private val application: Application, private val appId: String) : ViewModelProvider.Factory {
    private val client = OkHttpClient()
    /**
     * Calls through shortClient are cut off after three seconds in total. Only the geocoder gets
     * it, beside the default client.
     */
    private val shortClient = OkHttpClient.Builder().callTimeout(3, TimeUnit.SECONDS).build()
    private val config = ApplicationConfig(appId)
    /**
     * Memory sits in front of a storage cache in the weather folder of the app's cache directory,
     * and only the map info repository uses it. memoryOnly is one instance shared by every other
     * repository here that takes a cache.
     */
    private val cache = CacheStrategyConvertAfterMemory(MemoryCache(), StorageCache(File(application.cacheDir, "weather"), 1))
    private val memoryOnly = CacheStrategyConvertAfterMemory(MemoryCache(), MemoryCache())

    /**
     * Lazy, so each of these three is built at its first use and then shared. The Rain, Typhoon,
     * Lightning, RainSnow and SnowDepth view models made by this factory all get the same mapInfo.
     */
    private val mapInfo by lazy {
        MapInfoRepositoryImpl(client, cache, config, RadarServers.url("info", "https://weather-map.example/v1/info/"))
    }
    private val mapPoint by lazy {
        MapPointRepositoryImpl(application, client, memoryOnly, config, RadarServers.url("point", "https://map-api.example/v1/"))
    }
    private val geocoder by lazy {
        GeocoderRepositoryImpl(
            client, shortClient, memoryOnly, config,
            currentBaseUrl = RadarServers.url("reverse", "https://map-api.example/cache/reverse/v1/"),
            mapBaseUrl = RadarServers.url("geo", "https://map-api.example/cache-rl/geoapi/V1/"),
        )
    }

    /**
     * The unchecked cast holds because each branch builds exactly the class it matched. A class
     * with no branch throws IllegalArgumentException. The extras are not read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = when (modelClass) {
        // On every call, RadarViewModel gets fresh notice, badge and status repositories, all
        // three addressed under the same static path.
        RadarViewModel::class.java -> RadarViewModel(
            application,
            RadarSettingsRepositoryImpl(application),
            RadarNoticeRepositoryImpl(client, memoryOnly, config, RadarServers.url("static", "https://static.example/dl/weather/")),
            RadarBadgeRepositoryImpl(client, memoryOnly, RadarServers.url("static", "https://static.example/dl/weather/")),
            RadarStatusRepositoryImpl(client, memoryOnly, RadarServers.url("static", "https://static.example/dl/weather/")),
            GeolocationRepositoryImpl(application),
            RadarExperienceRepositoryImpl(application),
        )
        RainViewModel::class.java -> RainViewModel(
            application, mapInfo, mapPoint,
            MapFeatureRepositoryImpl(client, memoryOnly, config, RadarServers.url("feature", "https://weather-map.example/v1/features/")),
            geocoder,
        )
        TyphoonViewModel::class.java -> TyphoonViewModel(
            mapInfo,
            TyphoonRepositoryImpl(client, memoryOnly, config, RadarServers.url("weather", "https://weather-api.example/Weather/V1/")),
        )
        // The wind repository gets its own two memory caches in a
        // CacheStrategyConvertBeforeMemory, new on each call, as well as the shared memoryOnly.
        WindViewModel::class.java -> WindViewModel(
            application,
            MapWindRepositoryImpl(
                client, CacheStrategyConvertBeforeMemory(MemoryCache(), MemoryCache()), memoryOnly, config,
                RadarServers.url("wind", "https://weather-map.api.example/v1/wind/"),
            ),
            geocoder,
        )
        LightningViewModel::class.java -> LightningViewModel(mapInfo)
        RainSnowViewModel::class.java -> RainSnowViewModel(application, mapInfo)
        SnowDepthViewModel::class.java -> SnowDepthViewModel(application, mapInfo, mapPoint, geocoder)
        // RadarLogger is made here too, from the application alone.
        RadarLogger::class.java -> RadarLogger(application)
        else -> throw IllegalArgumentException("not a radar view model: $modelClass")
    } as T
}
