/*
 * Builds the custom events sent while a voice search runs. Plain speech and vact steps become
 * "search" events with one fixed key and value. Starting and executing a voice search become
 * "vsearch" events keyed by act_id. Fixed events use immutable single-entry maps, while the two
 * execute events build a new map that also holds the query.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.voice;

import java.util.Collections;
import java.util.HashMap;

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

public class VoiceScreen$EventLogs {
    public static CustomEvent speechCancelLog() {
        // The map from singletonMap cannot be changed, so code that receives these parameters
        // cannot add to them.
        return CustomEvent.create("search", Collections.singletonMap("speech", "cancel"));
    }

    public static CustomEvent speechErrorLog() {
        return CustomEvent.create("search", Collections.singletonMap("speech", "error"));
    }

    public static CustomEvent speechFinishLog() {
        return CustomEvent.create("search", Collections.singletonMap("speech", "finish"));
    }

    public static CustomEvent speechTimeoutLog() {
        return CustomEvent.create("search", Collections.singletonMap("speech", "timeout"));
    }

    public static CustomEvent speechStartLog() {
        return CustomEvent.create("search", Collections.singletonMap("speech", "start"));
    }

    public static CustomEvent speechCloseLog() {
        return CustomEvent.create("search", Collections.singletonMap("speech", "close"));
    }

    public static CustomEvent voiceStartLog() {
        return CustomEvent.create("vsearch", Collections.singletonMap("act_id", "start"));
    }

    /**
     * The query is stored as given, null included, next to act_id=exec and act_type=voice.
     */
    public static CustomEvent voiceExecLog(final String query) {
        return CustomEvent.create("vsearch", new HashMap<String, String>(){{
            put("act_id", "exec");
            put("act_type", "voice");
            put("query", query);
        }});
    }

    public static CustomEvent vactBackLog() {
        return CustomEvent.create("search", Collections.singletonMap("vact", "back"));
    }

    public static CustomEvent vactStopLog() {
        return CustomEvent.create("search", Collections.singletonMap("vact", "stop"));
    }

    public static CustomEvent vactCloseLog() {
        return CustomEvent.create("search", Collections.singletonMap("vact", "close"));
    }

    /**
     * Differs from voiceExecLog only in act_type, which is "hint" instead of "voice".
     */
    public static CustomEvent voiceHintExecLog(final String query) {
        return CustomEvent.create("vsearch", new HashMap<String, String>(){{
            put("act_id", "exec");
            put("act_type", "hint");
            put("query", query);
        }});
    }

    public static CustomEvent vactHintLog() {
        return CustomEvent.create("search", Collections.singletonMap("vact", "hint"));
    }

    public static CustomEvent vactKeyboardLog() {
        return CustomEvent.create("search", Collections.singletonMap("vact", "keyboard"));
    }

    /**
     * Unlike voiceStartLog, which sends a "vsearch" event with act_id=start, this sends a "search"
     * event with vact=start.
     */
    public static CustomEvent vactStartLog() {
        return CustomEvent.create("search", Collections.singletonMap("vact", "start"));
    }
}
