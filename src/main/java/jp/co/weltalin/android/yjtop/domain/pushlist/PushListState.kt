/*
 * Decides which state the push list screen shows. `fromThrowable` sorts load failures into a
 * network or server error. `resolveState` returns EMPTY only when every data source counts as
 * empty, and LIST otherwise. Neither method returns LOADING.
 */
package jp.co.weltalin.android.yjtop.domain.pushlist

import java.net.UnknownHostException

import jp.co.weltalin.android.yjtop.domain.model.CalendarEventList
import jp.co.weltalin.android.yjtop.domain.model.Finance
import jp.co.weltalin.android.yjtop.domain.model.Horoscopes
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex
import jp.co.weltalin.android.yjtop.domain.model.NotificationNewInfo
import jp.co.weltalin.android.yjtop.domain.model.NotificationTroubleInfo
import jp.co.weltalin.android.yjtop.domain.model.PushList
import jp.co.weltalin.android.yjtop.domain.model.WeatherForecast

import kotlin.jvm.JvmStatic

/**
 * プッシュ通知リスト画面の表示状態をまとめたEnumクラス
 */
enum class PushListState {
    // 空状態以外の全てが表示されている状態
    LIST,
    // データロード中かを示す状態
    LOADING,
    // すべてのデータがEmptyか知らせる状態
    EMPTY,
    // その他サーバーエラーを知らせる状態
    SERVER_ERROR,
    // ネットワーク接続エラーを知らせる状態
    NETWORK_ERROR;

    companion object {
        @JvmStatic
        fun fromThrowable(throwable: Throwable): PushListState {
            // Only UnknownHostException maps to NETWORK_ERROR; any other throwable, including
            // other IO errors such as timeouts, becomes SERVER_ERROR.
            return if (throwable is UnknownHostException) {
                NETWORK_ERROR
            } else {
                SERVER_ERROR
            }
        }

        /**
         * 与えられたデータリストを元にどの画面状態とすべきか判断する
         */
        fun resolveState(
            pushList: PushList,
            calendarEventList: CalendarEventList,
            notificationNewInfo: NotificationNewInfo,
            notificationTroubleInfo: NotificationTroubleInfo,
            weather: WeatherForecast?,
            horoscopes: Horoscopes?,
            laundryIndex: LaundryIndex?,
            finance: Finance?
        ): PushListState {

            val isEmptyState = isEmptyState(
                pushList = pushList,
                calendarEventList = calendarEventList,
                notificationNewInfo = notificationNewInfo,
                notificationTroubleInfo = notificationTroubleInfo,
                weather = weather,
                horoscopes = horoscopes,
                laundryIndex = laundryIndex,
                finance = finance
            )

            return if (isEmptyState) {
                EMPTY
            } else {
                LIST
            }
        }

        private fun isEmptyState(
            pushList: PushList,
            calendarEventList: CalendarEventList,
            notificationNewInfo: NotificationNewInfo,
            notificationTroubleInfo: NotificationTroubleInfo,
            weather: WeatherForecast?,
            horoscopes: Horoscopes?,
            laundryIndex: LaundryIndex?,
            finance: Finance?
        ): Boolean {
            val isPushListEmpty = pushList.isEmpty()
            // An empty calendar counts only when it is also valid, so an empty but invalid list
            // keeps the screen in LIST.
            val isCalendarEventListEmpty =
                calendarEventList.isEmpty && calendarEventList.isValid
            // Nullable sources count as empty only when null; a non-null object counts as data
            // even if its contents are blank.
            val isHoroscopeEmpty = horoscopes == null
            val isLaundryEmpty = laundryIndex == null

            // All eight checks must hold. A single non-empty source, for example a non-null
            // finance with everything else empty, makes this false and the result LIST.
            return isPushListEmpty &&
                    isCalendarEventListEmpty &&
                    !notificationNewInfo.hasData() &&
                    !notificationTroubleInfo.hasData() &&
                    weather == null &&
                    isHoroscopeEmpty &&
                    isLaundryEmpty &&
                    finance == null
        }
    }
}
