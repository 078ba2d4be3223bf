package jp.co.weltalin.yconnect.sso;

import java.io.Serializable;

/**
 * 画面のカスタマイズ情報を保持するデータクラス
 */
public class CustomizeViewInfo implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = -4937659113280861051L;

    /** アプリのロゴ画像URL */
    private String appLogoPath;

    /** アプリのロゴ画像横幅 */
    private int appLogoWidth;

    /** アプリのロゴ画像縦幅 */
    private int appLogoHeight;

    /** アプリのタイトル */
    private String appTitle;

    /** ログインボタンの背景色 */
    private String btnBgColor;

    /** ログインボタンの文字色 */
    private String btnCharColor;

    /** プロモーション画像のURL */
    private String imgPath;

    /** プロモーション画像の背景色 */
    private String imgBgColor;

    /** プロモーション画像の横幅 */
    private int imgWidth;

    /** プロモーション画像の縦幅*/
    private int imgHeight;

    /** プロモーション文言 */
    private String promoWords;

    /** プロモーション画像左右のpadding値 */
    private int imgPaddingLR;

    /** プロモーション画像上下のpadding値 */
    private int imgPaddingUD;

    /** ステータスバーの背景色が明るい色か */
    private boolean lightStatusBar;

    /**
     * アプリのロゴ画像URL取得
     * @return ロゴ画像URL
     */
    public String getAppLogoPath() {
        // The class is Serializable with a fixed serialVersionUID, so renaming, removing or
        // retyping a field changes what previously serialized instances restore. No method here
        // assigns appLogoPath, so it is null unless restored by deserialization.
        return appLogoPath;
    }

    /**
     * アプリのロゴ画像横幅取得
     * @return ロゴ画像横幅
     */
    public int getAppLogoWidth() {
        // 0 when never assigned. The value is kept as a plain int with no unit or range check
        // here.
        return appLogoWidth;
    }

    /**
     * アプリのロゴ画像縦幅取得
     * @return ロゴ画像縦幅
     */
    public int getAppLogoHeight() {
        return appLogoHeight;
    }

    /**
     * アプリのタイトル取得
     * @return アプリのタイトル
     */
    public String getAppTitle() {
        // Null unless restored by deserialization, since no method in this class writes appTitle.
        return appTitle;
    }

    /**
     * プロモーション画像のURL取得
     * @return プロモーション画像のURL
     */
    public String getImgPath() {
        return imgPath;
    }

    /**
     * プロモーション画像の横幅取得
     * @return プロモーション画像の横幅
     */
    public int getImgWidth() {
        // Widths and heights are stored exactly as given. Zero or negative values are not
        // rejected.
        return imgWidth;
    }

    /**
     * プロモーション画像の縦幅取得
     * @return プロモーション画像の縦幅
     */
    public int getImgHeight() {
        return imgHeight;
    }

    /**
     * ログインボタンの背景色取得
     * @return ログインボタンの背景色
     */
    public String getBtnBgColor() {
        return btnBgColor;
    }

    /**
     * ログインボタンの文字色取得
     * @return ログインボタンの文字色
     */
    public String getBtnCharColor() {
        return btnCharColor;
    }

    /**
     * プロモーション文言セット
     * @param promoWords プロモーション文言
     */
    public void setPromoWords(String promoWords) {
        this.promoWords = promoWords;
    }

    /**
     * プロモーション文言取得
     * @return プロモーション文言
     */
    public String getPromoWords() {
        return promoWords;
    }

    /**
     * プロモーション画像横幅セット
     * @param imgWidth プロモーション画像横幅
     */
    public void setImgWidth(int imgWidth) {
        // No validation: zero or negative widths are kept as-is.
        this.imgWidth = imgWidth;
    }

    /**
     * プロモーション画像縦幅セット
     * @param imgHeight プロモーション画像縦幅
     */
    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    /**
     * プロモーション画像左右のpadding値セット
     * @param imgPaddingLR プロモーション画像左右のpadding値
     */
    public void setImgPaddingLR(int imgPaddingLR) {
        // One value covers both the left and the right side.
        this.imgPaddingLR = imgPaddingLR;
    }

    /**
     * プロモーション画像上下のpadding値セット
     * @param imgPaddingUD プロモーション画像上下のpadding値
     */
    public void setImgPaddingUD(int imgPaddingUD) {
        // One value covers both the top and the bottom side.
        this.imgPaddingUD = imgPaddingUD;
    }

    /**
     * プロモーション画像のURLセット
     * @param imgPath プロモーション画像のURL
     */
    public void setImgPath(String imgPath) {
        // Stored without parsing, so an empty or malformed URL is kept as given.
        this.imgPath = imgPath;
    }

    /**
     * プロモーション画像背景色セット
     * @param imgBgColor プロモーション画像背景色
     */
    public void setImgBgColor(String imgBgColor) {
        // Colour strings are stored as given. Their format is not checked here.
        this.imgBgColor = imgBgColor;
    }

    /**
     * ログインボタンの背景色セット
     * @param btnBgColor ログインボタンの背景色
     */
    public void setBtnBgColor(String btnBgColor) {
        this.btnBgColor = btnBgColor;
    }

    /**
     * ログインボタンの文字色セット
     * @param btnCharColor ログインボタンの文字色
     */
    public void setBtnCharColor(String btnCharColor) {
        this.btnCharColor = btnCharColor;
    }

    /**
     * プロモーション画像の背景色を取得
     * @return プロモーション画像の背景色
     */
    public String getImgBgColor() {
        return imgBgColor;
    }

    /**
     * プロモーション画像の左右のpadding値を取得
     * @return プロモーション画像の左右のpadding値
     */
    public int getImgPaddingLR() {
        return imgPaddingLR;
    }

    /**
     * プロモーション画像の上下のpadding値を取得
     * @return プロモーション画像の上下のpadding値
     */
    public int getImgPaddingUD() {
        return imgPaddingUD;
    }

    /**
     * ステータスバーの背景色が明るい色か
     * @return ステータスバーの背景色が明るい色か
     */
    public boolean isLightStatusBar() {
        // False unless restored by deserialization, since no method in this class sets it.
        return lightStatusBar;
    }
}
