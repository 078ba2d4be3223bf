package jp.co.weltalin.android.ycommonwidget;

/**
 * States of a widget pane's load (LOADING, COMPLETE, ERROR) and of the service's screen
 * (SCREEN_ON, SCREEN_OFF), numbered from 1.
 */
final class WidgetState {

    static final int LOADING = 1;
    static final int COMPLETE = 2;
    static final int ERROR = 3;
    static final int SCREEN_ON = 4;
    static final int SCREEN_OFF = 5;

    private static final int[] VALUES = {LOADING, COMPLETE, ERROR, SCREEN_ON, SCREEN_OFF};

    private WidgetState() {
    }

    static int[] values() {
        return VALUES.clone();
    }
}
