package jp.co.weltalin.android.yjtop.session;

import android.content.Context;

import jp.co.weltalin.android.yjtop.servicelist.SessionConfig;

/**
 * Makes a screen's log session for its configuration.
 */
public final class ServiceSessionFactory {

    private ServiceSessionFactory() {
    }

    public static ServiceSession create(Context context, SessionConfig config) {
        return new ServiceSession(config.spaceId);
    }
}
