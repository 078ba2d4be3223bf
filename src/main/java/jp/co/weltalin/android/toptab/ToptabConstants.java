package jp.co.weltalin.android.toptab;

/**
 * Settings of the old top tab: the ad SDK's development entry point is the ad server setting
 * ({@code ads.server}), none when unset; its sections; the device check.
 */
public final class ToptabConstants {

    public static final String AD_DEVEL_ENTRY_POINT = System.getProperty("ads.server");

    /** The top tab's own sections whose cache times are stored ("data_cache_time_" + id). */
    public static final Integer[] GROUP_SECTION_ARRAY_ALL = {-10001, -10002, -10003, -10004, -10005, -10006,
            -10008, -10009, -10010, -10011, -10012};

    /** A Kindle Fire has no push service and no home-screen launcher of its own. */
    public static final boolean IS_KINDLE_FIRE = "Amazon".equals(android.os.Build.MANUFACTURER)
            && android.os.Build.MODEL.startsWith("Kindle Fire");

    private ToptabConstants() {
    }
}
