package jp.co.weltalin.android.common;

/**
 * Date labels of {@link YTime} values.
 */
public final class YTimeFormatUtils {

    /** Weekday names in Japanese, indexed by {@link android.text.format.Time#weekDay} (0 is Sunday). */
    public static final String[] WEEKDAY_JP_LONG = {"日曜日", "月曜日", "火曜日", "水曜日", "木曜日", "金曜日", "土曜日"};

    private YTimeFormatUtils() {
    }

    /** Month and two-digit day, e.g. 3/05. */
    public static String MDD1(YTime time) {
        return String.format(java.util.Locale.US, "%d/%02d", time.month + 1, time.monthDay);
    }
}
