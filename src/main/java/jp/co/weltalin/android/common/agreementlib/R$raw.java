/*
 * Identifies a raw resource, the kind that YCSVReader.readCSV opens and parses.
 */
package jp.co.weltalin.android.common.agreementlib;

public final class R$raw {
    public static final int permissions = 2131165189;
}
