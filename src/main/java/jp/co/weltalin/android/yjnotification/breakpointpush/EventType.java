package jp.co.weltalin.android.yjnotification.breakpointpush;

/**
 * Kinds of device events that may mark a good moment for a push.
 */
public enum EventType {
    RingMode,
    Volume,
    Network,
    PowerConnected,
    PowerDisconnected
}
