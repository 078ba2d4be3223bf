package jp.co.weltalin.android.yjtop.common;

import android.app.Activity;

import java.util.Collections;

import jp.co.weltalin.android.yjtop.session.ServiceSession;

/**
 * Counts a screen's page view: each time a log session is attached while the screen is, the page
 * view goes through that session; a detached session is told nothing more.
 */
public class PageTracker {

    private final String page;
    private Activity activity;
    private ServiceSession session;

    public PageTracker(String page) {
        this.page = page;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void attach(ServiceSession session) {
        this.session = session;
        if (activity != null) {
            session.sendEvent("pv", Collections.singletonMap("page", page));
        }
    }

    public void attach(Activity activity, ServiceSession session) {
        attach(activity);
        attach(session);
    }

    public void detach(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public void detach(ServiceSession session) {
        if (this.session == session) {
            this.session = null;
        }
    }
}
