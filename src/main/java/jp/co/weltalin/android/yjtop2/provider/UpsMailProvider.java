/*
 * Keeps one process-wide mail-count article and mirrors its count into shared preferences.
 * setUpsMailArticle writes the count to both memory and preferences, and loadUpsMailArticle
 * restores memory from the stored text. getUpsMailArticle hands out the shared object itself, so
 * callers see later count changes.
 */
package jp.co.weltalin.android.yjtop2.provider;

import jp.co.weltalin.android.common.YNumberUtils;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.model.UpsMailArticle;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

public class UpsMailProvider {

    private static final String TAG = UpsMailProvider.class.getSimpleName();

    private static final UpsMailArticle sMailArticle = new UpsMailArticle();

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    public static final UpsMailArticle getUpsMailArticle() {
        // A logged-out user always gets a count of 0, and the reset is also written to
        // preferences, not just to memory.
        if (!YJAYConnect.isLogin()) {
            setUpsMailArticle(0);
        }
        return sMailArticle;
    }

    public static final void setUpsMailArticle(int mailCount) {
        sMailArticle.count = mailCount;
        sPref.setMailCount(String.valueOf(mailCount));
    }

    public static final void loadUpsMailArticle() {
        sMailArticle.count = YNumberUtils.parseInt(sPref.getMailCount(), 0);
    }

}
