package jp.co.weltalin.android.toptab.media.model;

/**
 * 今日のフォトニュース
 *
 */
public class PhotoNewsArticle {
    /**
     * セクションID
     */
    public int sectionId;
    /**
     * 出典
     */
    public String copyright;
    /**
     * タイトル
     */
    public String title;
    /**
     * リンク先URL
     */
    public String link;
    /**
     * 画像URL
     */
    public String url;
    /**
     * 画像の幅
     */
    public int width;
    /**
     * 画像の高さ
     */
    public int height;
    
    //既読管理用
    public boolean isAlreadyRead;

}
