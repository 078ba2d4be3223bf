package jp.co.weltalin.android.yjtop.domain.screen;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The size class of the device's screen, read from the current configuration: phones ("sp") and
 * tablets ("tab", smallest width 600dp and up; large from 720dp), as the APIs and layouts need it.
 */
public class ScreenSizeService {

    private static final int TABLET_MIN_WIDTH_DP = 600;
    private static final int LARGE_MIN_WIDTH_DP = 720;

    private final Context context;

    public ScreenSizeService(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isTablet() {
        return smallestWidthDp() >= TABLET_MIN_WIDTH_DP;
    }

    public boolean isLargeScreen() {
        return smallestWidthDp() >= LARGE_MIN_WIDTH_DP;
    }

    /** The screen size parameter of the API requests: "tab" on tablets, "sp" on phones. */
    public String getScreenSize() {
        return isTablet() ? "tab" : "sp";
    }

    private int smallestWidthDp() {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp;
    }
}
