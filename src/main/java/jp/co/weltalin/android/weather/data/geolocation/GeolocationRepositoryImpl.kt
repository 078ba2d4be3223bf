/*
 * Adapts the geolocation API to the repository interface, converting each GeolocationFix into a
 * CurrentLocation for both the update stream and one-shot requests.
 */
package jp.co.weltalin.android.weather.data.geolocation

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import jp.co.weltalin.android.weather.core.common.geolocation.CurrentLocation
import jp.co.weltalin.android.weather.core.common.geolocation.GeolocationRepository

/**
 * Android API 経由で位置情報を取得する実装。
 */
internal class GeolocationRepositoryImpl(
    context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val api: GeolocationApi = GeolocationApiFactory.defaultApiProvider.create(context),
) : GeolocationRepository {

    override val stream: Flow<CurrentLocation>
        get() = api.updates.map(GeolocationFix::toCurrentLocation)

    /**
     * The request runs on the injected dispatcher, Main by default, so the API's callbacks and
     * channel work are set up from that thread.
     */
    override suspend fun requestForeground(): Result<CurrentLocation> = withContext(dispatcher) {
        api.requestForeground().toCurrentLocationResult()
    }

    override fun start() = api.start()

    override fun stop() = api.stop()
}
