/*
 * Holds generated integer IDs for four animation resources, which code passes to the platform
 * wherever an animation resource ID is expected.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$anim {
    public static final int common_login_activity_close_enter=0x7f040004;
    public static final int common_login_activity_close_exit=0x7f040005;
    public static final int common_login_activity_open_enter=0x7f040006;
    public static final int common_login_activity_open_exit=0x7f040007;
}
