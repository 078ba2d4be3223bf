/*
 * Builds the guide's page log entries and sends them through the current screen logger, which
 * setScreenLogger can replace after construction. Both kinds of entry carry the page parameter
 * built by pageParams under the section "guide". A move adds the login flag, uses the direction as
 * the link name and is logged as a click; a page view is logged as a view.
 */
package jp.co.weltalin.android.yjtop.guide;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;

/**
 * The guide's page logs on the guide's screen logger: a page shown, and a swipe from a page
 * ("prev" or "next") with the login state.
 */
public class GuidePageLogger {

    private static final String SEC = "guide";

    private ServiceLogger2<Screen> screenLogger;

    public GuidePageLogger(ServiceLogger2<Screen> screenLogger) {
        this.screenLogger = screenLogger;
    }

    public void setScreenLogger(ServiceLogger2<Screen> screenLogger) {
        this.screenLogger = screenLogger;
    }

    public void logPageView(String pageClassName) {
        screenLogger.logView(new LinkLog(SEC, "page", "0", pageParams(pageClassName)));
    }

    public void logPageMove(String pageClassName, boolean loggedIn, String dir) {
        Map<String, String> params = pageParams(pageClassName);
        // The login state goes out as "1" or "0".
        params.put("login", loggedIn ? "1" : "0");
        screenLogger.logClick(new LinkLog(SEC, dir, "0", params));
    }

    private static Map<String, String> pageParams(String pageClassName) {
        Map<String, String> params = new HashMap<>();
        // Keeps only the simple class name: "a.b.LoginGuideFragment" gives "LoginGuideFragment",
        // and a name with no dot stays whole because lastIndexOf returns -1.
        params.put("page", pageClassName.substring(pageClassName.lastIndexOf('.') + 1));
        return params;
    }
}
