/*
 * Holds only the VideoType enum: four kinds, each with a fullscreen variant, plus CONTENT_DETAIL
 * and UNKNOWN.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.video

class AutoPlayVideoScreenModule {

    enum class VideoType {

        AD_YDN,
        AD_YDN_FULLSCREEN,
        AD_BRAND_PANEL,
        AD_BRAND_PANEL_FULLSCREEN,
        AD_STB0,
        AD_STB0_FULLSCREEN,
        CONTENT,
        CONTENT_FULLSCREEN,
        CONTENT_DETAIL,
        UNKNOWN,
        ;
    }
}
