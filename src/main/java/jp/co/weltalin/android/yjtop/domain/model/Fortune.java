package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

/**
 * 今日占いのモデル情報。
 *
 */
public class Fortune implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -286762132178220611L;
    private final AstrologyCode mAc;
    private final String mUrl;
    private final String mPoint;
    private final String mDay;


    /**
     * model を作ります。
     *
     * @param ac アストロロジーコード
     * @param url URL
     * @param point ポイント
     * @param day 日付
     */
    public Fortune(AstrologyCode ac, String url, String point, String day) {
        this.mAc = ac;
        this.mUrl = url;
        this.mPoint = point;
        this.mDay = day;
    }

    /**
     * アストロロジーコードのみの空のmodelを作ります。
     *
     * @param ac アストロロジーコード
     * @return アストロロジーコードが入った {@link Fortune} インスタンス
     */
    public static Fortune createEmpty(AstrologyCode ac) {
        // Empty strings instead of null mean callers of this instance's getters never receive null
        // for URL, point or day.
        return new Fortune(ac, "", "", "");
    }

    /**
     * アストロロジーコードを返します。
     * @return {@link AstrologyCode}
     */
    public AstrologyCode getAc() {
        return this.mAc;
    }

    /**
     * 日付を取得します。
     * @return 日付
     */
    public String getDay() {
        return this.mDay;
    }

    /**
     * ポイントを取得します。
     * @return ポイント
     */
    public String getPoint() {
        return this.mPoint;
    }

    /**
     * URLを取得します。
     * @return URL
     */
    public String getUrl() {
        return this.mUrl;
    }
}
