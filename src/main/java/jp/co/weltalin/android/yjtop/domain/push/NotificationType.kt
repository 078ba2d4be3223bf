/*
 * Maps the type string of a push payload to a NotificationType by exact, case-sensitive match on
 * each constant's raw value, and falls back to OTHER.
 */
package jp.co.weltalin.android.yjtop.domain.push

/**
 * 通知に関する種別を管理する
 *
 * プッシュ通知のtypeをもとに通知タイプを作成する
 */
enum class NotificationType(val raw: String) {
    // 災害・緊急情報[DISASTER]
    EMG_NEWS("emgNews"),

    // 号外ニュース[NEWSFLASH]
    TOP_LINE("topline"),
    LOCAL_NEWS("localNews"),

    // 災害・緊急情報[DISASTER]
    VOLCANO("volc"),
    J_ALERT("jalert"),
    EARTH_QUAKE("earthquake"),
    TSUNAMI("tsunami"),
    LOCAL_WARNING("localWarning"),

    // 自治体からの緊急情報[LOCAL_GOVERNMENT]
    LOCAL_GOVERNMENT("lg"),

    // 防犯情報[BOHAN]
    BOHAN("bohan"),

    // 話題のニュースやお役立ちコンテンツ[RECOMMEND]
    RECOMMEND("recommend"),
    TARGET("target"),

    // スポーツ[SPORTS]
    SPORTS_MAIN("main"),
    SPORTS_BASEBALL("baseball"),
    SPORTS_SOCCER("soccer"),

    // あなたへのお知らせ[PERSONAL]
    PERSONAL("personal"),

    // 天気情報[WEATHER_INFO]
    WEATHER_HEATS("heats"),
    WEATHER_TEMPERATURE_DIFF("tempdiff"),
    WEATHER_RAINCLOUD("raincloud"),

    // その他の通知
    OTHER(""),
    ;

    companion object {
        /**
         * typeの値をもとに通知タイプに変換する
         *
         * 話題のニュースとお役立ちコンテンツ(recommend) には target という type も存在する
         *
         * @param payload typeの値 (カンマ区切りの先頭の値を使う)
         */
        @JvmStatic
        fun create(payload: String?): NotificationType {
            // Both null and empty payloads give OTHER without any lookup.
            if (payload.isNullOrEmpty()) {
                return OTHER
            }

            // Only the part before the first comma counts, so "baseball,soccer" resolves to
            // SPORTS_BASEBALL.
            val subType = payload.split(",").first()
            // Constants are checked in declaration order and the first equal raw wins; a string
            // matching none, such as "Baseball", returns OTHER.
            values().forEach {
                if (subType == it.raw) {
                    return it
                }
            }

            return OTHER
        }
    }
}
