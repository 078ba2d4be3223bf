/*
 * Wraps one ad SDK instance tied to a space id and a parent container. The constructor registers
 * this object as the SDK listener, requestFreshAd empties the container and asks the SDK for an
 * ad, and onAdViewActivityEnd places the returned layout into the container. Responses are keyed
 * by position, and top3 is preferred over top2. cleanAdLayout releases both the views and the SDK
 * layout. getBCookie reads the bcookie through a separate, short-lived instance.
 */
package jp.co.weltalin.android.yjtop.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Map;

import jp.co.weltalin.android.ads.AdResponse;
import jp.co.weltalin.android.ads.AdViewForInstance;
import jp.co.weltalin.android.ads.AdViewListener;
import jp.co.weltalin.android.toptab.ToptabConstants;

/**
 * AdSDKの自作ヘルパー.
 */
public class AdSdkHelper implements AdViewListener {
    /**
     * Logging
     */
    private static final String TAG = AdSdkHelper.class.getSimpleName();

    /**
     * TEST_MODE
     */
    private static boolean TEST_MODE = true;

    private boolean mRequestFlag							// リクエストフラグ
                                            = false;

    private final String mSpaceId;							// スペースID

    private final ViewGroup mParentFrame;					// 親フレーム

    private final AdViewForInstance mInstance;				// Adsdkのインスタンス

    private static final String AD_APPLI_ID = "20176"; 		// アプリケーションID

    private static final String AD_POSITION_TOP2 = "top2";	// トップ画面広告枠その2
    private static final String AD_POSITION_TOP3 = "top3";	// トップ画面広告枠その3

    /**
     * Built by appending ",pv", so AD_POSITION_TOPPV2 is "top2,pv" and AD_POSITION_TOPPV3 is
     * "top3,pv".
     */
    public static final String AD_POSITION_TOPPV2 = AD_POSITION_TOP2 + ",pv";
    public static final String AD_POSITION_TOPPV3 = AD_POSITION_TOP3 + ",pv";
    public static final String AD_POSITION_PV = "pv";		// pv広告等にこのIDを設定

    private static final String DEVEL_ENTRY_POINT		// 開発エントリーポイント
            = ToptabConstants.AD_DEVEL_ENTRY_POINT;

    static {
        //test設定
        TEST_MODE = false;
    }
    /**
     * コンストラクタ
     */
    public AdSdkHelper(Activity activity, String spaceId, ViewGroup parentView, String position) {

        mSpaceId = spaceId;
        mParentFrame = parentView;

        // The static block has already set TEST_MODE to false before any instance exists, so the
        // SDK is always created in non-test mode.
        mInstance = new AdViewForInstance(activity,
                AD_APPLI_ID, position, DEVEL_ENTRY_POINT, TEST_MODE).spaceid(spaceId);
        mInstance.setAdViewListener(this);
    }


    @Override
    public void onAdViewActivityStart() {}


    /**
     * コールバック
     */
    @Override
    public void onAdViewActivityEnd(final Map map) {
        // Views are removed first, so every early return below leaves the container empty. Any
        // exception is wrapped in a RuntimeException and rethrown, and mRequestFlag is cleared in
        // every case.
        try {
            //一旦全部排除
            mParentFrame.removeAllViews();

            if( map == null ) {
                return;
            }

            if( !map.containsKey(AdSdkHelper.AD_POSITION_TOP3) &&
                    !map.containsKey(AdSdkHelper.AD_POSITION_TOP2)) {
                return;
            }

            AdResponse response = null;

            //３を優先
            if( map.containsKey(AdSdkHelper.AD_POSITION_TOP3)) {
                response = (AdResponse)map.get(AdSdkHelper.AD_POSITION_TOP3);
            } else if( map.containsKey(AdSdkHelper.AD_POSITION_TOP2)) {
                //３がなければ２を使用
                response = (AdResponse)map.get(AdSdkHelper.AD_POSITION_TOP2);
            }
            if( response == null )
                return;
            // Only a response whose code equals "200" is shown. A null code also fails this check
            // without throwing.
            if( !"200".equals(response.getCode()) ) {
                return;
            }

            RelativeLayout adlayout = response.getAdlayout();
            if( adlayout != null ) {

                // Visibility is changed only here; the early returns leave it as it was.
                mParentFrame.setVisibility(View.VISIBLE);
                mParentFrame.addView(adlayout);
            } else {
                //削除だけ
                mParentFrame.removeAllViews();
            }
        } catch(Exception e) {

            e.printStackTrace();

            throw new RuntimeException(e);
        } finally {

            mRequestFlag = false;
        }
    }
    /**
     * 広告を再要求する.
     */
    public void requestFreshAd() {
        mParentFrame.removeAllViewsInLayout();

        mInstance.requestFreshAd();
    }

    /**
     * リソースのクリア
     */
    public void cleanAdLayout() {
        mParentFrame.removeAllViews();

        mInstance.cleanAdLayout();
    }

    public static String getBCookie(Context context) {
        // Uses the same application id as AD_APPLI_ID and the pv position. No listener is set and
        // no request is made; only the bcookie is read.
        AdViewForInstance instance = new AdViewForInstance(context, "20176", "pv", DEVEL_ENTRY_POINT, TEST_MODE);
        return instance.getBcookie();
    }


}
