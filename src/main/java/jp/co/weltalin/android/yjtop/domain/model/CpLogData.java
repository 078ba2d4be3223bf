/*
 * Mutable holder with public fields for an article id, article type and pv count.
 */
package jp.co.weltalin.android.yjtop.domain.model;

public class CpLogData {
    public String articleId;
    public int articleType;
    public int pv;
}
