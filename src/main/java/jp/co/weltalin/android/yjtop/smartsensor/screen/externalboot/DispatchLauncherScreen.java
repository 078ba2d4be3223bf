/*
 * Describes an externally launched dispatch screen that is never recorded and has no page
 * parameters. It also supplies static builders for the custom events sent when such a launch leads
 * to a search. Each builder wraps one "appfr" value into a fresh map.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.externalboot;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;

public class DispatchLauncherScreen extends Screen {

    public static class EventLogs {
        public static CustomEvent browserSearchLog() {
            return CustomEvent.create("browser", appFrParams("act_wsrch"));
        }

        public static CustomEvent homeChieSearchLog() {
            return CustomEvent.create("home", appFrParams("web_gsrch_chie"));
        }

        /**
         * Creates a new single-entry map on every call, so each event gets its own parameter map.
         */
        private static HashMap<String, String> appFrParams(final String appfr) {
            return new HashMap<String, String>() {{
                put("appfr", appfr);
            }};
        }

        public static CustomEvent homeSearchLog() {
            return CustomEvent.create("home", appFrParams("web_gsrch"));
        }

        /**
         * Sends the same "home" event as the fixed-value builders, but with an appfr value chosen
         * by the caller.
         */
        public static CustomEvent homeSearchLogFrom(String target) {
            return CustomEvent.create("home", appFrParams(target));
        }
    }

    @Override
    public Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    @Override
    public boolean isRecordable() {
        return false;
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
