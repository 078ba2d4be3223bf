/*
 * Identifiers of the layouts that are inflated for the agreement views.
 */
package jp.co.weltalin.android.common.agreementlib;

public final class R$layout {
    public static final int yjcommon_agreement_dialog = 2130903299;
    public static final int yjcommon_agreement_permission_row = 2130903300;
}
