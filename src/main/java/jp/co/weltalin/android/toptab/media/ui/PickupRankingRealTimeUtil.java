/*
 * Tells whether the clock is inside the nightly window from 23:00:00 to 08:00:00 inclusive; the
 * window wraps midnight, so the test needs OR rather than AND.
 */
package jp.co.weltalin.android.toptab.media.ui;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PickupRankingRealTimeUtil {

    private static final String FROM_TIME = "23:00:00";
    private static final String TO_TIME = "08:00:00";

    public static boolean usePickupRankingRealTime() {

        // 現在時刻取得
        String now = new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());

        // Zero-padded HH:mm:ss strings sort like times, so "07:59:59" passes the TO_TIME test and
        // "12:00:00" fails both; Locale.US keeps the digits ASCII.
        return (now.compareTo(FROM_TIME) >= 0 || now.compareTo(TO_TIME) <= 0);

    }

}
