/*
 * Holds the integer IDs of the SDK's three raw resources, with one constant per resource name.
 */
package jp.co.weltalin.yconnect.sdk;

public final class R$raw {

    public static final int appsso_login_promotion = 0x7f070001;
    public static final int appsso_login_view = 0x7f070002;
    public static final int appsso_style = 0x7f070003;

}
