/*
 * Generated ID of one XML resource, readable as a parser through Resources.getXml.
 */
package jp.co.weltalin.android.smartsensor;

public final class R$xml {
    public static final int yloginservice_info=0x7f06000c;
}
