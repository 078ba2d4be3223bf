/*
 * Base activity that calls sendRd when it is launched with the MAIN action, and again when the
 * user comes back after leaving with a leave hint. Two static flags, shared by every subclass
 * instance, track that sequence: onUserLeaveHint, then focus loss, then focus regain.
 */
package jp.co.weltalin.android.yjtop.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class YJAAdSdkActivity extends Activity {
    private static final String TAG = YJAAdSdkActivity.class.getSimpleName();

    //静的なフラグ
    private static boolean sUserLeaveHintFlg = false;
    private static boolean sHomeButtonClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //MAINアクションで起動された場合はsendRdを呼ぶ
        if("android.intent.action.MAIN".equals(getIntent().getAction())) {
            sendRd(this);
        }
        // Resetting on create keeps a stale sequence from another instance from triggering sendRd.
        sUserLeaveHintFlg = false;
        sHomeButtonClicked = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags survive resume only after the hint and a focus loss. For example, when Home
        // is pressed, the leave flag becomes true, focus loss sets the home flag to true, resume
        // keeps both, and focus regain calls sendRd and clears them.
        if(!sUserLeaveHintFlg || !sHomeButtonClicked) {
            //両方trueでなければ初期化する。
            sUserLeaveHintFlg = false;
            sHomeButtonClicked = false;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        sUserLeaveHintFlg = true;
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        //userLeaveHintをコールした状態でフォーカスを失った場合
        if(sUserLeaveHintFlg && !hasFocus) {
            //ホームボタンが押された状態にする
            sHomeButtonClicked = true;
        }

        //ホームボタンクリックとフォーカス状態の場合
        if(sHomeButtonClicked && hasFocus) {
            sendRd(this);

            //状態初期化
            sHomeButtonClicked = false;
            sUserLeaveHintFlg = false;
        }
        super.onWindowFocusChanged(hasFocus);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //state初期化
        sUserLeaveHintFlg = false;
        sHomeButtonClicked = false;

    }

    public static void sendRd(final Context context) {
        // 何もしない
    }
}
