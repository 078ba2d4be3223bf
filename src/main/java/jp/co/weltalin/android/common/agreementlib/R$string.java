/*
 * Integer identifiers for string resources. Passing one to Context.getString returns the text for
 * the current locale.
 */
package jp.co.weltalin.android.common.agreementlib;

public final class R$string {
    public static final int yjcommon_agreement_app_name = 2131231549;
    public static final int yjcommon_agreement_privacy_policy = 2131231550;
    public static final int yjcommon_agreement_privacy_policy_url = 2131231551;
    public static final int yjcommon_agreement_privacy_policy_url_copied = 2131231552;
}
