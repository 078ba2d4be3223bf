/*
 * Holds one plurals id, 0x7F0F0000, which is read through Resources.getQuantityString together
 * with a count.
 */
package jp.co.weltalin.android.common.browser;

public final class R$plurals {
    public static final int matches_found = 2131689472;
}
