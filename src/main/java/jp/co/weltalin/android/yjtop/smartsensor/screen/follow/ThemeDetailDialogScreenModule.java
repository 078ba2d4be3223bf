/*
 * Provides log builders for a theme detail dialog module. The view and click builders live in
 * inner classes, so each reads the enclosing module's space id at call time, and the view builders
 * also read its page parameters. One instance of each is created with the module and handed out
 * through the getters. A static builder creates the follow-completion event.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.follow;

import java.util.HashMap;

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog;

import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule;

public class ThemeDetailDialogScreenModule extends ScreenModule {

    public static class EventLogs {

        /**
         * The event takes its space id from the caller rather than from the module, and always
         * marks the module as "flw_done".
         */
        public static jp.co.weltalin.android.yjtop.servicelogger.CustomEvent followDoneLog(String spaceId) {
            return jp.co.weltalin.android.yjtop.servicelogger.CustomEvent.create("home", new HashMap<String, String>() {{
                put("spaceid", spaceId);
                put("mdl", "flw_done");
            }});
        }
    }

    private final ViewLogs viewLogs = new ViewLogs();

    private final ClickLogs clickLogs = new ClickLogs();

    public ViewLogs getViewLogs() {
        return viewLogs;
    }

    public ClickLogs getClickLogs() {
        return clickLogs;
    }

    public class ViewLogs {

        public ViewLog viewLog(String elementId, String target) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(elementId, target));
        }

        public ViewLog closeLog(String elementId) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(elementId, "close"));
        }
    }

    public class ClickLogs {

        /**
         * Click logs carry only the space id and the link, without page parameters.
         */
        public jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog clickLog(String elementId, String target) {
            return jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog.create(getSpaceId(), LinkLog.create(elementId, target));
        }

        public jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog closeLog(String elementId) {
            return jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog.create(getSpaceId(), LinkLog.create(elementId, "close"));
        }
    }
}
