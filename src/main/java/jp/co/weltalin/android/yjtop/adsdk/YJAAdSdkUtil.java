/*
 * Static helpers for ad counting and banner eligibility. sendPvCount queues sendWithBackground on
 * the background executor. That method builds a pv-position SDK instance for the given space id,
 * attaches the YJAYConnect access token when it is non-empty, and posts requestFreshAd to the
 * main-thread handler captured at class load. isBannerAdEnabled combines network state, API level
 * and a model blocklist.
 */
package jp.co.weltalin.android.yjtop.adsdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import jp.co.weltalin.android.ads.AdViewForInstance;
import jp.co.weltalin.android.ads.AdViewListener;
import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.toptab.ToptabConstants;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.application.bcookie.BcookieLoader;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

/**
 * 広告SDK関連のユーティリティ。インスタンスは生成しない。
 */
public class YJAAdSdkUtil {

    private static final String TAG = YJAAdSdkUtil.class.getSimpleName();

    /**
     * TEST_MODE
     */
    private static boolean TEST_MODE = true;

    private static final String AD_APPLI_ID = "20176"; 		// アプリケーションID
    public static final String AD_POSITION_PV = "pv";		// pv広告等にこのIDを設定


    private static final String DEVEL_ENTRY_POINT		// 開発エントリーポイント
            = ToptabConstants.AD_DEVEL_ENTRY_POINT;

    static {
        //test設定
        TEST_MODE = false;
    }


    /**
     * Fetched once during class initialization, so YJAApplication must be able to supply the
     * handler before this class is first used.
     */
    private static final Handler sForgroundHandler
            = YJAApplication.getForgroundHandler();

    private YJAAdSdkUtil() {
    }

    /**
     * Queues the same background send as sendPvCount.
     */
    @Deprecated
    public static void send(final Context context, final String spaceId)
    {
        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                sendWithBackground(spaceId);
            }
        });
    }

    public static void sendPvCount(final String spaceId)
    {
        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                sendWithBackground(spaceId);
            }
        });
    }


    /**
     * バックグラウンドスレッドから呼ぶ
     */
    static void sendWithBackground(final String spaceId) {
        // Uses the application context rather than a caller's, so the instance does not depend on
        // any activity.
        Context context = YJAApplication.getAppContext();
        final AdViewForInstance instance = new AdViewForInstance(context, AD_APPLI_ID,
                YJAAdSdkUtil.AD_POSITION_PV, DEVEL_ENTRY_POINT, TEST_MODE);

        instance.setAdViewListener(new AdViewListener() {

            @Override
            public void onAdViewActivityStart() {
                // 広告表示開始時
            }

            @Override
            public void onAdViewActivityEnd(Map arg0) {
                // 広告表示終了時

                if ("2080283055".equals(spaceId)) {
                    new BcookieLoader(DomainRegistry.getInstance()).setBcookie(instance.getBcookie());
                }
            }
        });

        instance.spaceid(spaceId);

        String accessToken = YJAYConnect.getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            instance.setAccessToken(accessToken);
        }

        // 広告要求はメインスレッドで行う
        sForgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                instance.requestFreshAd();
            }
        });
    }


    public static boolean isBannerAdEnabled(final Context context) {
        boolean isNetworkAvailable = YHttpClient.isNetworkAvailable(context);
        boolean isAllowedApiLevel = (Build.VERSION.SDK_INT >= 8) ? true : false;

        // Model names are lowercased before lookup, so a device reporting "ISW12HT" matches
        // "isw12ht" and is refused. The whole name must match exactly.
        boolean result = isNetworkAvailable && isAllowedApiLevel && !NO_COMPLIANT_MODELS.contains(Build.MODEL.toLowerCase());

        return result;
    }

    /**
     * Filled by the static block below during class initialization, which finishes before
     * isBannerAdEnabled can run, so the list is complete on the first call.
     */
    private static final ArrayList<String> NO_COMPLIANT_MODELS = new ArrayList<String>();
    static {
        NO_COMPLIANT_MODELS.add("x06ht");
        NO_COMPLIANT_MODELS.add("htc liberty");

        NO_COMPLIANT_MODELS.add("isw12ht");
        NO_COMPLIANT_MODELS.add("isw13ht");

        NO_COMPLIANT_MODELS.add("htx21");
        NO_COMPLIANT_MODELS.add("htl21");

        NO_COMPLIANT_MODELS.add("001ht");
    }
}
