/*
 * Defines the app's Android notification channels, each with an id, a user-facing title, a
 * description and an importance level taken from NotificationManager constants. The companion's
 * create maps a NotificationType to one of these channels. Adding a NotificationType therefore
 * means choosing its channel here as well, or it lands in OTHER.
 */
package jp.co.weltalin.android.yjtop.domain.push

import android.app.NotificationManager

/**
 * 通知の種類に対応するNotificationChannelを列挙型で管理する
 */
enum class NotificationChannelType(val id: String, val title: String, val desc: String, val importance: Int) {
    /**
     * Android identifies a channel by its id, so changing an id here yields a separate channel
     * instead of renaming the old one. All entries share the same description text.
     */
    DISASTER("channel_050", "災害・緊急情報", "（注意）アプリ内の設定でも、通知設定をオンにしないと通知されません。", NotificationManager.IMPORTANCE_HIGH),
    LOCAL_GOVERNMENT("channel_060", "自治体からの緊急情報", "（注意）アプリ内の設定でも、通知設定をオンにしないと通知されません。", NotificationManager.IMPORTANCE_HIGH),
    BOHAN("channel_070", "防犯情報", "（注意）アプリ内の設定でも、通知設定をオンにしないと通知されません。", NotificationManager.IMPORTANCE_HIGH),
    NEWSFLASH("channel_100", "号外ニュース", "（注意）アプリ内の設定でも、通知設定をオンにしないと通知されません。", NotificationManager.IMPORTANCE_HIGH),
    WEATHER_INFO("channel_150", "天気情報", "（注意）アプリ内の設定でも、通知設定をオンにしないと通知されません。", NotificationManager.IMPORTANCE_HIGH),
    /**
     * SPORTS, RECOMMEND and OTHER use IMPORTANCE_DEFAULT, and every other channel uses
     * IMPORTANCE_HIGH.
     */
    SPORTS("channel_200", "スポーツ", "（注意）アプリ内の設定でも、通知設定をオンにしないと通知されません。", NotificationManager.IMPORTANCE_DEFAULT),
    RECOMMEND("channel_300", "話題のニュースやお役立ちコンテンツ", "（注意）アプリ内の設定でも、通知設定をオンにしないと通知されません。", NotificationManager.IMPORTANCE_DEFAULT),
    PERSONAL("channel_500", "あなたへのお知らせ", "（注意）アプリ内の設定でも、通知設定をオンにしないと通知されません。", NotificationManager.IMPORTANCE_HIGH),
    OTHER("channel_600", "その他の通知", "（注意）アプリ内の設定でも、通知設定をオンにしないと通知されません。", NotificationManager.IMPORTANCE_DEFAULT);

    companion object {
        /**
         * NotificationTypeをもとに対応するNotificationChannelTypeを返す
         *
         * @param notificationType 通知タイプ
         */
        @JvmStatic
        fun create(notificationType: NotificationType?): NotificationChannelType {
            // A null type and any type not listed, including NotificationType.OTHER, fall through
            // to the OTHER channel.
            return when (notificationType) {
                NotificationType.TOP_LINE, NotificationType.LOCAL_NEWS -> NEWSFLASH
                NotificationType.EMG_NEWS, NotificationType.VOLCANO, NotificationType.J_ALERT, NotificationType.EARTH_QUAKE, NotificationType.TSUNAMI, NotificationType.LOCAL_WARNING -> DISASTER
                NotificationType.LOCAL_GOVERNMENT -> LOCAL_GOVERNMENT
                NotificationType.BOHAN -> BOHAN
                NotificationType.SPORTS_MAIN, NotificationType.SPORTS_BASEBALL, NotificationType.SPORTS_SOCCER -> SPORTS
                NotificationType.RECOMMEND, NotificationType.TARGET -> RECOMMEND
                NotificationType.PERSONAL -> PERSONAL
                NotificationType.WEATHER_HEATS, NotificationType.WEATHER_TEMPERATURE_DIFF, NotificationType.WEATHER_RAINCLOUD -> WEATHER_INFO
                else -> OTHER
            }
        }
    }
}
