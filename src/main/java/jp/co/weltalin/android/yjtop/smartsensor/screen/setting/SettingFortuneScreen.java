/*
 * Defines the recordable fortune settings screen, plus a static builder for the "setting" event
 * that reports whether a fortune code is chosen.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.setting;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;

public class SettingFortuneScreen extends Screen {

    public static class EventLogs {
        /**
         * A true flag yields fortune=unset and false yields fortune=set, so the flag means that no
         * code is set.
         */
        public static jp.co.weltalin.android.yjtop.servicelogger.CustomEvent fortuneLog(boolean isAstrologyCodeNone) {
            return jp.co.weltalin.android.yjtop.servicelogger.CustomEvent.create("setting", new HashMap<String, String>() {{
                put("fortune", isAstrologyCodeNone ? "unset" : "set");
            }});
        }
    }

    /**
     * Returns a new, empty, modifiable map on each call, so changes made by one caller never reach
     * another.
     */
    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public boolean isRecordable() {
        return true;
    }

    @Override
    public boolean isOneShot() {
        return false;
    }

    @Override
    public String getPageId() {
        return "2080371681";
    }

    @Override
    public String getSpaceId() {
        return "2080511206";
    }
}
