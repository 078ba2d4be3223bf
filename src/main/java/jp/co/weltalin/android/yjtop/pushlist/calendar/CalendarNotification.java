/*
 * Schedules local calendar reminder and summary notifications from fetched events, shows them when
 * their alarms fire, and logs receipt and opening. It also keeps the today-events widget count and
 * state current. refreshNotifications is the main entry: it checks login and the user's reminder
 * and summary settings, loads events, recreates alarms and updates the widget. Each alarm's
 * PendingIntent gets a request code from a fixed range, and the highest code used is saved in
 * preferences. Cancelling rebuilds every code from the start of the range up to that saved one.
 * The handle methods read back the extras written by the create methods.
 */
package jp.co.weltalin.android.yjtop.pushlist.calendar;

import jp.co.weltalin.android.yjtop.application.calendar.CalendarService;

import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarPreference;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarWidgetRepository;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PersonalPushRepository;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import org.apache.commons.lang3.SerializationUtils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.domain.util.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.BroadcastReceiver;
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.model.CalendarEvent;
import jp.co.weltalin.android.yjtop.domain.model.CalendarEventList;
import jp.co.weltalin.android.yjtop.domain.model.CalendarReminder;
import jp.co.weltalin.android.yjtop.domain.model.CalendarSummaryNotificationOption;
import jp.co.weltalin.android.yjtop.push.NotificationHelper;
import jp.co.weltalin.android.yjtop2.widget.todayevent.TodayEventsWidgetHandler;

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

import org.apache.commons.lang3.SerializationException;

