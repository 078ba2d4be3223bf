package jp.co.weltalin.android.yjtop.servicelist;

/**
 * The service list's log configuration: the space its logs belong to.
 */
public final class SessionConfig {

    private static final SessionConfig INSTANCE = new SessionConfig("srclist");

    public final String spaceId;

    private SessionConfig(String spaceId) {
        this.spaceId = spaceId;
    }

    public static SessionConfig get() {
        return INSTANCE;
    }
}
