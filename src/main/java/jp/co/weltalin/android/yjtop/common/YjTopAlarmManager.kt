package jp.co.weltalin.android.yjtop.common

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

/**
 * The app's alarms (push removal, calendar reminders) over the system [AlarmManager], and what the
 * device allows: exact alarms ([isAlarmAvailable]) and whether the user has an alarm clock set
 * ([isAlarmSet]).
 */
class YjTopAlarmManager(context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun set(type: Int, triggerAtMillis: Long, operation: PendingIntent) = alarmManager.set(type, triggerAtMillis, operation)

    fun setRepeating(type: Int, triggerAtMillis: Long, intervalMillis: Long, operation: PendingIntent) =
        alarmManager.setRepeating(type, triggerAtMillis, intervalMillis, operation)

    fun cancel(operation: PendingIntent) = alarmManager.cancel(operation)

    /** Exact alarms need the user's leave from Android 12 on. */
    fun isAlarmAvailable(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()

    fun isAlarmSet(): Boolean = alarmManager.nextAlarmClock != null

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = YjTopAlarmManager(context.applicationContext)
    }
}
