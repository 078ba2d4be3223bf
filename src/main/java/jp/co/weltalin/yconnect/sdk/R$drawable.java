/*
 * Holds the integer resource IDs of the SDK's drawable images, with one constant per image name,
 * for lookup through Android resources.
 */
package jp.co.weltalin.yconnect.sdk;

public final class R$drawable {

    public static final int appsso_login = 0x7f020000;
    public static final int appsso_login_on = 0x7f020001;
    public static final int appsso_logo = 0x7f020002;
    public static final int appsso_reg = 0x7f020003;
    public static final int appsso_reg_on = 0x7f020004;
    public static final int appsso_y129 = 0x7f020005;
    public static final int login_illust = 0x7f0200f9;

}
