/*
 * Declares the Retrofit call for the radar notice file and picks from its notices the one that
 * this app and this library version should show.
 */
package jp.co.weltalin.android.weather.data.radar.notice

import jp.co.weltalin.android.weather.core.common.config.ApplicationConfig
import jp.co.weltalin.android.weather.core.common.config.isLibraryTarget
import jp.co.weltalin.android.weather.core.radar.notice.RadarNotice
import retrofit2.http.GET

interface RadarNoticeService {
    @GET("radar/notice.json")
    suspend fun getRadarNotice(): RadarNoticeResponse
}

/**
 * The first notice meant for this library version and this app; the default (empty) notice when
 * none is.
 */
internal fun toRadarNotice(response: RadarNoticeResponse, applicationConfig: ApplicationConfig): RadarNotice {
    // Notices are tried in response order. A notice without a library range matches any version,
    // and one without app ids matches any app; an empty ids list matches no app. A null notice
    // list yields the default notice.
    val notice = response.notice.orEmpty().firstOrNull { notice ->
        val library = notice.library
        (library == null || isLibraryTarget(library.min, library.max, library.list)) &&
            (notice.app?.ids == null || applicationConfig.appId in notice.app.ids)
    } ?: return RadarNotice.default()
    return RadarNotice(message = notice.message, url = notice.url)
}
