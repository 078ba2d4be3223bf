package jp.co.weltalin.android.toptab.media.model;

import java.util.Date;

/**
 * おすすめ動画ニュース
 *
 */
public class VideoTopicsArticle {
    /**
     * タイトル
     */
    public String title;
    /**
     * リンクURL
     */
    public String link;
    /**
     * 配信日時
     */
    public Date pubDate;
    /**
     * 画像URL
     */
    public String enclosure;
    /**
     * 出典
     */
    public String author;
    /**
     * プレイヤーURL
     */
    public String player;
    /**
     * 説明
     */
    public String description;
    /**
     * クレジット
     */
    public String credit;
    
    //既読管理用
    public boolean isAlreadyRead;

}
