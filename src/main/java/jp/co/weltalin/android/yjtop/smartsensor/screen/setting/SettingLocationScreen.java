/*
 * Describes the location settings screen for logging: it is recordable, not one-shot, and has
 * fixed page and space ids with no extra params. It also offers two custom events that tag a login
 * or location action with where it came from.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.setting;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

public class SettingLocationScreen extends Screen {

    @Override
    public Map<String, String> getParams() {
        // Returns a fresh empty map on each call, so entries a caller adds affect no other call.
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

    public static class EventLogs {
        public static CustomEvent loginFrom(final String from) {
            return CustomEvent.create("login", new HashMap<String, String>() {{
                put("fr", from);
            }});
        }

        public static CustomEvent locationFrom(final String from) {
            return CustomEvent.create("location", new HashMap<String, String>() {{
                put("fr", from);
            }});
        }
    }
}
