/*
 * Declares the suspend calls that need no login: home notices, the assist tab, quick info, and
 * three transit lookups by station code or typed query. Two answer types share the name
 * AssistResponse, so the transit one is imported under an alias.
 */
package jp.co.weltalin.shared.network.api

import jp.co.weltalin.shared.network.api.model.assisttabbff.AssistResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.QuickInfoResponse
import jp.co.weltalin.shared.network.api.model.mermaidbff.homenotice.HomeNoticeResponse
import jp.co.weltalin.shared.network.api.model.transit.AssistResponse as TransitAssistResponse
import jp.co.weltalin.shared.network.api.model.transit.DirectionResponse
import jp.co.weltalin.shared.network.api.model.transit.StationResponse

/**
 * The app's APIs that need no login ([KtorYJAppApi]).
 */
interface HomeNoticeApi {
    suspend fun getHomeNoticeBff(localjis: String?, calendarLastModifiedTime: Long?, bucketId: String?): HomeNoticeResponse

    suspend fun getTransitStation(stationCode: String, directionCode: String): StationResponse

    /**
     * Here localjis is required, unlike the nullable localjis of getQuickInfo.
     */
    suspend fun getAssistTabBff(localjis: String, refresh: Boolean): AssistResponse

    suspend fun getTransitDirection(stationCode: String): DirectionResponse

    suspend fun getQuickInfo(localjis: String?, refresh: Boolean): QuickInfoResponse

    /**
     * Returns the transit AssistResponse (imported as TransitAssistResponse), not the assist tab's
     * type of the same name.
     */
    suspend fun getTransitAssist(query: String): TransitAssistResponse
}
