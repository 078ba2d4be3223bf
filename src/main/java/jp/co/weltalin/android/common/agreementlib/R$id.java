/*
 * Maps the named views of the agreement dialog and its permission rows to integer identifiers.
 * Lookups such as findViewById use them to reach a view inside an inflated layout.
 */
package jp.co.weltalin.android.common.agreementlib;

public final class R$id {
    /**
     * Constants are listed alphabetically, not by value, so their order says nothing about where
     * each view sits in a layout.
     */
    public static final int ButtonNegative = 2131624942;
    public static final int ButtonPositive = 2131624943;
    public static final int ImageIcon = 2131624933;
    public static final int LayoutBottom = 2131624939;
    public static final int LayoutCustom = 2131624935;
    public static final int LayoutLeftSpacer = 2131624941;
    public static final int LayoutPermission = 2131624937;
    public static final int LayoutRightSpacer = 2131624944;
    public static final int LayoutRoot = 2131624931;
    public static final int LayoutTitle = 2131624932;
    public static final int LayoutView = 2131624936;
    public static final int TextPermissionDescription = 2131624946;
    public static final int TextPermissionLabel = 2131624945;
    public static final int TextPrivacyPolicy = 2131624940;
    public static final int TextTitle = 2131624934;
    public static final int ViewExtraSpace = 2131624938;
}
