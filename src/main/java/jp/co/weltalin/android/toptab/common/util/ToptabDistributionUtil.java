/*
 * Builds a redirect URL from the carrier code, the given code and the distribution source code,
 * falling back to defaultUrl unless the source code matches one fixed value and both other codes
 * are non-empty.
 */
package jp.co.weltalin.android.toptab.common.util;

import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.utils.YJADistribusionUtils;

public class ToptabDistributionUtil {

    public static String createForwardUrl(YJADistribusionUtils distribusionUtils, String atbCode, String defaultUrl) {
        // キャリアコードを取得
        String carrierCode = distribusionUtils.getCarrierCode();
        // 配信元識別子を取得
        String frCode = distribusionUtils.getFrCode("");

        if (!"ymgdz".equals(frCode) || TextUtils.isEmpty(carrierCode) || TextUtils.isEmpty(atbCode)) {
            return defaultUrl;
        }

        // The three codes fill the path in order: carrier, atbCode, source code.
        return String.format("http://srd.example/ptl/%s/pr/atb/%s/%s", carrierCode, atbCode, frCode);
    }
}
