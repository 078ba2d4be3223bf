/*
 * Holds integer identifiers for the agreement dialog's drawable resources. Code passes these to
 * Android resource lookups rather than naming image files.
 */
package jp.co.weltalin.android.common.agreementlib;

public final class R$drawable {
    /**
     * Each value is an opaque identifier, so pass or compare it whole and draw no meaning from its
     * digits.
     */
    public static final int yjcommon_agreement_btn_negative_selector = 2130838519;
    public static final int yjcommon_agreement_btn_positive_selector = 2130838520;
    public static final int yjcommon_agreement_dialog_bg_margin = 2130838521;
    public static final int yjcommon_agreement_dialog_btn_agree_normal = 2130838522;
    public static final int yjcommon_agreement_dialog_btn_agree_pressed = 2130838523;
    public static final int yjcommon_agreement_dialog_btn_dissent_normal = 2130838524;
    public static final int yjcommon_agreement_dialog_btn_dissent_pressed = 2130838525;
}
