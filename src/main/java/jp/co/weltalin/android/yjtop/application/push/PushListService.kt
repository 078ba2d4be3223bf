package jp.co.weltalin.android.yjtop.application.push

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference

/**
 * Which appeal heads the notification list: the sign-in (signed out, until closed), turning the
 * notifications on (the system blocks them), or the calendar (signed in, until dismissed).
 */
class PushListService(
    private val context: Context,
    private val loginService: LoginService,
    private val pushPreference: PushPreference,
    private val calendarPreference: CalendarPreference
) {
    fun isLoginAppealNeeded(): Boolean = !loginService.isLoggedIn && pushPreference.getCloseTime() == 0L

    fun isNotificationSettingNeeded(): Boolean = !NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun isRecommendCalendarAvailable(): Boolean =
        loginService.isLoggedIn && !calendarPreference.isRecommendDismissed(loginService.getYid2())
}
