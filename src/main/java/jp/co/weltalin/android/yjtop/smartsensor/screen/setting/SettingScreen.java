/*
 * Describes the settings screen for logging and builds one custom event per setting change. The
 * screen reports fixed page and space ids, is recordable and not one-shot, and tags its page view
 * with pagetype configuration. All events except login and push help use the event name "setting"
 * with a single key that names the option changed. Most of them map a boolean to "on" or "off".
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.setting;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

public class SettingScreen extends Screen {

    /**
     * Built once for the class, and getParams() hands out this same mutable map every time, so
     * anything a caller puts into it stays for every later call.
     */
    private static final Map<String, String> defaultParams = new HashMap<String, String>() {{
        put("pagetype", "configuration");
    }};

    @Override
    public Map<String, String> getParams() {
        return defaultParams;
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
        return "2080371696";
    }

    @Override
    public String getSpaceId() {
        return "2080511207";
    }

    public static class EventLogs {
        /**
         * Generic form for any option: the caller's name becomes the key itself, so name "vib"
         * with true gives {vib=on}, the same map vibrate(true) builds.
         */
        public static CustomEvent settingChanged(final String name, final boolean isChecked) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put(name, isChecked ? "on" : "off");
            }});
        }

        /**
         * Fixed variant of SettingLocationScreen's loginFrom that always sends fr=setting.
         */
        public static CustomEvent loginFromSetting() {
            return CustomEvent.create("login", new HashMap<String, String>() {{
                put("fr", "setting");
            }});
        }

        public static CustomEvent pushDst(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("psh_dst", value ? "on" : "off");
            }});
        }

        /**
         * Inverted mapping: true logs frm_save=off and false logs on, so the key reports the
         * opposite of value. newWindow follows the same inverted rule.
         */
        public static CustomEvent frameSave(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("frm_save", value ? "off" : "on");
            }});
        }

        public static CustomEvent historySchedule(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("sch_hist", value ? "on" : "off");
            }});
        }

        public static CustomEvent pushCity(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("psh_city", value ? "on" : "off");
            }});
        }

        public static CustomEvent mailNotice(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("mail_nt", value ? "on" : "off");
            }});
        }

        public static CustomEvent newWindow(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("new_wind", value ? "off" : "on");
            }});
        }

        public static CustomEvent pushTemplate(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("psh_tpl", value ? "on" : "off");
            }});
        }

        public static CustomEvent pushSchedulePlace(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("psh_schp", value ? "on" : "off");
            }});
        }

        public static CustomEvent scheduleVibrate(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("sch_vib", value ? "on" : "off");
            }});
        }

        public static CustomEvent pushScheduleSound(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("psh_schs", value ? "on" : "off");
            }});
        }

        public static CustomEvent scheduleAutoStart(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("sch_ast", value ? "on" : "off");
            }});
        }

        public static CustomEvent vibrate(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("vib", value ? "on" : "off");
            }});
        }

        public static CustomEvent pushPreference(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("psh_pref", value ? "on" : "off");
            }});
        }

        /**
         * The key is built from the id, so id "abc" with false gives psl_abc=off, and each
         * location gets its own key under the same event.
         */
        public static CustomEvent locationSetting(final String id, final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("psl_" + id, value ? "on" : "off");
            }});
        }

        /**
         * Passes the string through unchanged instead of mapping to on or off, so the caller
         * decides the vocabulary. screenOrientation does the same for orient.
         */
        public static CustomEvent autoPlayMode(final String value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("autoplay", value);
            }});
        }

        public static CustomEvent scheduleClipboard(final boolean value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("sch_clpb", value ? "on" : "off");
            }});
        }

        /**
         * Unlike the other events here, this is built with CustomEvent.of and no parameter map.
         */
        public static CustomEvent pushHelp() {
            // Sent through create with an empty map, so the event carries only its name and no
            // key.
            return CustomEvent.create("psh_help", new HashMap<String, String>());
        }

        public static CustomEvent screenOrientation(final String value) {
            return CustomEvent.create("setting", new HashMap<String, String>() {{
                put("orient", value);
            }});
        }
    }
}
