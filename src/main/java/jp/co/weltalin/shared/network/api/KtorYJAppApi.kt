/*
 * Issues GET requests to the home notice, assist tab, quick info and transit endpoints through one
 * injected HttpClient, as an implementation of HomeNoticeApi. Each method builds its URL from
 * appConfig.baseUrl() and adds the appid query parameter; the home notice, assist tab and quick
 * info calls also send os_t and mark tablets. body() decodes each response into the method's
 * declared return type. The class holds only the client and config, so calls are independent and
 * can be made in any order.
 */
package jp.co.weltalin.shared.network.api

import jp.co.weltalin.shared.AppConfig
import jp.co.weltalin.shared.appId
import jp.co.weltalin.shared.osType
import jp.co.weltalin.shared.network.assistTabUrl
import jp.co.weltalin.shared.network.homeNoticeUrl
import jp.co.weltalin.shared.network.quickInfoUrl
import jp.co.weltalin.shared.network.transitAssistUrl
import jp.co.weltalin.shared.network.transitBaseUrl
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.appendPathSegments
import jp.co.weltalin.shared.Device
import jp.co.weltalin.shared.network.api.model.assisttabbff.AssistResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.QuickInfoResponse
import jp.co.weltalin.shared.network.api.model.mermaidbff.homenotice.HomeNoticeResponse
import jp.co.weltalin.shared.network.api.model.transit.AssistResponse as TransitAssistResponse
import jp.co.weltalin.shared.network.api.model.transit.DirectionResponse
import jp.co.weltalin.shared.network.api.model.transit.StationResponse

class KtorYJAppApi(
    private val defaultHttpClient: HttpClient,
    private val appConfig: AppConfig,
) : HomeNoticeApi {
    override suspend fun getHomeNoticeBff(
        localjis: String?,
        calendarLastModifiedTime: Long?,
        bucketId: String?,
    ): HomeNoticeResponse =
        defaultHttpClient
            .get {
                url(homeNoticeUrl(appConfig.baseUrl()))
                parameter("appid", appConfig.appId())
                parameter("os_t", appConfig.osType())

                // Only tablets add device=tablet; any other device sends no device key at all.
                if (appConfig.device == Device.TABLET) {
                    parameter("device", "tablet")
                }

                // Ktor's parameter() skips a null value, so a null localjis or bucketId leaves
                // that key out of the query instead of sending an empty one.
                parameter("localjis", localjis)

                // The calendar timestamp is sent only when the caller has one, while showCalendar
                // is sent as true on every call.
                if (calendarLastModifiedTime != null) {
                    parameter("calendarLastModifiedTime", calendarLastModifiedTime)
                }

                parameter("showCalendar", true)
                parameter("bucketId", bucketId)
            }.body()

    override suspend fun getTransitStation(
        stationCode: String,
        directionCode: String,
    ): StationResponse =
        defaultHttpClient
            .get {
                // The endpoint path is joined to the transit base URL by plain string
                // concatenation, so the base URL should not end with a slash.
                url(transitBaseUrl(appConfig.baseUrl()) + "/timetable/station")
                parameter("appid", appConfig.appId())
                parameter("stationCode", stationCode)
                parameter("directionCode", directionCode)
                parameter("driveDayKind", 1)
                parameter("cache", 1)
            }.body()

    override suspend fun getAssistTabBff(
        localjis: String,
        refresh: Boolean,
    ): AssistResponse =
        defaultHttpClient
            .get {
                url(assistTabUrl(appConfig.baseUrl()))
                parameter("appid", appConfig.appId())
                parameter("os_t", appConfig.osType())

                if (appConfig.device == Device.TABLET) {
                    parameter("device", "tablet")
                }

                parameter("localjis", localjis)

                // A refresh adds a Cache-Control: no-cache request header, so any HTTP cache must
                // revalidate with the server before it can answer with a stored response.
                if (refresh) {
                    header(HttpHeaders.CacheControl, "no-cache")
                }
            }.body()

    override suspend fun getTransitDirection(stationCode: String): DirectionResponse =
        defaultHttpClient
            .get {
                // Inside this block the base URL is set first, and only then are the path segments
                // appended, so they extend the base URL's path. The stationCode is added as its
                // own encoded segment, which gives a path like
                // …/timetable/direction/station/{stationCode}.
                url {
                    url(transitBaseUrl(appConfig.baseUrl()))
                    parameter("appid", appConfig.appId())
                    appendPathSegments("timetable", "direction", "station", stationCode)
                }
            }.body()

    override suspend fun getQuickInfo(
        localjis: String?,
        refresh: Boolean,
    ): QuickInfoResponse =
        defaultHttpClient
            .get {
                url(quickInfoUrl(appConfig.baseUrl()))
                parameter("appid", appConfig.appId())
                parameter("os_t", appConfig.osType())

                if (appConfig.device == Device.TABLET) {
                    parameter("device", "tablet")
                }

                parameter("localjis", localjis)

                // This is the same no-cache rule as the assist tab call, and it applies only when
                // refresh is true.
                if (refresh) {
                    header(HttpHeaders.CacheControl, "no-cache")
                }
            }.body()

    override suspend fun getTransitAssist(query: String): TransitAssistResponse =
        defaultHttpClient
            .get {
                // The /assist path is appended to the transit assist base URL as a string. The
                // query is sent as-is, together with a fixed railwaytypecode.
                url(transitAssistUrl(appConfig.baseUrl()) + "/assist")
                parameter("appid", appConfig.appId())
                parameter("query", query)
                parameter("railwaytypecode", 7)
            }.body()
}
