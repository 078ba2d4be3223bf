/*
 * Groups a push token string with its signature string.
 */
package jp.co.weltalin.android.yjtop2.model;

public class GCMTokenModel {
    /** GCMから取得するトークン */
    public String token;
    /** 宅ペンで認証に使用するSig */
    public String sig;
}
