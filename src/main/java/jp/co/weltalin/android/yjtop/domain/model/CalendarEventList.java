/*
 * Serializable list of calendar events with an update time and a maintenance flag, where a null
 * event list is kept distinct from an empty one.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalendarEventList implements Serializable {

    private static final long serialVersionUID = -1018877151175827896L;

    private final List<CalendarEvent> mEvents;
    public final Long updatedTime;
    public final boolean isUnderMaintenance;

    /**
     * The default gives an empty, non-null list and no update time, so the object counts as empty
     * yet valid.
     */
    public CalendarEventList() {
        mEvents = new ArrayList<>();
        updatedTime = null;
        isUnderMaintenance = false;
    }

    public CalendarEventList(List<CalendarEvent> events, Long updatedTime, boolean isUnderMaintenance) {
        // A null list stays null rather than becoming empty, and isValid then reports false.
        mEvents = events != null ? new ArrayList<>(events) : null;
        this.updatedTime = updatedTime;
        this.isUnderMaintenance = isUnderMaintenance;
    }

    public List<CalendarEvent> getEvents() {
        // Callers get a copy, or null when no list was given.
        return mEvents != null ? new ArrayList<>(mEvents) : null;
    }

    public List<CalendarReminder> getReminderList() {
        // Never null: with no events the result is empty, and otherwise each event adds its
        // reminders in event order.
        List<CalendarReminder> reminderList = new ArrayList<>();
        if (mEvents != null) {
            for (CalendarEvent event : mEvents) {
                reminderList.addAll(event.toCalendarReminderList());
            }
        }
        return reminderList;
    }

    public boolean isEmpty() {
        return mEvents == null || mEvents.isEmpty();
    }

    /**
     * Validity needs a list, even an empty one, and no maintenance.
     */
    public boolean isValid() {
        return mEvents != null && !isUnderMaintenance;
    }

}
