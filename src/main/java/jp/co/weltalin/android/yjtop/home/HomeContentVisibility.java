package jp.co.weltalin.android.yjtop.home;

/**
 * ホーム画面のコンテンツの表示・非表示
 */
public interface HomeContentVisibility {

    /**
     * 着せ替えバルーンなど、コンテンツの表示状態を取得
     * @param content コンテンツの種類
     * @return 表示中の場合は true，非表示の場合は false
     */
    boolean isContentVisible(Content content);

    /**
     * 表示状態を問い合わせるコンテンツの種類
     */
    enum Content {
        /** 着せ替えバルーン **/
        KISEKAE_BALLOON,
        /** タブプロモバルーン **/
        TAB_PROMO_BALLOON,
        /** ライフツールバルーン **/
        LIFETOOL_CUSTOMIZE_BALLOON,
    }

    /**
     * バルーンが出現しているか
     */
    interface BalloonVisibilityProvider {

        /**
         * @return バルーンが画面上に展開されていれば，表示中を表す true
         */
        boolean isBalloonVisible();

    }
}
