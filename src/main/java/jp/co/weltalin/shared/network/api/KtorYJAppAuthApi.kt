/*
 * Implements AuthApi over a Ktor HTTP client, with one suspend method per backend endpoint. Each
 * call gets a client from the injected HttpClientProvider and builds the endpoint URL from the
 * base URL in AppConfig. It then adds query parameters, headers or a JSON body, and deserializes
 * the reply into the method's response type. AppConfig also supplies the OS type, app id and
 * device kind that several requests send. The class holds no state between calls beyond these two
 * collaborators, so its methods need no particular call order.
 */
package jp.co.weltalin.shared.network.api

import jp.co.weltalin.shared.AppConfig
import jp.co.weltalin.shared.osType
import jp.co.weltalin.shared.appId

import jp.co.weltalin.shared.network.homeNoticeBffUrl
import jp.co.weltalin.shared.network.badgeBffUrl
import jp.co.weltalin.shared.network.deliveryLinkedStatusUrl
import jp.co.weltalin.shared.network.quickInfoUrl
import jp.co.weltalin.shared.network.transitRegistrationUrl
import jp.co.weltalin.shared.network.assistTabBffUrl

import jp.co.weltalin.shared.network.api.model.assisttabbff.AssistResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.QuickInfoResponse

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

import jp.co.weltalin.shared.Device

import jp.co.weltalin.shared.network.api.model.mermaidbff.homenotice.HomeNoticeResponse

import jp.co.weltalin.shared.network.api.model.transitregistration.CreateTimerRequest
import jp.co.weltalin.shared.network.api.model.transitregistration.CreateResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.DeleteTimerRequest
import jp.co.weltalin.shared.network.api.model.transitregistration.GetResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.UpdateResponse

import jp.co.weltalin.shared.network.api.model.deliverylinkedstatus.DeliveryLinkedStatusResponse

import jp.co.weltalin.shared.network.api.model.badge.BadgeResponse

