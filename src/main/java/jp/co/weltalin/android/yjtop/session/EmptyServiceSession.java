package jp.co.weltalin.android.yjtop.session;

/**
 * The session of a screen that is not resumed: it never starts, so nothing is sent.
 */
public class EmptyServiceSession extends ServiceSession {

    public EmptyServiceSession() {
        super("");
    }

    @Override
    public void start() {
    }
}
