/*
 * Declares the suspend calls made with the login cookie; each one returns a serializable answer
 * model from the shared model packages. Several of them take nullable query values such as
 * localjis, plus refresh or forceRefresh flags. Some names match calls in HomeNoticeApi, but the
 * parameter lists here differ.
 */
package jp.co.weltalin.shared.network.api

import jp.co.weltalin.shared.network.api.model.assisttabbff.AssistResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.QuickInfoResponse
import jp.co.weltalin.shared.network.api.model.badge.BadgeResponse
import jp.co.weltalin.shared.network.api.model.deliverylinkedstatus.DeliveryLinkedStatusResponse
import jp.co.weltalin.shared.network.api.model.mermaidbff.homenotice.HomeNoticeResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.CreateResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.CreateTimerRequest
import jp.co.weltalin.shared.network.api.model.transitregistration.DeleteTimerRequest
import jp.co.weltalin.shared.network.api.model.transitregistration.GetResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.UpdateResponse

/**
 * The app's APIs for the signed-in user ([KtorYJAppAuthApi]); they go with the login cookie.
 */
interface AuthApi {
    suspend fun getHomeNoticeBff(localjis: String?, calendarLastModifiedTime: Long?, bucketId: String?): HomeNoticeResponse

    suspend fun getBadgeBff(localjis: String?, assistEventId: String?, lastVisitTimeToAssist: Int?): BadgeResponse

    suspend fun getDeliveryLinkedStatus(forceRefresh: Boolean): DeliveryLinkedStatusResponse

    /**
     * Takes up to two station and direction pairs, and each of their values may be null.
     */
    suspend fun getQuickInfo(
        localjis: String?,
        stationId1: String?,
        directionId1: String?,
        stationId2: String?,
        directionId2: String?,
        refresh: Boolean,
    ): QuickInfoResponse

    suspend fun getTransitregistration(): GetResponse

    /**
     * Creating a timer takes a CreateTimerRequest, which wraps one station.
     */
    suspend fun createTransitregistration(body: CreateTimerRequest?): CreateResponse

    /**
     * Deleting timers goes through this update call with a DeleteTimerRequest, which must carry
     * the syncKey from the last getTransitregistration answer.
     */
    suspend fun updateTransitregistration(body: DeleteTimerRequest?): UpdateResponse

    /**
     * Unlike HomeNoticeApi.getAssistTabBff, localjis may be null here and a shouldShowSchedule
     * flag is sent as well.
     */
    suspend fun getAssistTabBff(localjis: String?, shouldShowSchedule: Boolean, refresh: Boolean): AssistResponse
}
