/*
 * Maps a smallest screen width in dp to a device class by threshold.
 */
package jp.co.weltalin.android.yjtop.domain.model;

public enum DeviceType {

    TABLET(600),
    SMARTPHONE(0);


    private final int mSmallestScreenWidthDp;

    DeviceType(int threshold) {
        mSmallestScreenWidthDp = threshold;
    }

    public static DeviceType find(int smallestScreenWidthDp) {
        // values() follows declaration order, so TABLET at 600 is tried before SMARTPHONE at 0:
        // 720 gives TABLET and 599 gives SMARTPHONE; reordering the constants would break this.
        for (DeviceType deviceType : values()) {
            if (deviceType.mSmallestScreenWidthDp <= smallestScreenWidthDp) {
                return deviceType;
            }
        }
        // Reached only for negative widths.
        return SMARTPHONE;
    }

    public boolean isTablet() {
        return this == TABLET;
    }
}
