/*
 * Reads and clears distribution settings (campaign code, carrier code and app-start extra) through
 * one YDistributionUtils bound to the application context. Each read first reloads values from the
 * asset file. The getters return an empty string when a value is missing, so callers can
 * concatenate the result without null checks.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.text.TextUtils;

import jp.co.weltalin.android.common.YDistributionUtils;
import jp.co.weltalin.android.yjtop.YJAApplication;

public class YJADistribusionUtils {
    private static final String TAG = YJADistribusionUtils.class.getSimpleName();

    private static final String DISTRI_KEY_FR = "fr";
    private static final String DISTRI_KEY_CARRIER = "carrier";
    private static final String DISTRI_KEY_EXTRA_APP_START = "extra_app_start";

    private final YDistributionUtils mDist = new YDistributionUtils(YJAApplication.getAppContext());

    /**
     * キャンペーンコード(fr)を取得
     *
     * @return String キャンペーンコード
     */
    public String getFrCode(String prefix) {
        // Example: a stored "abc" with prefix "&x=" gives "&x=abc", while a missing or empty value
        // gives "" and the prefix is dropped.
        String rtn = getString(DISTRI_KEY_FR);
        if (TextUtils.isEmpty(rtn)) {
            rtn = "";
        } else {
            rtn = prefix + rtn;
        }
        return rtn;
    }

    public String getFrCode() {
        return getFrCode("");
    }

    /**
     * Distributionの値を取得する
     *
     * @param key キー
     * */
    public String getString(String key) {
        // ファイルから設定値を読み取る
        mDist.updateFromAssetFile();
        // The reload just above runs on every call, so each getter sees the values as they stand
        // after reading the asset file.
        return mDist.getString(key);
    }

    /**
     * キャンペーンコード(fr)を削除
     */
    public void removeFrCode() {
        // Clearing stores an empty string rather than removing the key. write() persists it, and
        // getFrCode then treats it like a missing value.
        mDist.putString(DISTRI_KEY_FR, "");
        mDist.write();
    }

    /**
     * キャリアコードを取得
     * @return String  キャリアコード
     */
    public String getCarrierCode(){
        String rtn = getString(DISTRI_KEY_CARRIER);
        if (TextUtils.isEmpty(rtn)) {
            rtn = "";
        }
        return rtn;
    }

    /**
     * 起動元などを取得
     * @return 起動元ページや順位
     */
    public String getAppStartExtra(String prefix){
        String rtn = getString(DISTRI_KEY_EXTRA_APP_START);
        if (TextUtils.isEmpty(rtn)) {
            rtn = "";
        } else {
            rtn = prefix + rtn;
        }
        return rtn;
    }
}
