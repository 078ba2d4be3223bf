package jp.co.weltalin.android.yjtop.session;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

/**
 * A screen's log session: while started, its events and the pages bound to it (as {@code view}
 * events) go to the log server as events of its space ({@link ServiceLogger2}).
 */
public class ServiceSession {

    private final String spaceId;
    private boolean started;

    public ServiceSession(String spaceId) {
        this.spaceId = spaceId;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void bindPage(PageModel page) {
        bindPage(page, null);
    }

    public void bindPage(PageModel page, Map<String, String> params) {
        Map<String, String> pageParams = new HashMap<>();
        if (params != null) {
            pageParams.putAll(params);
        }
        pageParams.put("page", page.name);
        sendEvent("view", pageParams);
    }

    public void sendEvent(String name, Map<String, String> params) {
        if (!started) {
            return;
        }
        Map<String, String> eventParams = new HashMap<>(params);
        eventParams.put("spaceid", spaceId);
        ServiceLogger2.send(new CustomEvent(name, eventParams));
    }
}
