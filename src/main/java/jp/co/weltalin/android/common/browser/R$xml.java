/*
 * Exposes one XML resource id, 0x7F06000C, for reading that file with Resources.getXml.
 */
package jp.co.weltalin.android.common.browser;

public final class R$xml {
    public static final int yloginservice_info = 2131099660;
}
