package jp.co.weltalin.android.yjtop.smartsensor.screen.setting;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;
import jp.co.weltalin.android.yjtop.servicelogger.log.EventLog;

public class SettingScreen extends Screen {

    /**
     * Built once and shared. getExtraParams returns this same instance on every call.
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
         * name becomes the parameter key itself, so each call logs one setting under its own name.
         */
        public static EventLog settingChanged(final String name, final boolean isChecked) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put(name, isChecked ? "on" : "off");
            }});
        }

        /**
         * The source is fixed to "setting" under "fr", the same key
         * SettingLocationScreen.loginFrom fills with a caller-given source.
         */
        public static EventLog loginFromSetting() {
            return EventLog.create("login", new HashMap<String, String>() {{
                put("fr", "setting");
            }});
        }

        /**
         * Each setter here logs event "setting" with one key. Most map true to "on" and false to
         * "off".
         */
        public static EventLog pushDst(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("psh_dst", value ? "on" : "off");
            }});
        }

        /**
         * This one is inverted: true logs "off" and false logs "on".
         */
        public static EventLog frameSave(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("frm_save", value ? "off" : "on");
            }});
        }

        public static EventLog historySchedule(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("sch_hist", value ? "on" : "off");
            }});
        }

        public static EventLog pushCity(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("psh_city", value ? "on" : "off");
            }});
        }

        public static EventLog mailNotice(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("mail_nt", value ? "on" : "off");
            }});
        }

        /**
         * Inverted like frameSave: true logs "off" and false logs "on".
         */
        public static EventLog newWindow(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("new_wind", value ? "off" : "on");
            }});
        }

        public static EventLog pushTemplate(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("psh_tpl", value ? "on" : "off");
            }});
        }

        public static EventLog pushSchedulePlace(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("psh_schp", value ? "on" : "off");
            }});
        }

        public static EventLog scheduleVibrate(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("sch_vib", value ? "on" : "off");
            }});
        }

        public static EventLog pushScheduleSound(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("psh_schs", value ? "on" : "off");
            }});
        }

        public static EventLog scheduleAutoStart(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("sch_ast", value ? "on" : "off");
            }});
        }

        public static EventLog vibrate(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("vib", value ? "on" : "off");
            }});
        }

        public static EventLog pushPreference(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("psh_pref", value ? "on" : "off");
            }});
        }

        /**
         * The key is prefixed per location, so id "3" with true gives "psl_3" = "on".
         */
        public static EventLog locationSetting(final String id, final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("psl_" + id, value ? "on" : "off");
            }});
        }

        /**
         * The mode string is logged as passed, with no on/off mapping.
         */
        public static EventLog autoPlayMode(final String value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("autoplay", value);
            }});
        }

        public static EventLog scheduleClipboard(final boolean value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("sch_clpb", value ? "on" : "off");
            }});
        }

        /**
         * Unlike the other events here, this is built with EventLog.of and no parameter map.
         */
        public static EventLog pushHelp() {
            return EventLog.create("psh_help", new HashMap<String, String>());
        }

        public static EventLog screenOrientation(final String value) {
            return EventLog.create("setting", new HashMap<String, String>() {{
                put("orient", value);
            }});
        }
    }
}
