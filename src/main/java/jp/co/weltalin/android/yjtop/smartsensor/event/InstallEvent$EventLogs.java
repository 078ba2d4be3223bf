package jp.co.weltalin.android.yjtop.smartsensor.event;

import java.util.HashMap;

import jp.co.weltalin.android.yjtop.servicelogger.log.EventLog;

public class InstallEvent$EventLogs {
    /**
     * The fr value goes into a HashMap, which also accepts null.
     */
    public static EventLog referrerLog(String fr) {
        return EventLog.create("inst_ref", new HashMap<String, String>() {{
            put("fr", fr);
        }});
    }
}
