package jp.co.weltalin.android.yjtop.smartsensor.screen.voice;

import java.util.Collections;
import java.util.HashMap;

import jp.co.weltalin.android.yjtop.servicelogger.log.EventLog;

public class VoiceScreen$EventLogs {
    /**
     * Single-key events use singletonMap, which cannot be changed after it is created.
     */
    public static EventLog speechCancelLog() {
        return EventLog.create("search", Collections.singletonMap("speech", "cancel"));
    }

    public static EventLog speechErrorLog() {
        return EventLog.create("search", Collections.singletonMap("speech", "error"));
    }

    public static EventLog speechFinishLog() {
        return EventLog.create("search", Collections.singletonMap("speech", "finish"));
    }

    public static EventLog speechTimeoutLog() {
        return EventLog.create("search", Collections.singletonMap("speech", "timeout"));
    }

    public static EventLog speechStartLog() {
        return EventLog.create("search", Collections.singletonMap("speech", "start"));
    }

    public static EventLog speechCloseLog() {
        return EventLog.create("search", Collections.singletonMap("speech", "close"));
    }

    /**
     * The "vsearch" event covers starting and running a voice search. The "search" events record
     * speech and vact steps.
     */
    public static EventLog voiceStartLog() {
        return EventLog.create("vsearch", Collections.singletonMap("act_id", "start"));
    }

    /**
     * A HashMap is needed here because the event carries three keys. The query is passed through
     * as given.
     */
    public static EventLog voiceExecLog(final String query) {
        return EventLog.create("vsearch", new HashMap<String, String>(){{
            put("act_id", "exec");
            put("act_type", "voice");
            put("query", query);
        }});
    }

    public static EventLog vactBackLog() {
        return EventLog.create("search", Collections.singletonMap("vact", "back"));
    }

    public static EventLog vactStopLog() {
        return EventLog.create("search", Collections.singletonMap("vact", "stop"));
    }

    public static EventLog vactCloseLog() {
        return EventLog.create("search", Collections.singletonMap("vact", "close"));
    }

    /**
     * This matches voiceExecLog except that act_type is "hint" instead of "voice".
     */
    public static EventLog voiceHintExecLog(final String query) {
        return EventLog.create("vsearch", new HashMap<String, String>(){{
            put("act_id", "exec");
            put("act_type", "hint");
            put("query", query);
        }});
    }

    public static EventLog vactHintLog() {
        return EventLog.create("search", Collections.singletonMap("vact", "hint"));
    }

    public static EventLog vactKeyboardLog() {
        return EventLog.create("search", Collections.singletonMap("vact", "keyboard"));
    }

    public static EventLog vactStartLog() {
        return EventLog.create("search", Collections.singletonMap("vact", "start"));
    }
}
