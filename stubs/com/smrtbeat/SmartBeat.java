package com.smrtbeat;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SmartBeat crash reporting SDK (no registry serves it): keeps the session's
 * extra data that a crash report would carry; nothing is sent.
 */
public final class SmartBeat {

    private static final Map<String, String> sExtraData = new HashMap<>();

    private SmartBeat() {
    }

    public static void initAndStartSession(Application application, String appKey) {
    }

    public static synchronized void addExtraData(String key, String value) {
        sExtraData.put(key, value);
    }
}
