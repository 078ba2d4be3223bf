package jp.co.weltalin.android.yjtop.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.session.ServiceSession;

/**
 * The saved-article screen's logs: a search and the start of a voice search are sent through the
 * screen's log session (space {@link #SPACE_ID}) as clicks of the article's section, the default
 * section when the screen was given none.
 */
public class CacheArticleLogger {

    static final String SPACE_ID = "tpcache";

    private ServiceSession session;
    private final String sec;

    CacheArticleLogger(ServiceSession session, String sec) {
        this.session = session;
        this.sec = TextUtils.isEmpty(sec) ? CacheActivity.getDefaultSection() : sec;
    }

    void setLogSession(ServiceSession session) {
        this.session = session;
    }

    void logSearch() {
        sendClick("srch");
    }

    void logVoiceSearch() {
        sendClick("vsrch");
    }

    private void sendClick(String slk) {
        Map<String, String> params = new HashMap<>();
        params.put("sec", sec);
        params.put("slk", slk);
        session.sendEvent("click", params);
    }
}
