package jp.co.weltalin.android.toptab;

/**
 * Settings of the old top tab: the ad SDK's development entry point is the ad server setting
 * ({@code ads.server}), none when unset.
 */
public final class ToptabConstants {

    public static final String AD_DEVEL_ENTRY_POINT = System.getProperty("ads.server");

    private ToptabConstants() {
    }
}
