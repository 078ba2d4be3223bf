/*
 * Holds shared constants for the browser package and cannot be instantiated.
 */
package jp.co.weltalin.android.common.browser;

class YCBConstants {

    /** タブの最大数 */
    public static final int MAX_TABS = 8;

    private YCBConstants() {
        // インスタンス化を許可しない
    }

}