class KtorYJAppAuthApi(
    authApiService: HttpClientProvider,
    private val appConfig: AppConfig,
) : AuthApi {
    /**
     * The provider is kept instead of a single client, so every request asks it for a client at
     * call time.
     */
    private val clientProvider = authApiService

    override suspend fun getHomeNoticeBff(
        localjis: String?,
        calendarLastModifiedTime: Long?,
        bucketId: String?,
    ): HomeNoticeResponse {
        val client = clientProvider.httpClient()
        val httpResponse: HttpResponse = client.get {
            url(homeNoticeBffUrl(appConfig.baseUrl()))

            parameter("os_t", appConfig.osType())

            // Only tablets add device=tablet; any other Device value sends no device key.
            if (appConfig.device() == Device.TABLET) {
                parameter("device", "tablet")
            }

            // Ktor's parameter skips a null value, so a null localjis or bucketId sends no key at
            // all; the explicit null check on calendarLastModifiedTime has the same effect.
            parameter("localjis", localjis)
            calendarLastModifiedTime?.let {
                parameter("calendarLastModifiedTime", it)
            }
            // showCalendar is always sent as true, so this endpoint is never asked to leave the
            // calendar out.
            parameter("showCalendar", true)
            parameter("bucketId", bucketId)
        }.body()

        // body() deserializes the response into HomeNoticeResponse, the method's declared return
        // type.
        return httpResponse.body()
    }

    override suspend fun getBadgeBff(
        localjis: String?,
        assistEventId: String?,
        lastVisitTimeToAssist: Int?,
    ): BadgeResponse {
        val client = clientProvider.httpClient()
        val httpResponse: HttpResponse = client.get {
            url(badgeBffUrl(appConfig.baseUrl()))

            // Unlike the home notice call, this request sends appid and never sends the device
            // parameter.
            parameter("appid", appConfig.appId())
            parameter("os_t", appConfig.osType())
            parameter("localjis", localjis)
            parameter("assistEventId", assistEventId)
            // The number is sent as its string form, so 30 becomes "30"; a null value drops the
            // key.
            parameter("lastVisitTimeToAssist", lastVisitTimeToAssist)
        }.body()

        return httpResponse.body()
    }

    override suspend fun getDeliveryLinkedStatus(forceRefresh: Boolean): DeliveryLinkedStatusResponse {
        val client = clientProvider.httpClient()
        val httpResponse: HttpResponse = client.get {
            url(deliveryLinkedStatusUrl(appConfig.baseUrl()))

            // Cache-Control: no-cache asks caches to revalidate instead of serving a stored copy;
            // when forceRefresh is false the header is left out, so a cached reply can still be
            // returned.
            if (forceRefresh) {
                header(HttpHeaders.CacheControl, "no-cache")
            }
        }.body()

        return httpResponse.body()
    }

    override suspend fun getQuickInfo(
        localjis: String?,
        stationId1: String?,
        directionId1: String?,
        stationId2: String?,
        directionId2: String?,
        refresh: Boolean,
    ): QuickInfoResponse {
        val client = clientProvider.httpClient()
        val httpResponse: HttpResponse = client.get {
            url(quickInfoUrl(appConfig.baseUrl()))

            parameter("os_t", appConfig.osType())

            if (appConfig.device() == Device.TABLET) {
                parameter("device", "tablet")
            }
            parameter("localjis", localjis)
            // A station and its direction are sent only as a pair: stationId1="S1" with
            // directionId1=null sends neither key. The second pair is checked on its own, so a
            // request can carry the second pair without the first.
            if (stationId1 != null && directionId1 != null) {
                parameter("stationId1", stationId1)
                parameter("directionId1", directionId1)
            }
            if (stationId2 != null && directionId2 != null) {
                parameter("stationId2", stationId2)
                parameter("directionId2", directionId2)
            }

            // Same cache bypass as getDeliveryLinkedStatus, driven here by refresh.
            if (refresh) {
                header(HttpHeaders.CacheControl, "no-cache")
            }
        }.body()

        return httpResponse.body()
    }

    override suspend fun getTransitregistration(): GetResponse {
        val client = clientProvider.httpClient()
        val httpResponse: HttpResponse = client.get {
            // The second argument selects which transit registration URL the helper returns; the
            // same helper serves the GET, CREATE and UPDATE calls.
            url(transitRegistrationUrl(appConfig.baseUrl(), "GET"))
        }.body()

        return httpResponse.body()
    }

    override suspend fun createTransitregistration(body: CreateTimerRequest?): CreateResponse {
        val client = clientProvider.httpClient()

        val httpResponse: HttpResponse = client.post(transitRegistrationUrl(appConfig.baseUrl(), "CREATE")) {
            // Marks the request body as JSON, so the request object passed to setBody is sent in
            // that format.
            contentType(ContentType.Application.Json)

            setBody(body)
        }.body()
        return httpResponse.body()
    }

    override suspend fun updateTransitregistration(body: DeleteTimerRequest?): UpdateResponse {
        val client = clientProvider.httpClient()

        // The update uses PUT with a DeleteTimerRequest body, sent as JSON in the same way as the
        // create call.
        val httpResponse: HttpResponse = client.put(transitRegistrationUrl(appConfig.baseUrl(), "UPDATE")) {
            contentType(ContentType.Application.Json)

            setBody(body)
        }.body()
        return httpResponse.body()
    }

    override suspend fun getAssistTabBff(
        localjis: String?,
        shouldShowSchedule: Boolean,
        refresh: Boolean,
    ): AssistResponse {
        val client = clientProvider.httpClient()
        val httpResponse: HttpResponse = client.get {
            url(assistTabBffUrl(appConfig.baseUrl()))

            parameter("os_t", appConfig.osType())

            if (appConfig.device() == Device.TABLET) {
                parameter("device", "tablet")
            }
            parameter("localjis", localjis)
            // The caller's shouldShowSchedule is sent under the name displayCalendar, as true or
            // false, on every request.
            parameter("displayCalendar", shouldShowSchedule)

            if (refresh) {
                header(HttpHeaders.CacheControl, "no-cache")
            }
        }.body()

        return httpResponse.body()
    }
}
