package jp.co.weltalin.android.ycommonwidget;

/**
 * The service's status: active while the screen is on, locationing for the minute after it goes
 * off, then inactive (loads stopped).
 */
final class Const {

    static final int STATUS_ACTIVE = WidgetState.SCREEN_ON;
    static final int STATUS_INACTIVE = WidgetState.SCREEN_OFF;
    static final int STATUS_LOCATIONING = 6;

    private Const() {
    }
}
