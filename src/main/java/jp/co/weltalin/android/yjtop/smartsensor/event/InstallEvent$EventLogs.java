/*
 * Builds an "inst_ref" custom event whose single "fr" parameter carries the given referrer value
 * unchanged, null included.
 */
package jp.co.weltalin.android.yjtop.smartsensor.event;

import java.util.HashMap;

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

public class InstallEvent$EventLogs {
    public static CustomEvent referrerLog(String fr) {
        return CustomEvent.create("inst_ref", new HashMap<String, String>() {{
            put("fr", fr);
        }});
    }
}
