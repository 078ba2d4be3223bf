/*
 * Carries a single integer count and nothing else.
 */
package jp.co.weltalin.android.yjtop2.model;

public class UpsMailArticle {

    // 未読件数
    public int count;
}
