/*
 * Identifiers for styles, passed wherever Android expects a theme or style resource.
 */
package jp.co.weltalin.android.common.agreementlib;

public final class R$style {
    public static final int AppBaseTheme = 2131755020;
    public static final int AppTheme = 2131755021;
    public static final int YJCommonAgreementDialogTheme = 2131755139;
}
