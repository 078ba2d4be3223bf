package jp.co.weltalin.android.toptab.media.model;

/**
 * 主要リンク　アイテム
 *
 */
public class TopLinkItem { 
    /**
     * ID
     */
    public int topLinkId;
    /**
     * テキスト
     */
    public String topLinkText;
    /**
     * リンクurl
     */
    public String topLinkUrl;
    
    //既読管理用
    public boolean isAlreadyRead;

}
