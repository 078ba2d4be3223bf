/*
 * Reads a calendar event list into objects that never hold a null events block or a null event
 * list. Missing containers and counts fall back to empty lists and derived defaults. Each event
 * enforces its required fields by hand in its constructor and throws when one is missing. Callers
 * read events through getEvents, which hands out a copy.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarEventListJson {
    @NonNull
    public final EventsJson events;

    @JsonCreator
    public CalendarEventListJson(@JsonProperty("events") @Nullable EventsJson events) {
        // An absent or null events key becomes an empty EventsJson, which keeps the @NonNull
        // promise on this field.
        this.events = events != null ? events : new EventsJson();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EventsJson {
        public final int total;
        public final int start;

        @NonNull
        private final List<EventJson> mEvents;

        @JsonCreator
        public EventsJson(@JsonProperty("total") @Nullable Integer total,
                          @JsonProperty("start") @Nullable Integer start,
                          @JsonProperty("event") @Nullable List<EventJson> events) {
            // A missing event array becomes an empty list before total is derived from it.
            if (events == null) {
                events = new ArrayList<>();
            }

            this.mEvents = events;
            // Total falls back to the number of parsed events, so three events with no total give
            // total 3; start falls back to 0.
            this.total = total != null ? total : events.size();
            this.start = start != null ? start : 0;
        }

        /**
         * Empty block used as the fallback in CalendarEventListJson's constructor: total 0, start
         * 0 and no events.
         */
        public EventsJson() {
            this.total = 0;
            this.start = 0;

            this.mEvents = new ArrayList<>();
        }

        /**
         * The copy is shallow: changing the returned list cannot alter mEvents, but the EventJson
         * objects themselves are shared.
         */
        public List<EventJson> getEvents() {
            // returns a copy of the list
            return new ArrayList<>(mEvents);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EventJson {
        public final String uid;
        public final int folderId;
        @Nullable
        public final String recurId;
        @Nullable
        public final String summary;
        @Nullable
        public final String description;
        @Nullable
        public final String location;
        @Nullable
        public final String url;
        @Nullable
        public final String stampUrl;
        public final String startTime;
        @Nullable
        public final String startTimeTZID;
        public final String endTime;
        @Nullable
        public final String endTimeTZID;
        @Nullable
        public final String duration;
        @Nullable
        public final String status;
        public final boolean allDay;
        public final boolean isRecurring;
        public final boolean isRemind;
        public final boolean isShowTab;
        @Nullable
        public final List<Integer> reminders;

        /**
         * Every parameter is a nullable reference, so an absent key arrives as null and the checks
         * below decide what is required. uid, summary, startTime and endTime must be non-empty, so
         * an empty string fails just as a missing one does, and folderId must be present.
         */
        @JsonCreator
        public EventJson(@JsonProperty("uid") @Nullable String uid,
                         @JsonProperty("folderId") @Nullable Integer folderId,
                         @JsonProperty("recurId") @Nullable String recurId,
                         @JsonProperty("summary") @Nullable String summary,
                         @JsonProperty("description") @Nullable String description,
                         @JsonProperty("location") @Nullable String location,
                         @JsonProperty("url") @Nullable String url,
                         @JsonProperty("stampUrl") @Nullable String stampUrl,
                         @JsonProperty("startTime") @Nullable String startTime,
                         @JsonProperty("startTimeTZID") @Nullable String startTimeTZID,
                         @JsonProperty("endTime") @Nullable String endTime,
                         @JsonProperty("endTimeTZID") @Nullable String endTimeTZID,
                         @JsonProperty("duration") @Nullable String duration,
                         @JsonProperty("status") @Nullable String status,
                         @JsonProperty("allDay") @Nullable Boolean allDay,
                         @JsonProperty("isRecurring") @Nullable Boolean isRecurring,
                         @JsonProperty("isRemind") @Nullable Boolean isRemind,
                         @JsonProperty("isShowTab") @Nullable Boolean isShowTab,
                         @JsonProperty("appReminders") @Nullable List<Integer> reminders) {
            if (TextUtils.isEmpty(uid)) {
                throwMissingArgument("uid");
            }

            if (folderId == null) {
                throwMissingArgument("folderId");
            }

            if (TextUtils.isEmpty(summary)) {
                throwMissingArgument("summary");
            }

            if (TextUtils.isEmpty(startTime)) {
                throwMissingArgument("startTime");
            }

            if (TextUtils.isEmpty(endTime)) {
                throwMissingArgument("endTime");
            }

            this.uid = uid;
            // Unboxing cannot meet null here, because a null folderId has already thrown above.
            this.folderId = folderId;
            this.recurId = recurId;
            this.summary = summary;
            this.description = description;
            this.location = location;
            this.url = url;
            this.stampUrl = stampUrl;
            this.startTime = startTime;
            this.startTimeTZID = startTimeTZID;
            this.endTime = endTime;
            this.endTimeTZID = endTimeTZID;
            this.duration = duration;
            this.status = status;
            // Missing flags default to false.
            this.allDay = allDay != null ? allDay : false;
            this.isRecurring = isRecurring != null ? isRecurring : false;
            this.isRemind = isRemind != null ? isRemind : false;
            this.isShowTab = isShowTab != null ? isShowTab : false;
            // Kept as given from appReminders, so it may be null rather than empty.
            this.reminders = reminders;
        }

        /**
         * Always throws, so the checks above never fall through to the assignments with a missing
         * required value.
         */
        private void throwMissingArgument(String name) {
            throw new IllegalArgumentException("missing " + name);
        }
    }
}