import org.apache.commons.lang3.time.DateFormatUtils;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class CalendarNotification {

    /**
     * Reminder notification ids run from 10000 to 10255, the base plus the limit of 256.
     */
    private static final int NOTIFICATION_ID_BASE = 10000;
    private static final int NOTIFICATION_ID_LIMIT = 256;
    /**
     * Every summary notification is shown with this one id.
     */
    private static final int SUMMARY_NOTIFICATION_ID = 11000;

    /**
     * Request codes are offsets from this base: +790 is the daily alarm, and reminders start at
     * +791.
     */
    private static final int CALENDAR_REQUEST_CODE_BASE = 25000000;
    /**
     * Allows 256 reminder codes, 25000791 through 25001046.
     */
    private static final int REQUEST_CODE_REMINDER_SIZE = 256;
    private static final int REQUEST_CODE_SUMMARY_BASE = 27000790;
    /**
     * Allows 14 summary codes, 27000790 through 27000803: seven days each for the before-day and
     * same-day summaries.
     */
    private static final int REQUEST_CODE_SUMMARY_SIZE = 7 * 2;

    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * The label ends up in the logged puid, for example "calendar_<yyyyMMdd>_allday".
     */
    private enum NotificationType {
        NORMAL("normal"),
        ALLDAY("allday"),
        SUMMARY("summary");

        private final String mLabel;

        NotificationType(String label) {
            mLabel = label;
        }

        public String getMLabel() {
            return mLabel;
        }
    }

    private final Context context;
    private final YjTopAlarmManager alarmManager;
    private final LoginService authService;
    private final CalendarService eventRepository;
    private final PersonalPushRepository notificationSettings;
    private final CalendarWidgetRepository summaryStore;
    private final CalendarPreference preferences;

    public CalendarNotification(Context context, DomainRegistry container) {
        // Only the application context is kept, so no activity is held by this object.
        this.context = context.getApplicationContext();
        this.alarmManager = YjTopAlarmManager.getInstance(this.context);
        this.authService = container.getLoginService();
        this.preferences = container.getPreferenceRepositories().getCalendarPreference();
        this.summaryStore = container.getPreferenceRepositories().getCalendarWidgetRepository();
        this.eventRepository = CalendarService.from(container);
        this.notificationSettings = container.getPreferenceRepositories().getPersonalPushRepository();
    }

    private void resetWidgetState() {
        summaryStore.markLoggedOut();
        TodayEventsWidgetHandler.requestUpdate(context);
    }

    public void scheduleDailyAlarm() {
        // A lookup with FLAG_NO_CREATE tells whether the daily PendingIntent already exists. If it
        // does, the schedule stays unchanged.
        final boolean isPreviouslyScheduled = isDailyScheduled();

        if (isPreviouslyScheduled) return;

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = getDailyPendingIntent(flags);
        if (pendingIntent == null) return;

        // Repeats from now at CalendarService.UPDATE_INTERVAL, waking the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                CalendarService.UPDATE_INTERVAL, pendingIntent);
    }

    private boolean isDailyScheduled() {
        return getDailyPendingIntent(PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void refresh(boolean isActive) {
        refreshNotifications(isActive, false);
    }

    public void refreshIfEnabled() {
        // Runs only when the refresh-required flag is set. refreshNotifications clears that flag.
        if (!preferences.isRefreshRequired()) return;

        refresh(false);
    }

    @SuppressLint("CheckResult")
    public void refreshNotifications(boolean isActive, boolean refresh) {
        // The flag is cleared first, so the early-return paths also count as a completed refresh.
        preferences.setRefreshRequired(false);

        // When logged out, all alarms are cancelled and the widget is marked logged out.
        if (!authService.isLoggedIn()) {
            cancelAllAlarms();
            resetWidgetState();
            return;
        }

        String userSpace = authService.getYid2();

        boolean isRemindEnabled = notificationSettings.isCalendarReminderEnabled(userSpace);
        boolean isSummaryEnabled = notificationSettings.isCalendarSummaryEnabled(userSpace);

        // With both kinds off, alarms are cancelled but today's events are still fetched, only to
        // update the widget count.
        if (!isRemindEnabled && !isSummaryEnabled) {
            cancelAllAlarms();
            fetchEvents(isActive, refresh, userSpace);
            return;
        }

        // The window runs from today 00:00 to 00:00 eight days on. This covers summary days 0 to 6
        // plus day 7, which a before-day summary on day 6 reads.
        Date lowerDate = getDayStart(0);
        Date upperDate = getDayStart(8);

        // userSpace is captured now so the callback can detect whether the login changed while
        // loading.
        eventRepository.getEvents(lowerDate, upperDate, isActive, refresh)
                .subscribeOn(AppSchedulers.background()).observeOn(AppSchedulers.main()).unsubscribeOn(AppSchedulers.io())
                .subscribe(events ->
                        onEventsLoaded(userSpace, lowerDate, isRemindEnabled, isSummaryEnabled, events),
                        this::onLoadError);
    }

    @SuppressLint("CheckResult")
    private void fetchEvents(boolean isActive, boolean refresh, String userSpace) {
        final Date now = now();
        // The fetch covers the period from now until tomorrow 00:00.
        final Date lowerDate = getDayStart(1);

        eventRepository.getEvents(now, lowerDate, isActive, refresh)
                .subscribeOn(AppSchedulers.background()).observeOn(AppSchedulers.main())
                .subscribe(events -> onEventsUpdated(userSpace, events), this::onUpdateError);
    }

    private void onEventsUpdated(String userSpace, CalendarEventList events) {
        // If the user changed or logged out during the request, the results are dropped, alarms
        // are cleared and the widget is marked as an error.
        if (!TextUtils.equals(authService.getYid2(), userSpace)) {
            cancelAllAlarms();
            resetSummaryAndWidget();
            return;
        }

        // An invalid list leaves the alarms and the widget as they were.
        if (!events.isValid()) return;

        updateSummaryAndWidget(events);
    }

    private void onEventsLoaded(String userSpace, Date date, boolean isRemindEnabled,
                                boolean isSummaryEnabled, CalendarEventList events) {
        if (!TextUtils.equals(authService.getYid2(), userSpace)) {
            cancelAllAlarms();
            resetSummaryAndWidget();
            return;
        }

        if (!events.isValid()) return;

        // date is today's start, so the next update date becomes today's start plus 24 hours.
        long milli = ONE_DAY_MILLIS + date.getTime();
        preferences.setNextUpdateDate(new Date(milli));

        scheduleNotifications(events, isRemindEnabled, isSummaryEnabled, userSpace);
        updateSummaryAndWidget(events);
    }

    private void onUpdateError(Throwable throwable) {
        resetSummaryAndWidget();
    }

    private void onLoadError(Throwable throwable) {
        resetSummaryAndWidget();
    }

    private void resetSummaryAndWidget() {
        summaryStore.markError();
        TodayEventsWidgetHandler.requestUpdate(context);
    }

    private void updateSummaryAndWidget(CalendarEventList events) {
        // Only events of today that are still upcoming are counted, as decided by isEventUpcoming.
        int size = countUpcomingEvents(events);

        summaryStore.setEventCount(size);
        summaryStore.markLoaded();

        TodayEventsWidgetHandler.requestUpdate(context);
    }

    private void scheduleNotifications(CalendarEventList data, boolean isRemindEnabled,
                                       boolean isSummaryEnabled, String userSpace) {
        List<CalendarEvent> events = data.getEvents();
        List<CalendarReminder> reminders = data.getReminderList();
        // A null event list keeps the existing alarms. Otherwise every alarm is cancelled before
        // rescheduling, so no stale alarm remains.
        if (events == null) return;

        cancelAllAlarms();

        if (isRemindEnabled) {
            scheduleReminders(reminders);
        }

        if (isSummaryEnabled) {
            int beforeDayTime = preferences.getBeforeDaySummaryTime(userSpace);
            int dayTime = preferences.getDaySummaryTime(userSpace);

            // The index is shared so the two summary kinds take distinct request codes. Before-day
            // summaries use indexes 0 to k-1, and same-day summaries continue from k.
            int index = 0;
            // A time equal to NO_NOTIFICATION's time means that summary kind is switched off.
            if (beforeDayTime != CalendarSummaryNotificationOption.NO_NOTIFICATION.getTime()) {
                index = scheduleSummaries(events, beforeDayTime, true, index);
            }
            if (dayTime != CalendarSummaryNotificationOption.NO_NOTIFICATION.getTime()) {
                scheduleSummaries(events, dayTime, false, index);
            }
        }
    }

    private void scheduleReminders(List<CalendarReminder> reminders) {
        int index = 0;

        // The index grows only when an alarm is set, so the codes used stay contiguous from the
        // first one. cancelReminderAlarms depends on that.
        for (CalendarReminder reminder : filterUpcomingReminders(reminders)) {
            boolean scheduled = scheduleReminder(reminder, index);
            if (scheduled) index++;
        }
    }

    private boolean scheduleReminder(CalendarReminder reminder, int index) {
        int requestCode = getReminderRequestCode(index);
        // Beyond 256 reminders the code is -1, and further reminders are skipped.
        if (requestCode < 0) return false;

        Intent intent = createReminderIntent(reminder, index);
        PendingIntent operation =
                PendingIntent.getBroadcast(
                        context, requestCode, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);
        if (operation == null) return false;

        Date date = reminder.notificationTime();
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), operation);

        // Codes rise with the index, so the last stored value is the highest code in use.
        preferences.setLastReminderRequestCode(requestCode);

        return true;
    }

    private int scheduleSummaries(
            List<CalendarEvent> events, int timeOfDay, boolean isBeforeDay, int index) {
        // If today's hour has already passed, scheduling starts tomorrow. For example, with
        // timeOfDay 7, at 08:30 the days are 1 to 6, and at 06:00 they are 0 to 6.
        int startDay = isBeforeHour(timeOfDay) ? 0 : 1;
        int endDay = 6;

        for (int i = startDay; i <= endDay; i++) {
            Date date = getDayHourTime(i, timeOfDay);

            // A before-day summary sent on day i lists the events of day i+1.
            List<CalendarEvent> dayEvents = filterEventsOnDay(events, i, isBeforeDay);

            boolean scheduled = scheduleSummary(index, dayEvents, date, isBeforeDay);
            if (scheduled) index++;
        }

        return index;
    }

    private boolean scheduleSummary(int index, List<CalendarEvent> events, Date date, boolean isBeforeDay) {
        int size = events.size();
        // A day with no events gets no alarm and uses no index.
        if (size == 0) return false;

        int requestCode = getSummaryRequestCode(index);
        if (requestCode < 0) return false;

        // Sorts the list in place, which is the fresh list built by filterEventsOnDay. The
        // earliest event's summary becomes the title.
        events.sort(Comparator.comparing(CalendarEvent::getStartTime));

        String title = events.get(0).getSummary();

        Intent intent = createSummaryIntent(size, title, date, isBeforeDay);
        PendingIntent operation =
                PendingIntent.getBroadcast(
                        context, requestCode, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), operation);

        preferences.setLastSummaryRequestCode(requestCode);

        return true;
    }

    private void cancelAllAlarms() {
        cancelReminderAlarms();
        cancelSummaryAlarms();
    }

    private void cancelReminderAlarms() {
        int last = preferences.getLastReminderRequestCode();
        // Reminder codes start just after the daily alarm's code.
        int first = CALENDAR_REQUEST_CODE_BASE + 791;

        // A stored last code below the first code means there is nothing to cancel.
        if (first > last) return;

        for (int i = first; i <= last; i++) {
            // PendingIntent matching ignores extras, so a bare intent with the same code finds the
            // scheduled one.
            Intent alarmIntent = createBaseReminderIntent();
            PendingIntent operation = PendingIntent.getBroadcast(context, i, alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            if (operation != null) {
                // Both the PendingIntent and any alarm registered with it are cancelled.
                operation.cancel();
                alarmManager.cancel(operation);
            }
        }

        // Clearing the stored code means the next schedule starts from an empty range.
        preferences.clearLastReminderRequestCode();
    }

    private void cancelSummaryAlarms() {
        int last = preferences.getLastSummaryRequestCode();
        int first = REQUEST_CODE_SUMMARY_BASE;

        if (first > last) return;

        for (int i = first; i <= last; i++) {
            // intentを生成しなおして cancel() でPendingIntentを破棄する
            Intent alarmIntent = createBaseSummaryIntent();
            PendingIntent operation = PendingIntent.getBroadcast(context, i, alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            if (operation != null) {
                operation.cancel();
                alarmManager.cancel(operation);
            }
        }

        preferences.clearLastSummaryRequestCode();
    }

    private Intent createReminderIntent(CalendarReminder reminder, int index) {
        Intent intent = BroadcastReceiver.createCalendarReminderIntent(context);
        // A null reminder gets only the index extra, and handleReminder later ignores such an
        // alarm.
        if (reminder != null) putReminderExtra(intent, reminder);
        intent.putExtra("reminderIndex", index);
        return intent;
    }

    private Intent createBaseReminderIntent() {
        return BroadcastReceiver.createCalendarReminderIntent(context);
    }

    private PendingIntent getDailyPendingIntent(int flags) {
        Intent intent = BroadcastReceiver.createCalendarDailyIntent(context);
        return PendingIntent.getBroadcast(
                context, CALENDAR_REQUEST_CODE_BASE + 790, intent,
                flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent createSummaryIntent(
            int size, String title, Date date, boolean isBeforeDay) {
        Intent intent = BroadcastReceiver.createCalendarSummaryIntent(context);
        intent.putExtra("summaryEventsTitle", title);
        intent.putExtra("summaryEventsSize", size);
        intent.putExtra("summarySendDate", date);
        intent.putExtra("isSummaryNotificationBeforeDay", isBeforeDay);

        // A before-day summary fires on the day before the events, so its date key is moved
        // forward by one day to the events' day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (isBeforeDay) {
            calendar.add(Calendar.DATE, 1);
        }

        intent.putExtra("summaryEventsDate", formatDateKey(calendar.getTime()));

        return intent;
    }

    private Intent createBaseSummaryIntent() {
        return BroadcastReceiver.createCalendarSummaryIntent(context);
    }

    public void handleReminder(Intent intent) {
        // The default of -1 rejects intents that carry no index.
        final int index = intent.getIntExtra("reminderIndex", -1);
        if (index < 0) return;

        // The id is 10000 plus the index. An index of 256 or more gives -1, and nothing is shown.
        int id = getNotificationId(index);
        if (id < 0) return;

        CalendarReminder reminder = getReminderFromIntent(intent);
        if (reminder == null) return;

        NotificationHelper.showReminder(context, id, reminder);

        logReminder("push_recv", reminder);
    }

    public void handleSummary(Intent intent) {
        int count = intent.getIntExtra("summaryEventsSize", -1);
        // Each extra written by createSummaryIntent is checked; if any is missing or empty, the
        // alarm is dropped silently.
        if (count <= 0) return;

        String title = intent.getStringExtra("summaryEventsTitle");
        if (title == null || title.isEmpty()) return;

        String dateKey = intent.getStringExtra("summaryEventsDate");
        if (dateKey == null || dateKey.isEmpty()) return;

        // summarySendDate was stored as a Serializable Date.
        Date date = (Date) intent.getSerializableExtra("summarySendDate");
        if (date == null) return;

        boolean isBeforeDay = intent.getBooleanExtra("isSummaryNotificationBeforeDay", false);

        NotificationHelper.showCountReminder(
                context, SUMMARY_NOTIFICATION_ID,
                dateKey, title, count, date, isBeforeDay);

        logSummary("push_recv", date);
    }

    public PendingIntent createReminderContentIntent(CalendarReminder reminder, int requestCode) {
        Intent intent = CalendarPageClient.createReminderIntent(context, reminder);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT allows the intent to be sent only once, and FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing match.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public PendingIntent createSummaryContentIntent(int requestCode, String dateKey, Date date) {
        Intent intent = CalendarPageClient.createSummaryIntent(context, dateKey, date);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean putReminderExtra(Intent intent, CalendarReminder reminder) {
        try {
            // The reminder travels as bytes through commons-lang serialization. If that fails, the
            // extra is absent and handleReminder ignores the alarm.
            byte[] bytes = SerializationUtils.serialize(reminder);
            intent.putExtra("calendarReminder", bytes);
            return true;
        } catch (SerializationException ignored) {
            return false;
        }
    }

    private void logNotification(String actionType, NotificationType type, Date date) {
        HashMap<String, String> params = buildNotificationParams(type, date);

        CustomEvent event = CustomEvent.create(actionType, params);
        ServiceLogger2.send(event);
    }

    private HashMap<String, String> buildNotificationParams(NotificationType type, Date date) {
        HashMap<String, String> params = new HashMap<>();
        params.put("putype", "calendar");
        params.put("puid", buildNotificationId(type, date));
        params.put("origin", "notification");
        return params;
    }

    private String buildNotificationId(NotificationType type, Date date) {
        // Builds an id such as "calendar_<yyyyMMdd>_summary", with the day formatted from date.
        return "calendar_" + formatDateKey(date) + "_" + type.getMLabel();
    }

    private void logReminder(String actionType, CalendarReminder reminder) {
        // All-day reminders log as "allday" and the others as "normal", keyed by the day of the
        // notification time.
        logNotification(actionType,
                reminder.isAllDay() ? NotificationType.ALLDAY : NotificationType.NORMAL,
                reminder.notificationTime());
    }

    public void onReminderOpened(CalendarReminder reminder) {
        if (reminder == null) return;

        logReminder("push_open", reminder);
    }

    private void logSummary(String actionType, Date date) {
        HashMap<String, String> params = buildNotificationParams(NotificationType.SUMMARY, date);

        CustomEvent event = CustomEvent.create(actionType, params);
        ServiceLogger2.send(event);
    }

    public void onSummaryOpened(Date date) {
        if (date == null) return;

        logSummary("push_open", date);
    }

    private List<CalendarReminder> filterUpcomingReminders(List<CalendarReminder> reminders) {
        Date now = now();

        List<CalendarReminder> result = new ArrayList<>();
        for (CalendarReminder reminder : reminders) {
            if (!reminder.isRemind()) continue;

            Date notificationDate = reminder.notificationTime();
            if (notificationDate.after(now)) result.add(reminder);
        }

        return result;
    }

    private List<CalendarEvent> filterEventsOnDay(List<CalendarEvent> events, int day,
                                                  boolean isBeforeDay) {
        List<CalendarEvent> dayEvents = new ArrayList<>();
        for (CalendarEvent event : events) {
            // For before-day summaries, the day checked is shifted one day forward.
            int temp = isBeforeDay ? 1 : 0;
            boolean isEventOnDay = isEventOnDay(event, day + temp);
            if (isEventOnDay) dayEvents.add(event);
        }
        return dayEvents;
    }

    /**
     * An event is on the day if it starts before the next midnight and either ends after this
     * midnight or, for an all-day event, starts at or after this midnight. For example, a 23:00 to
     * 01:00 event counts on both days.
     */
    private boolean isEventOnDay(CalendarEvent event, int day) {
        Date startDate = getDayStart(day);
        Date endDate = getDayStart(day + 1);

        if (event.getStartTime().compareTo(endDate) >= 0) {
            return false;
        }

        // An event whose start equals its end is treated as all-day.
        boolean isAllDay = event.getStartTime().compareTo(event.getEndTime()) == 0;
        if (isAllDay) return event.getStartTime().compareTo(startDate) >= 0;

        return event.getEndTime().compareTo(startDate) > 0;
    }

    /**
     * Uses the same rule as isEventOnDay, but with now as the lower bound: today's events that
     * have not ended yet, or all-day events starting at or after now.
     */
    boolean isEventUpcoming(CalendarEvent event) {
        Date now = now();
        Date tomorrow = getDayStart(1);

        if (event.getStartTime().compareTo(tomorrow) >= 0) {
            return false;
        }

        boolean isAllDay = event.getStartTime().compareTo(event.getEndTime()) == 0;
        if (isAllDay) return event.getStartTime().compareTo(now) >= 0;

        return event.getEndTime().compareTo(now) > 0;
    }

    private String formatDateKey(Date date) {
        return DateFormatUtils.format(date, "yyyyMMdd");
    }

    private int getNotificationId(int index) {
        int id = index + NOTIFICATION_ID_BASE;

        // Rejects a negative index and an index of 256 or more.
        if (id < NOTIFICATION_ID_BASE
                || id >= NOTIFICATION_ID_BASE + NOTIFICATION_ID_LIMIT) {
            return -1;
        } else {
            return id;
        }
    }

    private int getReminderRequestCode(int index) {
        int id = index + CALENDAR_REQUEST_CODE_BASE + 791;

        // Valid reminder codes run from 25000791 to 25001046, so an index outside 0 to 255 gives
        // -1.
        if (id < CALENDAR_REQUEST_CODE_BASE + 791 || id >= CALENDAR_REQUEST_CODE_BASE + 791 + REQUEST_CODE_REMINDER_SIZE) {
            return -1;
        } else {
            return id;
        }
    }

    private int getSummaryRequestCode(int index) {
        int id = index + REQUEST_CODE_SUMMARY_BASE;
        // The highest valid summary code is 27000803, so only indexes 0 to 13 are accepted.
        if (id < REQUEST_CODE_SUMMARY_BASE ||
                id > REQUEST_CODE_SUMMARY_BASE + REQUEST_CODE_SUMMARY_SIZE - 1) {
            return -1;
        } else {
            return id;
        }
    }

    private CalendarReminder getReminderFromIntent(Intent intent) {
        byte[] bytes = intent.getByteArrayExtra("calendarReminder");
        if (bytes == null) return null;

        try {
            return SerializationUtils.deserialize(bytes);
        } catch (SerializationException ignored) {
            return null;
        }
    }

    private boolean isBeforeHour(int hour) {
        // True when now is earlier than today at hour:00.
        return now().before(getDayHourTime(0, hour));
    }

    /**
     * Local midnight, day days after today: 0 is today's start and 1 is tomorrow's.
     */
    private Date getDayStart(int day) {
        Calendar calendar = getCalendarNow();
        calendar.add(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * hour is used as the hour of day, with minutes, seconds and milliseconds set to zero.
     */
    private Date getDayHourTime(int day, int hour) {
        Calendar calendar = getCalendarNow();
        calendar.add(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private Date now() {
        // 時刻の基準としてClockクラスを使用する
        Clock clock = new Clock();
        return clock.currentDate();
    }

    private Calendar getCalendarNow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now());
        return calendar;
    }

    private int countUpcomingEvents(CalendarEventList events) {
        Collection<CalendarEvent> eventList = events.getEvents();
        if (eventList == null) return 0;

        // Counts today's upcoming events; a null list counts as 0.
        return (int) eventList.stream().filter(this::isEventUpcoming).count();
    }
}
