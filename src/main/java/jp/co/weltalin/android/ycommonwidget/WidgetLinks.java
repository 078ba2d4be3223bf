package jp.co.weltalin.android.ycommonwidget;

/**
 * The tap targets of the widget and the weather page kinds it links to, numbered from 1.
 */
final class WidgetLinks {

    static final int SETTINGS = 1;
    static final int SEARCH_BOX = 2;
    static final int DATE = 3;
    static final int TOPICS = 4;
    static final int UPDATE_FORTUNE_INFO = 5;
    static final int UPDATE_WEATHER_INFO = 6;
    static final int UPDATE_TIME_INFO = 7;
    static final int REFRESH = 8;
    static final int WEATHER = 9;
    static final int INDEX = 10;
    static final int DESCRIPTIONS = 11;
    static final int HOURLY = 12;
    static final int DAILY = 13;
    static final int RADAR = 14;
    static final int MAP = 15;

    private static final int[] VALUES = {SETTINGS, SEARCH_BOX, DATE, TOPICS, UPDATE_FORTUNE_INFO,
            UPDATE_WEATHER_INFO, UPDATE_TIME_INFO, REFRESH, WEATHER, INDEX, DESCRIPTIONS, HOURLY, DAILY, RADAR, MAP};

    private WidgetLinks() {
    }

    static int[] values() {
        return VALUES.clone();
    }
}
