package jp.co.weltalin.android.toptab.media.model;

/**
 * ランキング　アイテム
 *
 */
public class PickupRankingItem {
    /**
     * タイトル
     */
    public String title;
    /**
     * 検索リンクurl
     */
    public String searchLinkUrl;

}
