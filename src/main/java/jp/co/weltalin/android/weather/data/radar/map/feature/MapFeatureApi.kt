/*
 * Retrofit endpoint returning a rain band's raw body, with featureId as a path segment and appid
 * as a query.
 */
package jp.co.weltalin.android.weather.data.radar.map.feature

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface MapFeatureApi {
    @GET("rainband/{featureId}")
    suspend fun getRainband(
        @Query("appid") appId: String,
        @Path("featureId") featureId: String,
    ): ResponseBody
}
