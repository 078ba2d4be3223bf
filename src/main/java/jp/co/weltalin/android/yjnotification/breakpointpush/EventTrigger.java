package jp.co.weltalin.android.yjnotification.breakpointpush;

import java.io.Serializable;

/**
 * One device event with its value and the time it was seen; passed to the RECEIVE_EVENT service
 * as the "extra_event_trigger" extra.
 */
public class EventTrigger implements Serializable {

    private final EventType type;
    private final String value;
    private final long time;

    public EventTrigger(EventType type, String value) {
        this.type = type;
        this.value = value;
        this.time = System.currentTimeMillis();
    }

    public EventType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }
}
