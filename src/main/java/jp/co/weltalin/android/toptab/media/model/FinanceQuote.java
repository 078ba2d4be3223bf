package jp.co.weltalin.android.toptab.media.model;

/**
 * マーケット速報
 *
 */
public class FinanceQuote {
    /**
     * コード
     */
    public String code;
    /**
     * 表示名
     */
    public String displayName;
    /**
     * 現在価格
     */
    public String price;
    /**
     * 価格取得時刻
     */
    public String priceTime;
    /**
     * 前日比
     */
    public String changePrice;
    /**
     * チャート
     */
    public String chart;

}
